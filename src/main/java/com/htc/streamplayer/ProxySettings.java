/*
 * Presents a preference screen for stream playback options and keeps them in Settings.System under
 * keys that share one suffix: auto close, an internet warning, a UDP port range, a default APN,
 * and RTSP and HTTP proxy addresses. Static getters and setters wrap those keys for other code,
 * and most getters fall back to HTCStreamPlayerCustomization's DefaultSetting and then to built-in
 * constants. On resume the screen reads each value through the getters, seeds missing keys with
 * what it read, shows the values, and then lists the current carrier APNs. Change listeners check
 * edits and update the summaries. saveOptions writes the summaries and the chosen APN slot back
 * through the setters on Back, on Home and on every pause, and each pause also copies the proxy
 * and port fields into a private text file. A separate pair of single-slot records remembers the
 * last playback position for one URI and the last APN for one host.
 */
package com.htc.streamplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.FileUtils;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.provider.Settings;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;

import com.htc.preference.HtcCheckBoxPreference;
import com.htc.preference.HtcEditTextPreference;
import com.htc.preference.HtcListPreference;
import com.htc.preference.HtcPreference;
import com.htc.preference.HtcPreferenceActivity;

import java.io.IOException;
import java.io.OutputStreamWriter;

@SuppressWarnings("deprecation")
public class ProxySettings extends HtcPreferenceActivity{
	
	/**
	 * Suffix appended to every Settings.System key below, so all of this screen's keys share one
	 * naming scheme; changing it would orphan values already stored under the old names.
	 */
	private static final String Settings_System_HTC_CUSTOMIZE    = "_HTC";
	private static final String KEY_AUTO_CLOSE 								= "streamplayer_auto_close" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_INTERNET_WARNING 					= "streamplayer_internet_warning" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_UDP_PORT_RANGE_FROM 			 = "streamplayer_udp_port_range_from" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_UDP_PORT_RANGE_TO 				 = "streamplayer_udp_port_range_to" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_APN_NAME 					 = "streamplayer_default_apn_name" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_APN_TYPE 					 = "streamplayer_default_apn_type" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_APN_APN 						 = "streamplayer_default_apn_apn" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_RTSP_PROXY_IP 				= "streamplayer_rtspproxyip" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_RTSP_PROXY_PORT 	 	= "streamplayer_rtspproxyport" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_HTTP_PROXY_IP 			 = "streamplayer_httpproxyip" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_HTTP_PROXY_PORT 		 = "streamplayer_httpproxyport" + Settings_System_HTC_CUSTOMIZE;
	/**
	 * This key and the position key below form one slot: the last URI and its playback position,
	 * read and written together by the previous-URI methods.
	 */
	private static final String KEY_DEFAULT_PRE_URI 						 = "streamplayer_default_pre_uri" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_PRE_URI_POSITION  		 = "streamplayer_default_pre_uri_position" + Settings_System_HTC_CUSTOMIZE;
	/**
	 * Same single-slot pairing for a host and the APN last used with it, handled by the
	 * previous-APN methods.
	 */
	private static final String KEY_DEFAULT_PRE_HOST 						 = "streamplayer_default_pre_host" + Settings_System_HTC_CUSTOMIZE;
	private static final String KEY_DEFAULT_PRE_APN 		  			 = "streamplayer_default_pre_apn" + Settings_System_HTC_CUSTOMIZE;
	
	
	/**
	 * Placeholder put in slot 0 of the APN arrays, so that whenever the list is enabled its first
	 * entry is AUTO ahead of the carrier rows.
	 */
	private static final String DEFAULT_APN_NAME = "AUTO";
	private static final String DEFAULT_APN_TYPE = "AUTO";
	private static final String DEFAULT_APN_APN = "AUTO";
	
    private HtcCheckBoxPreference mAutoClosePref = null;
    private HtcCheckBoxPreference mInternetWarningPref = null;
    private HtcEditTextPreference mUDPFrom = null;
    private HtcEditTextPreference mUDPTo = null;
    private HtcEditTextPreference mRTSPProxyIP = null;
    private HtcEditTextPreference mRTSPProxyPort = null;
    private HtcEditTextPreference mHTTPProxyIP = null;
    private HtcEditTextPreference mHTTPProxyPort = null;
    private HtcListPreference mAPN = null;
    /**
     * Parallel arrays filled by getDefaultAPN: slot 0 holds the AUTO placeholders and slot i holds
     * row i-1 of the carrier query; the list's entry values are these slot numbers as strings.
     */
    private String[] mAPNentries = null;
    private String[] mAPNentryValues = null;
    private String[] mAPNentryAPN = null;
    /**
     * Slot picked in the APN list during this visit. While it is -1 the array reads in saveOptions
     * throw and are caught, so the stored APN keys stay as they were.
     */
    private int mAPNIndex = -1;
    
  // carriers table
  	private static final String APN_NAME = "NAME";
  	private static final String APN_APN = "APN";
  	private static final String APN_PROXY = "PROXY";
  	private static final String APN_PORT = "PORT";
  	private static final String APN_CURRENT = "CURRENT";
  	private static final String APN_TYPE = "TYPE";
  	/**
  	 * Carrier table queried by getDefaultAPN; any failure of that query disables the APN list.
  	 */
  	private static final Uri APN_URI = Uri.parse("content://telephony/carriers");
  	
