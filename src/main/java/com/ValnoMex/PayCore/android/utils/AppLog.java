package com.ValnoMex.PayCore.android.utils;

import android.util.Log;

/**
 * Logs all messages under "LogiaPay SDK" with level (given)
 * */

public class AppLog {

	
	//	is logging forced?
	public static boolean FORCE_LOGGER = false;

	/**
	 * Logging happens when either this flag or FORCE_LOGGER is true; both false silences every
	 * call to log.
	 */
	public static boolean ENABLE_LOGGER = false;

	public enum LogType {DEBUG , ERROR , INFO , VERBOSE , WARNING};
	
	//	tag for app's logs
	public static final String APP_TAG = "LogiaPay SDK";
	
	/**
	 * Let a single tag be used for all logging throughout the application.
	 * 	Log with tag "LogiaPay SDK" at the given level (given)
	 * 
	 * @param logType one of the following: DEBUG , ERROR , INFO , VERBOSE , WARNING
	 * @param message the message to be logged
	 * */
    public static void log(LogType logType , String message){
    	
    	if ( !FORCE_LOGGER && !ENABLE_LOGGER ){
    		return;
    	}

    	// A null logType throws NullPointerException here, since switching on a null enum
    	// dereferences it, even when logging is enabled.
    	switch (logType){    		
    		case DEBUG:
    			Log.d(APP_TAG, message);
    			break;
    		case ERROR:
    			Log.e(APP_TAG, message);
    			break;
    		case INFO:
    			Log.i(APP_TAG, message);
    			break;
    		case VERBOSE:
    			Log.v(APP_TAG, message);
    			break;
    		case WARNING:
    			Log.w(APP_TAG, message);
    			break;
    	}
    }
    
}
