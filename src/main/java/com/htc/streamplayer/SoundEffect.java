/*
 * Stores the chosen sound effect in shared preferences and applies it to an audio session through
 * the platform Equalizer and BassBoost effects. The style is Original, Dolby, SRS or an equalizer
 * preset name. The setAudioStyle methods write the stored string and the getters map it back to
 * indices. enableCurrentSoundEffect reads it and hands it to setAudioEffect. All callers share one
 * Equalizer, one BassBoost and the session id they are bound to, and every effect is released when
 * that id changes. The device preset names are read once by initEqualizerStyles and cached for
 * later lookups.
 */
package com.htc.streamplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.AudioSystem;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;

public class SoundEffect 
{
	private static final String TAG = "SoundEffect";
	private static final String SRS_PARAMETERS_1 = "srsfx_sidechain=trumedia, /system/etc/soundimage/srsfx_trumedia.cfg";
	private static final String SRS_PARAMETERS_2 = "srsfx_sidechain=;";
	static final String TurnOnEnhancer = "active_ap=Stream;sound_effect_enable=on";
	static final String TurnOffEnhancer = "active_ap=Stream;sound_effect_enable=off";
	static final String AudioParameterStartWith = "active_ap=Stream;dolby_srs_eq=";
	static final String AudioEffectParameter = "dolby_srs_eq";
	static final String AP_TAG = "active_ap=Stream;";
	
	/**
	 * Filled once by initEqualizerStyles; getCurrentEqualizerStyleIndex reads it, so it must be
	 * initialised first.
	 */
	public static String[] EqualizerStylesFromDevice = null;
	
	/**
	 * Fixed preset names used by setEqualizerStyleByIndex; these are separate from the names read
	 * from the device.
	 */
	public static final String[] EqualizerStyle = new String[] {
		"Bass Booster",
		"Treble Booster",
	 	"Vocal Booster",
	 	"Blues",
	 	"Classical",
	 	"Country",
	 	"Jazz",
	 	"Latin",
	 	"New Age",
	 	"Piano",
	 	"Pop",
	 	"R&B",
	 	"ROCK"};
		
	public static String[] SoundEffectStyle = {"Original", "Dolby", "SRS", "Equalizer"};
	/**
	 * These four values are positions in SoundEffectStyle.
	 */
	public static int Original = 0;
	public static int Dolby = 1;
	public static int SRS = 2;
	public static int Equalizer = 3;
	
	// EQ Style
	public static int Bass_Booster = 0;
	/**
	 * Positions in EqualizerStyle, in the same order.
	 */
	public static int Treble_Booster = 1;
	public static int Vocal_Booster = 2;
	public static int Blues = 3;
	public static int Classical = 4;
	public static int Country = 5;
	public static int Jazz = 6;
	public static int Latin = 7;
	public static int New_Age = 8;
	public static int Piano = 9;
	public static int Pop = 10;
	public static int RandB = 11;
	public static int ROCK = 12;
	
	/**
	 * Holds the last equalizer preset name, so it is still known while a non-equalizer style is
	 * active.
	 */
	private static final String LastEQPreferencekey = "LastEQStyle";
	private static final String SOUNDEFFECT_STYLE_ORIGINAL = "Original";
	private static final String SOUNDEFFECT_STYLE_SRS = "SRS";
	/**
	 * The live effects and the session they were created for; a session id of 0 makes the next
	 * setAudioEffect reset everything.
	 */
	private static Equalizer mEqualizer = null;
	private static BassBoost mSRS = null;
	private static int mCurrentSessionID = 0;

	private static final String SoundSettingPreference = "SoundEffect";
	private static final String SoundSettingPreferenceKey = "SoundEffectStyle";

	/**
	 * Any string that is not one of the four SoundEffectStyle names counts as an equalizer preset
	 * and is also saved as the last preset. For example, "Jazz" is written under both keys, while
	 * "SRS" or "Equalizer" is written only under the style key.
	 */
	public static void setAudioStyle(String settings, Context context)
	{
    	LOG.I(TAG, "set audio parameter: " + settings);
    	if(settings == null || settings.length() == 0)
    		return;

    	SharedPreferences preferences;
    	SharedPreferences.Editor editor;
    	preferences = context.getSharedPreferences(SoundSettingPreference, Context.MODE_WORLD_READABLE);
        editor = preferences.edit();
        editor.putString(SoundSettingPreferenceKey, settings);
        
        boolean bEQ = true;
        for(int i=0; i<SoundEffectStyle.length; i++)
		{
        	if(SoundEffectStyle[i].equals(settings))
        	{
        		bEQ = false;
        		break;
        	}
		}
        if(bEQ)
        	editor.putString(LastEQPreferencekey, settings);
        
        editor.commit();
	}
	