	private static final String TAG = "ProxySetting";
	
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Preferences must be inflated before initUI runs, since its findPreference calls return
        // null for keys the XML lacks; later methods guard against those null fields.
        addPreferencesFromResource(R.xml.proxy_settings);
        initUI();
        
    }
    
	/**
	 * Seeds the key with 1 or 0 when reading it as an int throws SettingNotFoundException, which
	 * is what a missing key does; an existing value is left alone. The result is always true and
	 * no caller uses it.
	 */
	private boolean doDefValueCheck (String customize, boolean val){
		LOG.I(TAG,"customize="+customize);
		boolean doPut=false;
		try {
			Settings.System.getInt(getContentResolver(), customize);
		} catch (Settings.SettingNotFoundException e) {
			doPut=true;
		}
		if(doPut) {
			Settings.System.putInt(getContentResolver(), customize, (val?1:0));
		}
		return true;
	}
	
	/**
	 * Int variant of the same seeding. On the first visit it stores whatever the getter produced,
	 * such as 1024 for the UDP start when neither the key nor a customization default exists, so
	 * later reads find the key.
	 */
	private boolean doDefValueCheck (String customize, int val){
		LOG.I(TAG,"customize="+customize);
		boolean doPut=false;
		try {
			Settings.System.getInt(getContentResolver(), customize);
		} catch (Settings.SettingNotFoundException e) {
			doPut=true;
		}
		if(doPut) {
			Log.i(TAG,LOG.getOneLineInfo());
			Log.i(TAG,"customize="+customize+",val="+val);
			Settings.System.putInt(getContentResolver(), customize, val);
		}
		return true;
	}

	/**
	 * Writes the given value when the key is missing or the read throws. It always returns true.
	 */
	private boolean doDefValueCheck (String customize, String val){
		LOG.I(TAG,"customize="+customize);
		boolean doPut=false;
		try {
			// Unlike getInt, getString reports a missing key as null instead of throwing, so null
			// is the trigger here.
			doPut = Settings.System.getString(getContentResolver(), customize) == null;
		} catch (Exception e) {
			doPut=true;
		}
		if(doPut) {
			Log.i(TAG,LOG.getOneLineInfo());
			Log.i(TAG,"customize="+customize+",val="+val);
			Settings.System.putString(getContentResolver(), customize, val);
		}
		return true;
	}
	
    /**
     * Looks up each preference, attaches change and first-bind listeners and sets the editors'
     * input types. No values are loaded here: onResume fills them through updateSettingValues, and
     * only after that do the UDP listeners' cross-field reads see real summaries.
     */
    private void initUI() {
    	// auto close
    	try {
            // A preference of another type makes the cast throw; the exception is swallowed and
            // the field stays null.
            mAutoClosePref = (HtcCheckBoxPreference) findPreference("auto_close");
        } catch (Exception e) {
            // ignore
        }
        // internet warning
        try {
            mInternetWarningPref = (HtcCheckBoxPreference) findPreference("internet_warning");
        } catch (Exception e) {
            // ignore
        }
        // udp from port
    	mUDPFrom = (HtcEditTextPreference)findPreference("udp_port_range_from");
    	if (mUDPFrom!=null){
    		// Accepts a start port only if it parses, lies in 1024..65536, the end port shown in
    		// mUDPTo's summary also lies there, and start is below end. Start 5000 with end 6000
    		// is taken and becomes the summary. 6000 with end 6000, or 7000 with end 6000, is
    		// refused, and so is non-numeric text, whose parse exception is caught and leaves
    		// false.
    		mUDPFrom.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
				public boolean onPreferenceChange(
						HtcPreference preference, Object newValue) {
					boolean bReturn = false;
					try{
						HtcEditTextPreference pref = (HtcEditTextPreference) preference;
						String strFrom = (String)newValue;
			    		int intFrom = Integer.parseInt(strFrom);
			    		if (intFrom>=1024 && intFrom<=65536){
					    	String strTo;
					    	// The summary, not the edit text, holds the accepted end port, because
					    	// only the listener writes it after checking and saveOptions reads it
					    	// back.
					    	strTo = mUDPTo.getSummary().toString();
				    		int intTo = Integer.parseInt(strTo);
				    		if (intTo>=1024 && intTo<=65536){
				    			if (intFrom>=intTo){
				    				bReturn = false;
				    			}else{
					    			// The summary changes only on acceptance, and saveOptions
					    			// persists the summary, so a refused entry never reaches
					    			// Settings.System.
					    			pref.setSummary(strFrom);
					    			bReturn = true;
				    			}
				    		}else{
				    			bReturn = false;
				    		}
			    		}else{
			    			bReturn = false;
			    		}
					}catch(Exception ex){
					}
					return bReturn;
				}
			});
    		// The numeric input type narrows what can be typed; the listener's parse and range
    		// checks still decide what is kept.
    		mUDPFrom.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);     
    		mUDPFrom.getEditText().setSingleLine();
    	}
        // udp to port
    	mUDPTo = (HtcEditTextPreference)findPreference("udp_port_range_to");
    	if (mUDPTo!=null){
    		// Mirror of the start-port check seen from the other end: an end port of 6000 against
    		// a start summary of 5000 is taken, while 5000 against 5000 is refused.
    		mUDPTo.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
				public boolean onPreferenceChange(
						HtcPreference preference, Object newValue) {
					boolean bReturn = false;
					try{
						HtcEditTextPreference pref = (HtcEditTextPreference) preference;
						String strTo = (String)newValue;
			    		int intTo = Integer.parseInt(strTo);
			    		if (intTo>=1024 && intTo<=65536){
					    	String strFrom;
					    	// A null mUDPFrom or a null summary throws here, and the catch turns
					    	// that into a refused change.
					    	strFrom = mUDPFrom.getSummary().toString();
				    		int intFrom = Integer.parseInt(strFrom);
				    		if (intFrom>=1024 && intFrom<=65536){
				    			if (intFrom>=intTo){
				    				bReturn = false;
				    			}else{
					    			pref.setSummary(strTo);
					    			bReturn = true;
				    			}
				    		}else{
				    			bReturn = false;
				    		}
			    		}else{
			    			bReturn = false;
			    		}
					}catch(Exception ex){
					}
					return bReturn;
				}
			});
    		mUDPTo.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);     
    		mUDPTo.getEditText().setSingleLine();
    	}
        // default apn
    	mAPN = (HtcListPreference)findPreference("default_apn");
    	if (mAPN!=null){
			// Always returns true, so the list keeps the chosen value. Only an index inside the
			// arrays updates mAPNIndex and the summary, which shows the APN column of that slot;
			// for example, picking value "2" selects the second carrier row.
			mAPN.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
				@Override
				public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
					HtcListPreference pref = (HtcListPreference)preference;
					String strreply = (String)newValue;
					// Values are the row indexes set in getDefaultAPN.
					int nindex = pref.findIndexOfValue(strreply);
					// findIndexOfValue gives -1 for an unknown value, and the upper bound keeps
					// nindex inside mAPNentryAPN.
					if (nindex>=0 && nindex<mAPNentryAPN.length){
						mAPNIndex = nindex;
						pref.setSummary(mAPNentryAPN[nindex]);
					}
					return true;
				}
			});
    		
    	}
        // rtsp proxy ip
    	mRTSPProxyIP = (HtcEditTextPreference)findPreference("default_rtsp_proxy_ip");
    	if (mRTSPProxyIP!=null){
    		// Proxy addresses are accepted as typed, with no format check; the summary becomes the
    		// value saveOptions stores.
    		mRTSPProxyIP.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
    			@Override
				public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
					HtcEditTextPreference pref = (HtcEditTextPreference)preference;
					String strreply = (String)newValue;
					pref.setSummary(strreply);
					return true;
				}
			});
    		// When the editor's view is first bound, its text is filled from the stored address or
    		// the default one, so the editor opens on the persisted value.
    		mRTSPProxyIP.setOnPreferenceFirstBindViewListener ( new HtcPreference.OnPreferenceFirstBindViewListener(){
				public void onPreferenceFirstBindView(HtcPreference preference) {
					HtcEditTextPreference pref = (HtcEditTextPreference)preference;
					String strreply = getRTSPProxyIP(getContentResolver());
					pref.setText(strreply);
				}
			});
    		mRTSPProxyIP.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);     
    		mRTSPProxyIP.getEditText().setSingleLine();
    	}
        // rtsp proxy port
    	mRTSPProxyPort = (HtcEditTextPreference)findPreference("default_rtsp_proxy_port");
    	if (mRTSPProxyPort!=null){
    		// Proxy ports accept 0..65536, a wider range than the UDP fields, and 0 is also what
    		// getRTSPProxyPort returns when nothing is stored. For example "8080" is taken, "-1"
    		// is refused, and "abc" fails to parse and is refused.
    		mRTSPProxyPort.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
				public boolean onPreferenceChange(
						HtcPreference preference, Object newValue) {
					boolean bReturn = false;
					try{
						HtcEditTextPreference pref = (HtcEditTextPreference)preference;
						String strPort = (String)newValue;
			    		int intPort = Integer.parseInt(strPort);
			    		if (intPort>=0 && intPort<=65536){
			    			pref.setSummary(strPort);
			    			bReturn = true;
			    		}else{
							bReturn = false;
			    		}
					}catch(java.lang.Exception ex){
		    		
					}
					return bReturn;
				}
			});
    		// Fills the editor with the stored port on first bind, converted to text because the
    		// edit preference holds strings.
    		mRTSPProxyPort.setOnPreferenceFirstBindViewListener ( new HtcPreference.OnPreferenceFirstBindViewListener(){
				public void onPreferenceFirstBindView(HtcPreference preference) {
					HtcEditTextPreference pref = (HtcEditTextPreference)preference;

					int intPort = getRTSPProxyPort(getContentResolver());
					pref.setText(Integer.toString(intPort));
				}
			});
    		mRTSPProxyPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);     
    		mRTSPProxyPort.getEditText().setSingleLine();
    	}
        // http proxy ip
    	mHTTPProxyIP = (HtcEditTextPreference)findPreference("default_http_proxy_ip");
    	if (mHTTPProxyIP!=null){
    		// Same pass-through as the RTSP address: any text is taken and shown as the summary.
    		mHTTPProxyIP.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
    			@Override
				public boolean onPreferenceChange(HtcPreference preference, Object newValue) {
					HtcEditTextPreference pref = (HtcEditTextPreference)preference;
					String strreply = (String)newValue;
					pref.setSummary(strreply);
					return true;
				}
			});
    		mHTTPProxyIP.setOnPreferenceFirstBindViewListener ( new HtcPreference.OnPreferenceFirstBindViewListener(){
				public void onPreferenceFirstBindView(HtcPreference preference) {
					HtcEditTextPreference pref = (HtcEditTextPreference)preference;
					String strreply = getHTTPProxyIP(getContentResolver());
					pref.setText(strreply);
				}
			});
    		mHTTPProxyIP.getEditText().setInputType(InputType.TYPE_CLASS_TEXT);     
    		mHTTPProxyIP.getEditText().setSingleLine();
    	}
        // http proxy port
    	mHTTPProxyPort = (HtcEditTextPreference)findPreference("default_http_proxy_port");
    	if (mHTTPProxyPort!=null){
    		// Same 0..65536 check and parse handling as the RTSP port.
    		mHTTPProxyPort.setOnPreferenceChangeListener ( new HtcPreference.OnPreferenceChangeListener(){
				public boolean onPreferenceChange(
						HtcPreference preference, Object newValue) {
					boolean bReturn = false;
					try{
						HtcEditTextPreference pref = (HtcEditTextPreference)preference;
						String strPort = (String)newValue;
			    		int intPort = Integer.parseInt(strPort);
			    		if (intPort>=0 && intPort<=65536){
			    			pref.setSummary(strPort);
			    			bReturn = true;
			    		}else{
							bReturn = false;
			    		}
					}catch(java.lang.Exception ex){
		    		
					}
					return bReturn;
				}
			});
    		mHTTPProxyPort.setOnPreferenceFirstBindViewListener ( new HtcPreference.OnPreferenceFirstBindViewListener(){
				public void onPreferenceFirstBindView(HtcPreference preference) {
					HtcEditTextPreference pref = (HtcEditTextPreference)preference;

					int intPort = getHTTPProxyPort(getContentResolver());
					pref.setText(Integer.toString(intPort));
				}
			});
    		mHTTPProxyPort.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);     
    		mHTTPProxyPort.getEditText().setSingleLine();
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Values are loaded before the APN query, so the APN summary first shows the stored APN
        // column. getDefaultAPN then rebuilds the entries without touching the summary or
        // mAPNIndex.
        updateSettingValues();
        getDefaultAPN(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen by Home, rotation or another screen stores the settings as Back does.
        saveOptions();
        
        try{
			// This mirrors the current text of each field into a private file on every pause.
			OutputStreamWriter out = new OutputStreamWriter(openFileOutput("setting.txt",MODE_PRIVATE));
			// Each proxy line is written only when the field exists and has text, as key=value
			// plus a newline. Private mode without append replaces the file, so it always reflects
			// this pause alone.
			if (mRTSPProxyIP!=null && mRTSPProxyIP.getText()!=null){
				out.write("rtspproxyip="+mRTSPProxyIP.getText()+"\n");
			}
			if (mRTSPProxyPort!=null && mRTSPProxyPort.getText()!=null){
				out.write("rtspproxyport="+mRTSPProxyPort.getText()+"\n");
			}
			if (mHTTPProxyIP!=null && mHTTPProxyIP.getText()!=null){
				out.write("httpproxyip="+mHTTPProxyIP.getText()+"\n");
			}
			if (mHTTPProxyPort!=null && mHTTPProxyPort.getText()!=null){
				out.write("httpproxyport="+mHTTPProxyPort.getText()+"\n");
			}
			// The UDP lines are guarded only by the field's presence, not by a text check.
			if (mUDPFrom!=null){
				out.write("minudpport="+mUDPFrom.getText()+"\n");
			}
			if (mUDPTo!=null){
				out.write("maxudpport="+mUDPTo.getText()+"\n");
			}
			out.close();
			// The absolute path has to match where openFileOutput put setting.txt for this
			// package. Mode 0644 gives the owner write access and lets other users read the file,
			// and -1 for uid and gid leaves ownership unchanged.
			FileUtils.setPermissions("/data/data/com.htc.streamplayer/files/setting.txt", 0644, -1, -1);
        }catch(IOException e){}
    }
    
    /**
     * For each preference present, reads the value through its static getter (stored key, then
     * customization default, then constant), writes it back if the key was missing, and shows it.
     * The summaries set here become the baseline that the UDP listeners compare against and that
     * saveOptions persists.
     */
    private void updateSettingValues() {
    	boolean bAutoClose, bInternetWarning;
    	int nUDPFrom, nUDPTo, nRTSPProxyPort, nHTTPProxyPort;
    	String strAPNName, strAPNType, strAPNAPN, strRTSPProxyIP, strHTTPProxyIP;
    	// Auto close is read even when its preference is absent, but the value is used only when
    	// the preference exists.
    	bAutoClose = ProxySettings.getAutoClose(getContentResolver());
    	if (mAutoClosePref!=null){
    		doDefValueCheck(KEY_AUTO_CLOSE, bAutoClose);
    		mAutoClosePref.setChecked(bAutoClose);
    	}

    	if (mInternetWarningPref!=null){
    		bInternetWarning = ProxySettings.getInternetWarning(getContentResolver());
    		doDefValueCheck(KEY_INTERNET_WARNING, bInternetWarning);
    		mInternetWarningPref.setChecked(bInternetWarning);
    	}
    	
    	if (mUDPFrom!=null){
			nUDPFrom = ProxySettings.getUDPFrom(getContentResolver());
			doDefValueCheck(KEY_UDP_PORT_RANGE_FROM, nUDPFrom);
			mUDPFrom.setSummary(Integer.toString(nUDPFrom));
			// setDefaultValue gives the edit preference its fallback text; the summary remains the
			// value that saving reads.
			mUDPFrom.setDefaultValue(Integer.toString(nUDPFrom));
    	}
    	
    	if (mUDPTo!=null){
			nUDPTo = ProxySettings.getUDPTo(getContentResolver());
			doDefValueCheck(KEY_UDP_PORT_RANGE_TO, nUDPTo);
			mUDPTo.setSummary(Integer.toString(nUDPTo));
			mUDPTo.setDefaultValue(Integer.toString(nUDPTo));
    	}
		
		if (mAPN!=null){
			strAPNName = ProxySettings.getAPNName(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_APN_NAME, strAPNName);
			strAPNType = ProxySettings.getAPNType(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_APN_TYPE, strAPNType);
			strAPNAPN = ProxySettings.getAPNAPN(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_APN_APN, strAPNAPN);
			// Only the APN column is shown; name and type are read here just to seed their keys.
			mAPN.setSummary(strAPNAPN);
		}

		if (mRTSPProxyIP!=null){
			strRTSPProxyIP = ProxySettings.getRTSPProxyIP(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_RTSP_PROXY_IP, strRTSPProxyIP);
			mRTSPProxyIP.setSummary(strRTSPProxyIP);
			mRTSPProxyIP.setDefaultValue(strRTSPProxyIP);
			// Setting the editor text here refreshes it on every reload, whereas the first-bind
			// listener sets it only once.
			mRTSPProxyIP.getEditText().setText(strRTSPProxyIP);
		}
		
		if (mRTSPProxyPort!=null){
			nRTSPProxyPort = ProxySettings.getRTSPProxyPort(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_RTSP_PROXY_PORT, nRTSPProxyPort);
			mRTSPProxyPort.setSummary(Integer.toString(nRTSPProxyPort));
			mRTSPProxyPort.setDefaultValue(Integer.toString(nRTSPProxyPort));
			mRTSPProxyPort.getEditText().setText(Integer.toString(nRTSPProxyPort));
		}
		
		if (mHTTPProxyIP!=null){
			strHTTPProxyIP = ProxySettings.getHTTPProxyIP(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_HTTP_PROXY_IP, strHTTPProxyIP);
			mHTTPProxyIP.setSummary(strHTTPProxyIP);
			mHTTPProxyIP.setDefaultValue(strHTTPProxyIP);
			mHTTPProxyIP.getEditText().setText(strHTTPProxyIP);
		}
		
		if (mHTTPProxyPort!=null){
			nHTTPProxyPort = ProxySettings.getHTTPProxyPort(getContentResolver());
			doDefValueCheck(KEY_DEFAULT_HTTP_PROXY_PORT, nHTTPProxyPort);
			mHTTPProxyPort.setSummary(Integer.toString(nHTTPProxyPort));
			mHTTPProxyPort.setDefaultValue(Integer.toString(nHTTPProxyPort));
			mHTTPProxyPort.getEditText().setText(Integer.toString(nHTTPProxyPort));
		}
    }
    
    /**
     * Writes the displayed values back through the setters. Each field sits in its own try, so a
     * missing preference, a null summary or an unparsable number skips only that field. Values
     * come from summaries, which hold only accepted input.
     */
    private void saveOptions() {
    	
    	// autoclose
        try{
			// Checkbox state is read directly, since no listener stands between the checkbox and
			// this save.
			if (mAutoClosePref.isChecked()){
				ProxySettings.setAutoClose(getContentResolver(), true);
			}else{
				ProxySettings.setAutoClose(getContentResolver(), false);
			}
		}catch(Exception e){}
        // internet warning
        try{
			if (mInternetWarningPref.isChecked()){
				ProxySettings.setInternetWarning(getContentResolver(), true);
			}else{
				ProxySettings.setInternetWarning(getContentResolver(), false);
			}
		}catch(Exception e){}
        // udp from port
		try{
	    	String strUDPFrom;
	    	// A summary of "5000" is parsed and stored as the int 5000; a null summary throws and
	    	// leaves the stored key unchanged.
	    	strUDPFrom = mUDPFrom.getSummary().toString();
    		int UDPFrom = Integer.parseInt(strUDPFrom);
    		ProxySettings.setUDPFrom(getContentResolver(), UDPFrom);
		}catch(Exception e){}
        // udp to port
		try{
	    	String strUDPTo;
	    	strUDPTo = mUDPTo.getSummary().toString();
    		int UDPTo = Integer.parseInt(strUDPTo);
    		ProxySettings.setUDPTo(getContentResolver(), UDPTo);
		}catch(Exception e){}
		// default apn
		try{
    		// All three APN keys come from the same slot, so they describe one row; slot 0 stores
    		// AUTO for name, type and APN.
    		String strAPNName = mAPNentries[mAPNIndex];
    		ProxySettings.setAPNName(getContentResolver(), strAPNName);
		}catch(Exception e){}
		try{
    		String strAPNType = mAPNentryValues[mAPNIndex];
    		ProxySettings.setAPNType(getContentResolver(), strAPNType);
		}catch(Exception e){}
		try{
    		String strAPNAPN = mAPNentryAPN[mAPNIndex];
    		ProxySettings.setAPNAPN(getContentResolver(), strAPNAPN);
		}catch(Exception e){}
		// rtsp proxy ip
		try{
	    	String strRTSPProxyIP;
	    	// The address is stored as text without parsing, so an empty summary is written as an
	    	// empty string.
	    	strRTSPProxyIP = mRTSPProxyIP.getSummary().toString();
    		ProxySettings.setRTSPProxyIP(getContentResolver(), strRTSPProxyIP);
		}catch(Exception e){}
		// rtsp proxy port
		try{
	    	String strRTSPProxyPort;
	    	strRTSPProxyPort = mRTSPProxyPort.getSummary().toString();
    		int RTSPProxyPort = Integer.parseInt(strRTSPProxyPort);
    		ProxySettings.setRTSPProxyPort(getContentResolver(), RTSPProxyPort);
		}catch(Exception e){}
		// http proxy ip
		try{
	    	String strHTTPProxyIP;
	    	strHTTPProxyIP = mHTTPProxyIP.getSummary().toString();
    		ProxySettings.setHTTPProxyIP(getContentResolver(), strHTTPProxyIP);
		}catch(Exception e){}
		// http proxy port
		try{
	    	String strHTTPProxyPort;
	    	strHTTPProxyPort = mHTTPProxyPort.getSummary().toString();
    		int HTTPProxyPort = Integer.parseInt(strHTTPProxyPort);
    		ProxySettings.setHTTPProxyPort(getContentResolver(), HTTPProxyPort);
		}catch(Exception e){}
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	//if key cap_back was pressed , store all settings 
    	if ((keyCode == KeyEvent.KEYCODE_BACK)){
    		// Back and Home both persist before the default key handling runs, and onPause saves
    		// the same values again. RESULT_CANCELED is set whatever was edited.
    		saveOptions();
			setResult(RESULT_CANCELED);	
    	}
    	
    	//if key home was pressed , store all settings 
		if (keyCode == KeyEvent.KEYCODE_HOME)
		{
			saveOptions();
			setResult(RESULT_CANCELED);
		}
		// Passing the key on lets the activity's default Back handling run after the save.
		return super.onKeyDown(keyCode, event);
    }
    
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
    	return false;
    }

    protected void onActivityResult (int requestCode, int resultCode, Intent data){
    	// Any returning sub-activity, whatever its request or result code, reloads every shown
    	// value from Settings.System.
    	updateSettingValues();
	}
    
    /**
     * Queries the carrier table for current rows whose type contains default and also internet or
     * httpproxy, and turns them into the APN list. With two matching rows the arrays get three
     * slots: slot 0 holds AUTO, slots 1 and 2 hold the rows in cursor order, and the entry values
     * are "0", "1" and "2". No match disables the list, and a failed query, including a null
     * cursor whose getCount throws, lands in the catch and disables it too.
     */
    private void getDefaultAPN(Context mContext){
		if (mAPN!=null){
			String[] projection = {APN_NAME, APN_APN, APN_PROXY, APN_PORT, APN_CURRENT, APN_TYPE};
			String where;
			int counts;
			
			try{
				where = "current = 1" + " AND ( type like '%internet%' OR type like '%httpproxy%' ) AND ( type like '%default%')";
	    		Cursor cr = mContext.getContentResolver().query(APN_URI, projection, where, null, null);
				if (cr.getCount()>0){
					// A new cursor sits before its first row, so it must be moved there before the
					// loop; each pass reads the current row and then advances.
					cr.moveToFirst();
					counts = cr.getCount();
					mAPNentries = new String[counts+1];
					mAPNentryValues = new String[counts+1];
					mAPNentryAPN = new String[counts+1];
					String[] indexes = new String[counts+1];
					mAPNentries[0] = DEFAULT_APN_NAME;
					mAPNentryAPN[0] = DEFAULT_APN_APN;
					mAPNentryValues[0] = DEFAULT_APN_TYPE;
					indexes[0] = "0";
					for (int i=1;i<counts+1;i++){
						indexes[i] = Integer.toString(i);
						LOG.I(TAG,"GOT APN ID :" + cr.getString(cr.getColumnIndex(APN_NAME)));
						mAPNentries[i] = cr.getString(cr.getColumnIndex(APN_NAME));
						mAPNentryAPN[i] = cr.getString(cr.getColumnIndex(APN_APN));
						mAPNentryValues[i] = cr.getString(cr.getColumnIndex(APN_TYPE));
						cr.moveToNext();
					}
					// Entries show the APN column and entry values are the row indexes, so rows that
					// share a type stay apart. The name and type arrays are used only by saveOptions.
					mAPN.setEntries(mAPNentryAPN);
					mAPN.setEntryValues(indexes); 
					mAPN.setEnabled(true);
				}else{
					mAPN.setEnabled(false);
				}
				cr.close();
	    	}catch(Exception ex){
	    		
	    		mAPN.setEnabled(false);
	    	}
		}
    }
    
	/**
	 * Reads auto close as an int in which any value above 0 means on, so 1 or 2 gives true and 0
	 * gives false. Only a SettingNotFoundException consults the customization default, and if that
	 * yields no setting the result stays true.
	 */
	public static boolean getAutoClose(ContentResolver mContextResolver) {
		boolean enabled = true;
		try {
			enabled = Settings.System.getInt(mContextResolver, KEY_AUTO_CLOSE) > 0;
		} catch (Settings.SettingNotFoundException e) {
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting getAutoClose="+setting.getAutoClose());
				enabled = setting.getAutoClose();
			}
		}
		return enabled;
	}

	/**
	 * Stores 1 or 0, the encoding that getAutoClose and doDefValueCheck use.
	 */
	public static void setAutoClose(ContentResolver mContextResolver, boolean val) {
		if(val){
			Settings.System.putInt(mContextResolver, KEY_AUTO_CLOSE, 1);
		} else {
			Settings.System.putInt(mContextResolver, KEY_AUTO_CLOSE, 0);
		}
	}
	
	/**
	 * Same int encoding as auto close, but the built-in fallback is false.
	 */
	public static boolean getInternetWarning(ContentResolver mContextResolver) {
		boolean enabled = false;
		try {
			enabled = Settings.System.getInt(mContextResolver, KEY_INTERNET_WARNING) > 0;
		} catch (Settings.SettingNotFoundException e) {
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting getInternetWarning="+setting.getInternetWarning());
				enabled = setting.getInternetWarning();
			}
		}
		return enabled;
	}

	public static void setInternetWarning(ContentResolver mContextResolver, boolean val) {
		if(val){
			Settings.System.putInt(mContextResolver, KEY_INTERNET_WARNING, 1);
		} else {
			Settings.System.putInt(mContextResolver, KEY_INTERNET_WARNING, 0);
		}
	}
	
	/**
	 * Start of the UDP port range. It falls back to the customization default and otherwise to
	 * 1024, the lower bound the listeners enforce.
	 */
	public static int getUDPFrom(ContentResolver mContextResolver) {
		int port = 1024;
		try {
			port = Settings.System.getInt(mContextResolver, KEY_UDP_PORT_RANGE_FROM);
		} catch (Settings.SettingNotFoundException e) {
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting UDPFrom="+setting.getUDPFrom());
				port = setting.getUDPFrom();
			}
		}
		return port;
	}

	/**
	 * Stores the value as given, with no range check; the screen's listeners do the checking
	 * before saveOptions calls this.
	 */
	public static void setUDPFrom(ContentResolver mContextResolver, int val) {
		Settings.System.putInt(mContextResolver, KEY_UDP_PORT_RANGE_FROM, val);
	}
	
	/**
	 * End of the UDP port range, with a built-in fallback of 65536, the upper bound the listeners
	 * accept.
	 */
	public static int getUDPTo(ContentResolver mContextResolver){
		int port = 65536;
		try {
			port = Settings.System.getInt(mContextResolver, KEY_UDP_PORT_RANGE_TO);
		} catch (Settings.SettingNotFoundException e) {
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting UDPTo="+setting.getUDPTo());
				port = setting.getUDPTo();
			}
		}
		return port;
	}

	public static void setUDPTo(ContentResolver mContextResolver, int val) {
		Settings.System.putInt(mContextResolver, KEY_UDP_PORT_RANGE_TO, val);
	}
	
	/**
	 * getString returns null for a missing key, and that null replaces the AUTO start value; AUTO
	 * survives only if the read throws.
	 */
	public static String getAPNName(ContentResolver mContextResolver){
		String value = DEFAULT_APN_NAME;
		try{
			value = Settings.System.getString(mContextResolver, KEY_DEFAULT_APN_NAME);
		}catch(Exception e){
		}
		return value;
	}

	public static void setAPNName(ContentResolver mContextResolver, String value) {
		Settings.System.putString(mContextResolver, KEY_DEFAULT_APN_NAME, value);
	}
	
	/**
	 * Same as getAPNName: null for a missing key, and AUTO only when the read throws.
	 */
	public static String getAPNType(ContentResolver mContextResolver){
		String value = DEFAULT_APN_TYPE;
		try{
			value = Settings.System.getString(mContextResolver, KEY_DEFAULT_APN_TYPE);
		}catch(Exception e){
		}
		return value;
	}

	public static void setAPNType(ContentResolver mContextResolver, String value) {
		Settings.System.putString(mContextResolver, KEY_DEFAULT_APN_TYPE, value);
	}
	
	/**
	 * Returns the stored APN column, null when the key is absent, or an empty string if the read
	 * throws.
	 */
	public static String getAPNAPN(ContentResolver mContextResolver){
		String value = "";
		try{
			value = Settings.System.getString(mContextResolver, KEY_DEFAULT_APN_APN);
			Log.i("VideoPlayerActivity","[getAPNAPN ()="+value+"]");
		}catch(Exception e){
			value = "";
		}
		return value;
	}

	public static void setAPNAPN(ContentResolver mContextResolver, String value) {
		Log.i("VideoPlayerActivity","[setAPNAPN ("+value+")]"+LOG.getTwoLineInfo());
		Settings.System.putString(mContextResolver, KEY_DEFAULT_APN_APN, value);
	}
	
	/**
	 * Fallback order is the stored key, then the customization default, then "".
	 */
	public static String getRTSPProxyIP(ContentResolver mContextResolver){
		String ip = "";
		try{
			// a missing key reads as null rather than throwing, and falls back the same way
			String stored = Settings.System.getString(mContextResolver, KEY_DEFAULT_RTSP_PROXY_IP);
			if (stored == null)
				throw new Settings.SettingNotFoundException(KEY_DEFAULT_RTSP_PROXY_IP);
			ip = stored;
		}catch(Exception e){
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting RTSP ProxyIP="+setting.getRTSPProxyIP());
				ip = setting.getRTSPProxyIP();
			}
		}
		return ip;
	}

	public static void setRTSPProxyIP(ContentResolver mContextResolver, String val) {
		Settings.System.putString(mContextResolver, KEY_DEFAULT_RTSP_PROXY_IP, val);
	}
	
	/**
	 * Catches any exception, not just a missing key, so an unparsable stored value also falls back
	 * to the customization default, and to 0 when there is none.
	 */
	public static int getRTSPProxyPort(ContentResolver mContextResolver){
		int port = 0;
		try{
			port = Settings.System.getInt(mContextResolver, KEY_DEFAULT_RTSP_PROXY_PORT);
		}catch(Exception e){
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting RTSP ProxyPort="+setting.getRTSPProxyPort());
				port = setting.getRTSPProxyPort();
			}
				
		}
		return port;
	}

	public static void setRTSPProxyPort(ContentResolver mContextResolver, int val) {
		Settings.System.putInt(mContextResolver, KEY_DEFAULT_RTSP_PROXY_PORT, val);
	}
	
	public static String getHTTPProxyIP(ContentResolver mContextResolver){
		String ip = "";
		try{
			// a missing key reads as null rather than throwing, and falls back the same way
			String stored = Settings.System.getString(mContextResolver, KEY_DEFAULT_HTTP_PROXY_IP);
			if (stored == null)
				throw new Settings.SettingNotFoundException(KEY_DEFAULT_HTTP_PROXY_IP);
			ip = stored;
		}catch(Exception e){
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting HTTP ProxyIP="+setting.getHTTPProxyIP());
				ip = setting.getHTTPProxyIP();
			}
		}
		return ip;
	}

	public static void setHTTPProxyIP(ContentResolver mContextResolver, String val) {
		Settings.System.putString(mContextResolver, KEY_DEFAULT_HTTP_PROXY_IP, val);
	}
	
	/**
	 * Same fallback chain as the RTSP port: stored int, then customization default, then 0.
	 */
	public static int getHTTPProxyPort(ContentResolver mContextResolver){
		int port = 0;
		try{
			port = Settings.System.getInt(mContextResolver, KEY_DEFAULT_HTTP_PROXY_PORT);
		}catch(Exception e){
			HTCStreamPlayerCustomization customization = new HTCStreamPlayerCustomization();
			HTCStreamPlayerCustomization.DefaultSetting setting = customization.getDefaultSetting();			
			if (setting != null){
				LOG.D(TAG,"DefaultSetting HTTP ProxyPort="+setting.getHTTPProxyPort());
				port = setting.getHTTPProxyPort();
			}
		}
		return port;
	}

	public static void setHTTPProxyPort(ContentResolver mContextResolver, int val) {
		Settings.System.putInt(mContextResolver, KEY_DEFAULT_HTTP_PROXY_PORT, val);
	}
	
	/**
	 * Returns the saved position only when uri equals the one URI stored with it; a different URI,
	 * a null uri or a missing position key gives 0. For example, after setPreviousURIPosition(cr,
	 * "a", 3000), asking for "a" gives 3000 and asking for "b" gives 0.
	 */
	public static int getPreviousURIPosition(ContentResolver mContextResolver, String uri) {
		int val = 0;
		if (uri == null)
			return val;
		String key;
		try{
			// A missing URI key reads as null and never equals uri, so that case returns 0.
			key = Settings.System.getString(mContextResolver, KEY_DEFAULT_PRE_URI);
			val = Settings.System.getInt(mContextResolver, KEY_DEFAULT_PRE_URI_POSITION);
			if (uri.equals(key))
				return val;
			else
				return 0;
		}catch (Exception e){
			
		}
		return 0;
	}

	/**
	 * Keeps one slot, so each call overwrites the previous URI and position. Null URIs and
	 * negative positions are ignored, which means 0 can be stored but -1 cannot.
	 */
	public static void setPreviousURIPosition(ContentResolver mContextResolver, String uri, int val) {
		if (uri == null || val < 0)
			return;
		Settings.System.putString(mContextResolver, KEY_DEFAULT_PRE_URI, uri);
		Settings.System.putInt(mContextResolver, KEY_DEFAULT_PRE_URI_POSITION, val);
	}
	
	/**
	 * Returns the APN remembered for host only when host equals the single stored host; a null
	 * host, another host or a failed read gives null.
	 */
	public static String getPreviousAPN(ContentResolver mContextResolver, String host) {
		String val = null;
		if (host == null)
			return null;
		String key;
		try{
			key = Settings.System.getString(mContextResolver, KEY_DEFAULT_PRE_HOST);
			val = Settings.System.getString(mContextResolver, KEY_DEFAULT_PRE_APN);
			if (host.equals(key)){
				Log.i("\033[32mVideoPlayerActivity","[getPreviousAPN ("+host+")="+val+")]\033[m"+LOG.getTwoLineInfo());
				return val;
			}else
				return null;
		}catch (Exception e){
			
		}
		return null;
	}

	/**
	 * Overwrites the single remembered host and APN pair. A null for either argument leaves both
	 * keys untouched, and write failures are swallowed.
	 */
	public static void setPreviousAPN(ContentResolver mContextResolver, String host, String apn) {
		if (host == null || apn == null)
			return;
		Log.i("VideoPlayerActivity","\033[32m[setPreviousAPN ("+host+","+apn+")]\033[m"+LOG.getTwoLineInfo());
		try{
			Settings.System.putString(mContextResolver, KEY_DEFAULT_PRE_HOST, host);
			Settings.System.putString(mContextResolver, KEY_DEFAULT_PRE_APN, apn);
		}catch (Exception e){
			
		}
	}
	
}
