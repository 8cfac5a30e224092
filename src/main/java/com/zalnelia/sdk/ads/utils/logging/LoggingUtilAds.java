/*
 * Routes SDK log messages to Android logcat under one tag. Static one-letter helpers and instance
 * methods all funnel into the private Log method. Warn, error and info messages are written on
 * every call. Debug, assert and verbose messages are written only when the InternalZalneliaAds
 * singleton has no settings or its settings have debug mode on; this is checked on each call.
 * getLog separately reads back the current logcat buffer.
 */
package com.zalnelia.sdk.ads.utils.logging;

import android.util.Log;

import com.zalnelia.sdk.ads.internal.InternalZalneliaAds;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class to be used to log on the Zalnelia SDK Ads
 */
public class LoggingUtilAds {

    /**
     * Public and non-final, so any caller can change the tag used by every later log call.
     */
    public static String TAG="ZalneliaAds";


    /**
     * log levels enumeration
     */
    private enum enumLogLevel
    {
        DEBUG, ASSERT,ERROR, WARN, INFO, VERBOSE
    }


    /**
     * Runs "logcat -d" to dump the buffer and appends each line with no separator between them. It
     * returns null if the process can't be started or read.
     */
    public static String getLog(){
        try{
            Process process = Runtime.getRuntime().exec("logcat -d");
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder log=new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                log.append(line);
            }
            return log.toString();
        }
        catch(IOException e){
            e.printStackTrace();
            return null;
        }
    }


    /**
     * logs in the debug level
     */

    public static void d(String message){
        Log(message,enumLogLevel.DEBUG);
    }

    /**
     * public method that redirects to debug level
     */

    public void debug(String message){
        Log(message,enumLogLevel.DEBUG);
    }


    /**
     * public method that redirects to warning level
     */

    public void warning(String message){
        Log(message,enumLogLevel.WARN);
    }

    public static void a(String message){
        Log(message,enumLogLevel.ASSERT);
    }

    public static void e(String message){
        Log(message,enumLogLevel.ERROR);
    }

    /**
     * public method that redirects to error level
     */
    public void error(String message){
        Log(message,enumLogLevel.ERROR);
    }

    /**
     * public method that redirects to info level
     */

    public void info(String message){
        Log(message,enumLogLevel.INFO);
    }

    public static void w(String message){
        Log(message,enumLogLevel.WARN);
    }

    public static void i(String message){
        Log(message,enumLogLevel.INFO);
    }

    public static void v(String message){
        Log(message,enumLogLevel.VERBOSE);
    }

    private static void Log(String message, enumLogLevel logLevel){

        // These three levels are emitted before the debug-mode gate below, so they appear whatever
        // the settings say.
        if(logLevel == enumLogLevel.WARN)
        {
            Log.w(TAG, message);
        }
        else if(logLevel == enumLogLevel.ERROR)
        {
            Log.e(TAG, message);
        }
        else if(logLevel == enumLogLevel.INFO)
        {
            Log.i(TAG, message);
        }

        // Missing settings count as debug on: the method returns early only when settings exist
        // and debug mode is off.
        if(InternalZalneliaAds.getInstance().getSettings() != null && !InternalZalneliaAds.getInstance().getSettings().isDebugModeEnabled())
            return;

        if(logLevel == enumLogLevel.DEBUG)
        {
            Log.d(TAG, message);
        }
        else if(logLevel == enumLogLevel.ASSERT)
        {
            // Assert messages are written at verbose priority.
            Log.v(TAG, message);
        }
        else if(logLevel == enumLogLevel.VERBOSE)
        {
            Log.v(TAG, message);
        }
    }
}