	/**
	 * Out-of-range indices are clamped: -3 becomes 0 ("Original") and 9 becomes 3 ("Equalizer").
	 */
	public static void setAudioStyleByIndex(int index, Context context)
	{
    	if(index < 0)
    		index = 0;
    	else if(SoundEffectStyle.length <= index)
    		index = SoundEffectStyle.length-1;
    	setAudioStyle(SoundEffectStyle[index], context);
    }
	
	public static void setEqualizerStyleByIndex(int index, Context context)
    {
    	if(index < 0)
    		index = 0;
    	else if(EqualizerStyle.length <= index)
    		index = EqualizerStyle.length-1;
    	
    	setAudioStyle(EqualizerStyle[index], context);
    }
	
	/**
	 * Any stored string outside the four style names, such as a preset name, maps to Equalizer
	 * (3).
	 */
	public static int getCurrentAudioStyleIndex(Context context)
	{
		String strStyle = getCurrentAudioStyle(context);
		for(int i=0; i<SoundEffectStyle.length; i++)
		{
			if(SoundEffectStyle[i].equals(strStyle))
			{
				return i;
			}
		}
		return Equalizer;
	}

	public static String getCurrentAudioStyle(Context context)
	{        	
		SharedPreferences preferences = context.getSharedPreferences(SoundSettingPreference, Context.MODE_WORLD_READABLE);    
    	String style = preferences.getString(SoundSettingPreferenceKey, SoundEffectStyle[0]);
    	
    	// A stored empty string is treated as Original.
    	if(style == null || style.length() == 0)
    	{
    		style = SoundEffectStyle[Original];
    	}
    	return style;
	}
		
	/**
	 * When the current style is an equalizer preset, this looks up its position in the device
	 * list. Otherwise it looks up the saved last preset, which defaults to the first device
	 * preset. It returns 0 when nothing matches.
	 */
	public static int getCurrentEqualizerStyleIndex(Context context)
	{
		int index = getCurrentAudioStyleIndex(context);
		if(index == Equalizer)
		{
			String eqStyle = getCurrentAudioStyle(context);
			for(int i=0; i<EqualizerStylesFromDevice.length; i++)
			{
				if(EqualizerStylesFromDevice[i].equals(eqStyle))
				{
					return i;
				}
			}
			LOG.W(TAG, "style is EQ, but we can't find match style? eqStyle: " + eqStyle);
		}
		else
		{
			SharedPreferences preferences = context.getSharedPreferences(SoundSettingPreference, Context.MODE_WORLD_READABLE);
        	String style = preferences.getString(LastEQPreferencekey, EqualizerStylesFromDevice[0]);
			for(int i=0; i<EqualizerStylesFromDevice.length; i++)
			{
				if(EqualizerStylesFromDevice[i].equals(style))
				{
					return i;
				}
			}
			LOG.W(TAG, "style is EQ, but we can't find match style? style: " + style);
		}
		return 0; 
	}
	
	public static void enableCurrentSoundEffect(Context context, int audioSessionID)
	{	
		LOG.D(TAG, "applyCurrentSoundEffect, context:" + context.getPackageName() + ", audioSessionID: " + audioSessionID);
    	
    	String strAudioStyle = getCurrentAudioStyle(context);
    	
    	// Both flags are fixed to false, so only the second branch can run: a current
    	// equalizer-preset style is overwritten with Original in preferences before it is applied.
    	boolean bBTPlugin = false;
    	boolean bHeadsetPlugin = false;
    	if(bBTPlugin && !bHeadsetPlugin) 
    	{		
    		setAudioStyle(SoundEffectStyle[Original], context);
    		strAudioStyle = SoundEffectStyle[Original];
    	}
    	else if(!bHeadsetPlugin && Equalizer == getCurrentAudioStyleIndex(context))
    	{
    		setAudioStyle(SoundEffectStyle[Original], context);
    		strAudioStyle = SoundEffectStyle[Original];
    	}
    	
    	setAudioEffect(context, strAudioStyle, audioSessionID);
	}
	
	public static void disableSoundEffect()
	{
		LOG.D(TAG, "restoreSoundEffect to original");
		disableSRS();
		disableEqualizer();
	}
	
	/**
	 * Each effect is disabled, released and set to null, so the next setAudioEffect creates a
	 * fresh one.
	 */
	private static void disableSRS()
	{
		if(mSRS != null)
		{
			mSRS.setEnabled(false);
			mSRS.release();
			mSRS = null;
		}
	}
	
