/*
 * Stand-in for com.htc.preference.HtcListPreference (see HtcPreference).
 */
package com.htc.preference;

import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class HtcListPreference extends ListPreference implements HtcPreference {
    public HtcListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceChangeListener(HtcPreference.OnPreferenceChangeListener listener) {
        setOnPreferenceChangeListener(HtcPreference.changeListener(this, listener));
    }
}
