/*
 * Stand-in for com.htc.preference.HtcCheckBoxPreference (see HtcPreference).
 */
package com.htc.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

public class HtcCheckBoxPreference extends CheckBoxPreference implements HtcPreference {
    public HtcCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
