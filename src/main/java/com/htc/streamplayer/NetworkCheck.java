/*
 * Static helpers that report the device's connectivity: active network type and state, Wi-Fi and
 * mobile link status, roaming, mobile country and network codes, and APN details read from the
 * telephony carriers content provider. No instance state is kept, and each method queries
 * ConnectivityManager, TelephonyManager, the resource Configuration or the content resolver
 * afresh, so calls may come in any order. Failures such as a missing network or a null cursor are
 * caught and turned into a fallback value (null, empty string, -1, 0 or false) instead of being
 * thrown. The two string methods turn codes from getActiveNetworkType and getPhoneNetworkType into
 * readable labels.
 */
package com.htc.streamplayer;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.net.Uri;
import android.telephony.TelephonyManager;

public class NetworkCheck {
	
	/**
	 * Column names for the carriers table; the queries here reuse the same projection, and
	 * getColumnIndex looks up TYPE and APN by these names.
	 */
	private static final String APN_MNC = "MNC";
    private static final String APN_MCC = "MCC";
    private static final String APN_CURRENT = "CURRENT";
    private static final String APN_PORT = "PORT";
    private static final String APN_PROXY = "PROXY";
    private static final String APN_APN = "APN";
    private static final String APN_NAME = "NAME";
    private static final String APN_TYPE="TYPE";
    
    /**
     * Returns the extra info string of the active network, or null when there is no active
     * network, because the null NetworkInfo throws and the catch leaves res unset.
     */
    public static String getActiveAPN(Context context)
    {
        String res = null;
        try
        {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            res = info.getExtraInfo();
        }
        catch(Exception e){
        }

        return res;
    }
    /**
     * Looks up the APN named by the argument among current carrier rows and returns the TYPE
     * column of the first match, or an empty string when nothing matches or the query fails.
     */
    public static String getAPNTypeFromAPN(Context mContext, String APNAPN)
    {
    	String[] projection = {APN_NAME ,APN_APN ,APN_PROXY ,APN_PORT ,APN_CURRENT,APN_TYPE};

    	Cursor cr = null;
    	String result = "";
    	
    	try {
    		Uri APN_URI = Uri.parse("content://telephony/carriers");
    		// Make the query.
    		String where = "(current =1) AND (type like '%internet%' OR type like '%httpproxy%' OR type like '%hipri%' ) AND ( type like '%default%') AND (APN = ?)";
    		// The filter needs current = 1, a type containing internet, httpproxy or hipri, and
    		// also a type containing default, with the APN bound as a selection argument; for
    		// example a row typed "default,supl,hipri" qualifies while one typed "mms" does not.
    		cr = mContext.getContentResolver().query(APN_URI, projection, where, new String[] { APNAPN }, null);

    		if (cr.getCount() > 0) {
    			cr.moveToFirst();
    			result = cr.getString(cr.getColumnIndex(APN_TYPE));

    		}
    	}
    	catch(Exception e)
    	{

    	}

    	// Closing sits in its own try so that a null cursor left by a failed query only raises a
    	// caught exception and the result is still returned.
    	try{
    		cr.close();
    	}
    	catch(Exception e)
    	{
    		
    	}
    	return result;

    }
    
    
    public static String getAPNProxyFromAPN(Context mContext, String APNAPN)
    {
    	// Returns the system proxy host through the platform Proxy class; the result depends only
    	// on the context.
    	return Proxy.getHost(mContext);

    }
    public static String getAPNProxyPortFromAPN(Context mContext, String APNAPN)
    {
    	// Proxy.getPort yields -1 when no proxy is set, so the string is then "-1".
    	return Integer.toString(Proxy.getPort(mContext));

    }
    
    public static int getMCC(Context context)
    {
        // -1 marks a failure to read the configuration; otherwise the configuration's mcc value is
        // returned as is.
        int res = -1;
        try
        {
            Configuration configuration = context.getResources().getConfiguration();
            res = configuration.mcc;
        }
        catch(Exception e){
        }
        return res;
    }

