/*
 * Stand-in for com.htc.preference.HtcPreferenceActivity (see HtcPreference): a plain
 * PreferenceActivity.
 */
package com.htc.preference;

import android.preference.PreferenceActivity;

public class HtcPreferenceActivity extends PreferenceActivity {
}
