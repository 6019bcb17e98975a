/*
 * A preference screen with two checkboxes, auto close and internet warning, each mirrored to an
 * integer entry in Settings.System. onResume first makes sure a default entry exists, then reads
 * each setting into its checkbox. onPause, and Back or Home in onKeyDown, write the checkboxes
 * back as 1 or 0. initUI must run after the preference XML is inflated, because it looks up the
 * checkboxes by key.
 */
package com.htc.streamplayer;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.view.KeyEvent;

/**
 * To show the Preference Settings (Preference activity version)<br>
 * 
 */

public class VideoCodecSettings extends PreferenceActivity {

	/**
	 * Names of Settings.System entries. Of these, only the auto-close and internet-warning keys
	 * are read or written in this class.
	 */
	public static final String KEY_RTSP_MEDIA_BUFFER = "streamplayer_rtsp_media_buffer_HTC";
	public static final String KEY_UDP_PORT_RANGE_FROM = "streamplayer_udp_port_range_from_HTC";
	public static final String KEY_UDP_PORT_RANGE_TO = "streamplayer_udp_port_range_to_HTC";
	public static final String KEY_AUTO_CLOSE = "streamplayer_auto_close_HTC";
	public static final String KEY_INTERNET_WARNING = "streamplayer_internet_warning_HTC";
	/**
	 * doDefValueCheck appends this to the key it is given. For KEY_AUTO_CLOSE, which already ends
	 * in it, the entry checked carries the suffix twice.
	 */
	private static final String Settings_System_HTC_CUSTOMIZE = "_HTC";

	private  CheckBoxPreference mAutoClosePref;
	private  CheckBoxPreference mInternetWarningPref;

	int mWhichButton = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The XML must be loaded first, or the findPreference lookups in initUI find nothing.
		addPreferencesFromResource(R.xml.streamplayer_settings);
		setDefaultPort();
		initUI();
	}
	
	private void setDefaultPort() {

	}
	
	// writes the default value when the system setting entry is missing
	private boolean doDefValueCheck(CheckBoxPreference target, String dbKey, boolean isStringValue) {
		// This suffixed key is the only one checked and written here. The getters read the
		// unsuffixed key.
		String customizeDBkey = dbKey + Settings_System_HTC_CUSTOMIZE;
		boolean needsResetDefault = false;
		
		// String entries count as missing when getString returns null. Integer entries are checked
		// by catching SettingNotFoundException below.
		if (isStringValue 
				&& Settings.System.getString(getContentResolver(), customizeDBkey) == null) {
			needsResetDefault = true;
		}
	
		if (!isStringValue) {
			try {
				// when entry exist, getInt doesn't throw exception 
				Settings.System.getInt(getContentResolver(), customizeDBkey);
			} catch (Settings.SettingNotFoundException e) {
				needsResetDefault = true;
			}
		}
		
		if (needsResetDefault) {
			// The default written is always off, "0" or 0. The target checkbox is not consulted.
			boolean targetDef = false;
			if (isStringValue) {
				Settings.System.putString(getContentResolver(), customizeDBkey, targetDef ? "1" : "0");
			} else {
				Settings.System.putInt(getContentResolver(), customizeDBkey, targetDef ? 1 : 0);
			}
		}
		// Always true, and the callers ignore the result.
		return true;
	}

	private void initUI() {
		// These keys must match the preference XML. A missing key leaves the field null, and later
		// setChecked or isChecked calls throw NullPointerException.
		mAutoClosePref = (CheckBoxPreference) findPreference("auto_close");
		mInternetWarningPref = (CheckBoxPreference) findPreference("internet_warning");
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Re-reads the settings on every return to the screen, so values changed elsewhere show
		// up.
		updateSettingValues();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen by Home, rotation or another screen stores the checkboxes as Back does.
		saveOptions();
	}
	
	private void updateSettingValues() {
		doDefValueCheck(mAutoClosePref, KEY_AUTO_CLOSE,false);
    	boolean autoClose = getAutoClose();
    	mAutoClosePref.setChecked(autoClose);
    	
    	doDefValueCheck(mInternetWarningPref, KEY_INTERNET_WARNING,false);
    	boolean internetWarning = getInternetWarning();
    	mInternetWarningPref.setChecked(internetWarning);	
	}
	
	private void saveOptions() {
		
		// Checkbox state is stored as 1 or 0. The getters treat any value above 0 as on.
		if(mAutoClosePref.isChecked()){
			setAutoClose(1);
		}
		else{
			setAutoClose(0);
		}
		
		if(mInternetWarningPref.isChecked()){
			setInternetWarning(1);
		}
		else{
			setInternetWarning(0);
		}
	}
	
	@Override  
	public boolean onKeyDown(  int  keyCode ,  KeyEvent  event) {  
		// Back and Home store the settings here; onPause stores them however the screen is left.
		if  (keyCode  ==  KeyEvent . KEYCODE_BACK )  {  		   
			saveOptions(); 	
			// Both keys give RESULT_CANCELED. The event still goes to super, so Back goes on to
			// its default handling.
			setResult(RESULT_CANCELED);			
		}
		if  (keyCode  ==  KeyEvent.KEYCODE_HOME )  {
			saveOptions(); 
			setResult(RESULT_CANCELED);
		}
		return  super .onKeyDown( keyCode ,  event) ;  
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		// Returning false leaves each click to the preference's own handling. Nothing is written
		// to Settings.System until a save.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes the checkboxes after any started activity returns, whatever the request or
		// result code.
		updateSettingValues();
	}
	
    private boolean getAutoClose() {
        // Auto close reads as on when the entry is missing. Internet warning defaults to off
        // below.
        boolean autoClose = true;
        try {
        	autoClose = Settings.System.getInt(
            		getContentResolver(),
            		KEY_AUTO_CLOSE) > 0;
        } catch (Settings.SettingNotFoundException snfe) {
        }
        return autoClose;
    }
    
    private void setAutoClose(int val) {
        Settings.System.putInt(getContentResolver(), KEY_AUTO_CLOSE, val);
    }
    
    private boolean getInternetWarning() {
        boolean internetWarning = false;
        try {
        	internetWarning = Settings.System.getInt(
            		getContentResolver(),
            		KEY_INTERNET_WARNING) > 0;
        } catch (Settings.SettingNotFoundException snfe) {
        }
        
        return internetWarning;
    }
    
    private void setInternetWarning(int val) {
        Settings.System.putInt(getContentResolver(), KEY_INTERNET_WARNING, val);
    }

}
