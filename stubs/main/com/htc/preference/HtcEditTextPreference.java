/*
 * Stand-in for com.htc.preference.HtcEditTextPreference (see HtcPreference): the first-bind
 * listener runs the first time the preference's view is bound.
 */
package com.htc.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;
import android.view.View;

public class HtcEditTextPreference extends EditTextPreference implements HtcPreference {
    private HtcPreference.OnPreferenceFirstBindViewListener mFirstBindViewListener = null;
    private boolean mViewBound = false;

    public HtcEditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPreferenceChangeListener(HtcPreference.OnPreferenceChangeListener listener) {
        setOnPreferenceChangeListener(HtcPreference.changeListener(this, listener));
    }

    public void setOnPreferenceFirstBindViewListener(
            HtcPreference.OnPreferenceFirstBindViewListener listener) {
        mFirstBindViewListener = listener;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        if (!mViewBound && mFirstBindViewListener != null) {
            mViewBound = true;
            mFirstBindViewListener.onPreferenceFirstBindView(this);
        }
    }
}