    public static int getMNC(Context context)
    {
        int res = -1;
        try
        {
            Configuration configuration = context.getResources().getConfiguration();
            res = configuration.mnc;
        }
        catch(Exception e){
        }
        return res;
    }
    
    
    /**
     * Returns the ConnectivityManager type of the active network only when its detailed state is
     * CONNECTED; a network still connecting, no active network or any exception gives
     * TYPE_UNKNOWN, which getNetworkTypeString renders as "TYPE_UNKNOWN(-1)".
     */
    public static int getActiveNetworkType(Context context) {
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED)
				return info.getType();
			else
				return TYPE_UNKNOWN;
		} catch (Exception e) {

			return TYPE_UNKNOWN;
		}
	}

	/**
	 * Same test as getActiveNetworkType reduced to a boolean, so it is false when there is no
	 * active network.
	 */
	public static boolean getActiveNetworkTypeConnected(Context context) {
		boolean res = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			res = (info.getDetailedState() == NetworkInfo.DetailedState.CONNECTED);
		} catch (Exception e) {

		}
		return res;
	}
    
	/**
	 * Runs the same carrier query as getAPNTypeFromAPN and returns true when that filter finds at
	 * least one row for the APN; the cursor is closed before the early return, and the later close
	 * covers the no-match and failure paths.
	 */
	public static boolean isAPNValid(Context mContext, String APNAPN)
	{
		Cursor cr = null;
		String[] projection = {APN_NAME ,APN_APN ,APN_PROXY ,APN_PORT ,APN_CURRENT,APN_TYPE};
		Uri APN_URI = Uri.parse("content://telephony/carriers");
		try
		{
			// Make the query.
			String where = "current = 1 AND (type like '%internet%' OR type like '%httpproxy%' OR type like '%hipri%' ) AND ( type like '%default%') AND APN = ?";
			cr = mContext.getContentResolver().query(APN_URI,projection, where,new String[] { APNAPN }, null);
			if(cr.getCount()>0)
			{
				cr.close();
				return true;
			}

		}
		catch (Exception e)
		{

		}
		try{
			cr.close();
		}
		catch(Exception e)
		{

		}
		return false;

	}
	
	/**
	 * Reads the preferred APN entry without any filter and returns the APN column of its first
	 * row, or an empty string when there is no row or the query fails.
	 */
	public static String getSystemPreferAPN(Context mContext)
	{
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		String[] projection = {APN_NAME ,APN_APN ,APN_PROXY ,APN_PORT ,APN_CURRENT,APN_TYPE};
		Cursor preferApn=null;
		String result="";
		try {
			preferApn =mContext.getContentResolver().query(PREFERRED_APN_URI,projection, null, null, null);
			if (preferApn.getCount()>0) {
				preferApn.moveToFirst();

				result = preferApn.getString(preferApn.getColumnIndex(APN_APN));
			}
		}
		catch(Exception e)
		{

		}
		try{
			preferApn.close();
		}
		catch(Exception e)
		{

		}
		return result;
	}
	
	/**
	 * Same query as getSystemPreferAPN, but returns the TYPE column of the first row.
	 */
	public static String getSystemPreferAPNType(Context mContext)
	{
		Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
		String[] projection = {APN_NAME ,APN_APN ,APN_PROXY ,APN_PORT ,APN_CURRENT,APN_TYPE};
		Cursor preferApn=null;
		String result="";
		try {
			preferApn =mContext.getContentResolver().query(PREFERRED_APN_URI,projection, null, null, null);
			if (preferApn.getCount()>0) {
				preferApn.moveToFirst();

				result = preferApn.getString(preferApn.getColumnIndex(APN_TYPE));
			}
		}
		catch(Exception e)
		{

		}
		try{
			preferApn.close();
		}
		catch(Exception e)
		{

		}
		return result;
	}
	
	public static boolean isWimaxOK(Context context)
	{
		boolean res=false;
		try
		{
		  ConnectivityManager systemService = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		}
		catch(Exception e)
		{
			res = false;
		}
		return res;
	}
	
	 /**
	  * Checks the Wi-Fi entry specifically rather than the active network; both isConnected and a
	  * CONNECTED detailed state are required, and a device with no Wi-Fi entry yields null info
	  * and false.
	  */
	 public static boolean isWifiNetwork(Context context)
	    {
	        boolean res = false;
	        try
	        {
	            ConnectivityManager manager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

	            if(info == null)
	                res = false;
	            else
	                res = info.isConnected() && info.getDetailedState() ==NetworkInfo.DetailedState.CONNECTED;
	        }
	        catch(Exception e){
	        }

	        return res;
	    }


	/**
	 * Same checks as isWifiNetwork, applied to the mobile network entry.
	 */
	public static boolean isMobileNetworkOK(Context context)
	{
		boolean res = false;
		try
		{
			ConnectivityManager systemService = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo info = systemService.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			if(info == null)
				res = false;
			else
				res = info.isConnected() && info.getDetailedState() ==NetworkInfo.DetailedState.CONNECTED;
		}catch(Exception e){}

		return res;
	}


	public static boolean isNetworkOK(Context context) {
		// The || short-circuits, so the mobile and WiMAX checks run only when the checks before
		// them return false.
		if(isWifiNetwork(context)||isMobileNetworkOK(context)||isWimaxOK(context))
			return true;
		return false;
	}
	
	/**
	 * Reports the TelephonyManager roaming status, or false if the service cannot be read.
	 */
	public static boolean isDataRoaming(Context context)
	{
		boolean res = false;
		try
		{
			TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			res = manager.isNetworkRoaming();
		}
		catch(Exception e){
		}
		return res;
	}

	/**
	 * Sentinel returned by getActiveNetworkType when no network is connected.
	 */
	public static final int TYPE_UNKNOWN = -1;
	
	/**
	 * Failure leaves 0, the value of TelephonyManager.NETWORK_TYPE_UNKNOWN, so
	 * getPhoneNetworkTypeString turns it into "PHONE_NETWORK_TYPE_UNKNOWN(0)".
	 */
	public static int getPhoneNetworkType(Context context){
		int phoneType = 0;
       	try
       	{
       		TelephonyManager manager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
       		phoneType = manager.getNetworkType();
       	}
       	catch(Exception e){
     		}
     	return phoneType;
	}
	
	/**
	 * Maps a connectivity type code to a label; codes with no case, such as TYPE_UNKNOWN, fall to
	 * the default and keep the number, giving "TYPE_UNKNOWN(-1)".
	 */
	public static String getNetworkTypeString(int networktype)
	{
		String ret;
        switch(networktype)
        {
            case ConnectivityManager.TYPE_MOBILE:
                ret = "TYPE_MOBILE";
                break;

            case ConnectivityManager.TYPE_WIFI:
                ret = "TYPE_WIFI";
                break;

            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                ret = "TYPE_MOBILE_HIPRI";
                break;

            case ConnectivityManager.TYPE_MOBILE_SUPL:
                ret = "TYPE_MOBILE_SUPL";
                break;

            case ConnectivityManager.TYPE_MOBILE_DUN:
                ret = "TYPE_MOBILE_DUN";
                break;

            // 10 to 15 are vendor-specific network types
            case 12:
                ret = "TYPE_MOBILE_FOTA";
                break;

            case ConnectivityManager.TYPE_MOBILE_MMS:
            	ret = "TYPE_MOBILE_MMS";
            	break;
            	
            case 13:
            	ret = "TYPE_MOBILE_ADMIN";
            	break;
            	
            case 14:
            	ret = "TYPE_WIFI_HOTSPOT";
            	break;
            	
            case 11:
            	ret = "TYPE_MOBILE_HTTPPROXY";
            	break;
            	
            case 10:
            	ret = "TYPE_MOBILE_WAPGATEWAY";
            	break;
            	
            case 15:
            	ret = "TYPE_USBNET";
            	break;
            	
            case ConnectivityManager.TYPE_WIMAX:
            	ret = "TYPE_WIMAX";
            	break;
            	
            default:
                ret = "TYPE_UNKNOWN(" + networktype + ")";
                break;
        }
        return ret;
	}
	
	public static String getPhoneNetworkTypeString(int networktype)
	{
		 String strTypeString;
		 
		 // The unknown code and any unlisted code share one format that keeps the number, so an
		 // unlisted value such as 13 becomes "PHONE_NETWORK_TYPE_UNKNOWN(13)"; every other branch
		 // returns a fixed label.
		 if ( networktype == TelephonyManager.NETWORK_TYPE_UNKNOWN)
			 strTypeString = "PHONE_NETWORK_TYPE_UNKNOWN(" + networktype + ")" ; 
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_GPRS)
			 strTypeString = "PHONE_NETWORK_TYPE_GPRS" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_EDGE)
		 	 strTypeString = "PHONE_NETWORK_TYPE_EDGE" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_UMTS)
			 strTypeString = "PHONE_NETWORK_TYPE_UMTS" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_CDMA)
			 strTypeString = "PHONE_NETWORK_TYPE_CDMA" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_EVDO_0)
			 strTypeString = "PHONE_NETWORK_TYPE_EVDO_0" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_EVDO_A)
			 strTypeString = "PHONE_NETWORK_TYPE_EVDO_A" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_1xRTT)
			 strTypeString = "PHONE_NETWORK_TYPE_1xRTT" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_HSDPA)
			 strTypeString = "PHONE_NETWORK_TYPE_HSDPA" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_HSUPA)
			 strTypeString = "PHONE_NETWORK_TYPE_HSUPA" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_HSPA)
			 strTypeString = "PHONE_NETWORK_TYPE_HSPA" ;
		 else if ( networktype == TelephonyManager.NETWORK_TYPE_EVDO_B)
			 strTypeString = "PHONE_NETWORK_TYPE_EVDO_B" ;
		 else
			 strTypeString =  "PHONE_NETWORK_TYPE_UNKNOWN(" + networktype + ")" ;
		 
		 return strTypeString;
	}
}