	private static void disableEqualizer()
	{
		if(mEqualizer != null)
		{
			mEqualizer.setEnabled(false);
			mEqualizer.release();
			mEqualizer = null;
		}
	}
    
    public static void setAudioEffect(Context context, String settings, int audioSessionID)
	{		
    	LOG.D(TAG, "setAudioEffect, setting: " + settings + ", audioSessionID: " + audioSessionID);
		LOG.D(TAG, "setAudioEffect, Original mCurrentSessionID: " + mCurrentSessionID);		
		
		//If session id changed, reset all sound effect.
		boolean bSessionChanged = false;
		// The first call always resets, since the id starts at 0, and so does any call with a new
		// id. For example, going from session 5 to session 7 releases both effects and sets
		// bSessionChanged, which forces SRS to be set up again below.
		if(mCurrentSessionID <= 0 || mCurrentSessionID != audioSessionID)
		{
			disableSoundEffect();
			mCurrentSessionID = audioSessionID;	
			bSessionChanged = true;
		}		
		
		if(settings.equals(SOUNDEFFECT_STYLE_ORIGINAL))
		{
			disableSoundEffect();
		}
		else if(!settings.equals(SOUNDEFFECT_STYLE_SRS))
		{
			//disable srs first
			disableSRS();
			
			// Stays -1 when the name is not among the device presets; the equalizer is then left
			// as it is.
			short target = -1;
			// Fills the preset cache on first use so the lookup below has names to match.
			initEqualizerStyles(audioSessionID);
			for(int i=0; i<EqualizerStylesFromDevice.length; i++)
			{
				if(EqualizerStylesFromDevice[i].equals(settings))
				{
					target = (short)i;
					break;
				}
			}
			
			if(target >= 0)
			{
				if(mEqualizer == null)
					mEqualizer = new Equalizer(0, audioSessionID);
				
				// The preset is applied only when it differs from the current one. The equalizer is
				// enabled either way, since a new one starts disabled.
				if(mEqualizer.getCurrentPreset() != target)
				{
					mEqualizer.usePreset(target);		
				}
				else
				{
					LOG.D(TAG, "setAudioEffect, the same Equalizer, no need to reset.");
				}				
				mEqualizer.setEnabled(true);
			}
			
		}
		else //SRS
		{
			//disable Equalizer first
			disableEqualizer();
			
			// SRS is set up again only when no BassBoost exists, the existing one is disabled, or
			// the session changed.
			if(mSRS == null || true != mSRS.getEnabled() || bSessionChanged)
			{
				AudioManager am = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
				// The first parameter string is set before the BassBoost is created and the second
				// right after, so this order is kept.
				am.setParameters(SRS_PARAMETERS_1);
				
				if(mSRS == null)
					mSRS = new BassBoost(0, audioSessionID);
				
				am.setParameters(SRS_PARAMETERS_2);
				// 1000 is the top of BassBoost's 0–1000 strength range.
				short target = 1000;
				mSRS.setStrength(target);
					
				mSRS.setEnabled(true);
			}
		}
	}    
     
    /**
     * Queries the hardware effect parameter and strips the known prefix when present. For example,
     * "active_ap=Stream;dolby_srs_eq=X" becomes "X"; any other reply is returned unchanged.
     */
    public static String getHWSoundEffectSetting()
    {
    	String settings = AudioSystem.getParameters(AudioEffectParameter);
    	if(settings.startsWith(AudioParameterStartWith))
    		settings = settings.substring(AudioParameterStartWith.length());
    	return settings;
    }
    
    /**
     * Runs once: later calls, even for other sessions, reuse the cached names. A temporary
     * Equalizer is created only to read the preset names and is released at the end.
     */
    public static void initEqualizerStyles(int audioSessionID) 
    {
    	if(EqualizerStylesFromDevice != null)
    	{
    		LOG.D(TAG, "EqualizerStylesFromDevice array is ready. No need to initial again.");
			return;
    	}
    	
		Equalizer temp = new Equalizer(0, audioSessionID);		
		EqualizerStylesFromDevice = new String[temp.getNumberOfPresets()];
		for(int i=0; i<EqualizerStylesFromDevice.length; i++)
		{
			EqualizerStylesFromDevice[i] = temp.getPresetName((short)i);
			LOG.D(TAG, "initEqualizerStyles, mEqualizerStyles[" + i + "]: " + EqualizerStylesFromDevice[i]);
		}
		temp.release();
	}
}
