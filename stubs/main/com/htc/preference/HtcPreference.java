/*
 * Stand-in for the vendor preference framework com.htc.preference, which can't be had. The
 * Htc* preferences are android.preference ones that also carry this type, so that ProxySettings'
 * listeners get an HtcPreference and can cast it back to the preference they are set on.
 */
package com.htc.preference;

import android.preference.Preference;

public interface HtcPreference {

    interface OnPreferenceChangeListener {
        boolean onPreferenceChange(HtcPreference preference, Object newValue);
    }

    interface OnPreferenceFirstBindViewListener {
        void onPreferenceFirstBindView(HtcPreference preference);
    }

    /** Hands a change of the given preference to the listener, which may refuse it. */
    static Preference.OnPreferenceChangeListener changeListener(final HtcPreference preference,
            final OnPreferenceChangeListener listener) {
        return new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference changed, Object newValue) {
                return listener.onPreferenceChange(preference, newValue);
            }
        };
    }
}
