/*
 * Collects device, network, hardware, graphics and licensing facts for the game. Each getter reads
 * one source: Build fields, the connectivity service, files under /sys and /proc, renderer fields,
 * preferences or secure settings. Several getters fall back to an empty string, 0 or 1 when
 * reading fails. getClientData calls them all, nests the three-part result of getPiracyObject, and
 * returns one JSON object as text. @Keep stops code shrinkers from removing or renaming these
 * methods.
 */
package com.elravo.dragoneternityandroid.marketing;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.Keep;

import com.elravo.dragoneternityandroid.DLog;
import com.elravo.dragoneternityandroid.DrakoActivity;
import com.elravo.dragoneternityandroid.DrakoPlatforms;
import com.elravo.dragoneternityandroid.util.GILicenseChecker;

import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONException;
import org.json.JSONObject;

public class MarketingRoutines
{
    /**
     * Returns name of the model as defined by the manufacturer
     */
    @Keep
    public static String getDeviceModel()                                                       { return(android.os.Build.MODEL); }

    /**
     * Returns connection type
     * For example: "WIFI"
     */
    @Keep
    public static String getConnectionType() {
        String result;

        try {
            // Requires DrakoActivity.getContext() to return a context; any exception here,
            // including one from a null context, is caught and reported as an empty string.
            final ConnectivityManager connectivityManager = (ConnectivityManager)DrakoActivity.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkInfo currentNetwork = connectivityManager.getActiveNetworkInfo();
            // No active network, or one that exists but is not connected, gives an empty string;
            // otherwise the network's type name is returned, such as WIFI.
            result = currentNetwork == null || !currentNetwork.isConnected() ? "" : currentNetwork.getTypeName();
        }catch(final Exception e)                                                               {
            result = "";

            e.printStackTrace();
        }

        return(result);
    }

    /**
     * For example: "Android OS 4.0.3 \/ API-15"
     */
    @Keep
    public static String getOperatingSystem()                                                   { return("Android OS " + android.os.Build.VERSION.RELEASE + " \\/ API-" + android.os.Build.VERSION.SDK_INT); }

    /**
     * Returns the number of available cores
     */
    @Keep
    public static int getNumCores()                                                             {
        // Accepts only names that are cpu followed by digits, so cpu0 through cpu7 count but
        // cpufreq and cpuidle do not.
        class CpuFilter implements FileFilter                                                   {
            @Override
            public boolean accept(File pathname)                                                {
                if(Pattern.matches("cpu[0-9]+", pathname.getName()))
                   return( true );

                return false;
            }
        }

        int result;

        try {
            // listFiles returns null when the directory cannot be listed; the resulting
            // NullPointerException is caught, so the count falls back to 1.
            result = new File("/sys/devices/system/cpu/").listFiles(new CpuFilter()).length;
        }catch (Exception e)                                                                    {
            result = 1;

            e.printStackTrace();
        }

        return(result);
    }

    @Keep
    public static long getSystemMemorySize()                                                    {
        long result;

        try {
            // Only the first line of /proc/meminfo is read, which on Linux is the MemTotal line
            // given in kB.
            final RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            final String           load   = reader.readLine();

            DLog.d("MarketingRoutines::getSystemMemorySize -> load: " + load);

            // Get the Number value from the string
            final Pattern p = Pattern.compile("(\\d+)");
            final Matcher m = p.matcher(load);
            String totalMemorySize = "";

            // Keeps the last run of digits found; for "MemTotal: 3915404 kB" that is 3915404.
            while(m.find())
                totalMemorySize = m.group(1);

            reader.close();

            // If no digits were found, the empty string makes parseLong throw, and the catch sets
            // 0.
            result = Long.parseLong(totalMemorySize);
        }catch(final Exception e)                                                               {
            result= 0L;

            e.printStackTrace();
        }

        // Converts kB to MB by integer division: 3915404 / 1024 = 3823, while the 0 fallback stays
        // 0.
        return(result / 1024L);
    }

    /**
     * Returns info about device's processor as String
     */
    @Keep
    public static String getProcessorType() {
        String result = "";

        try {
            Scanner cpuInfo = new Scanner(new File("/proc/cpuinfo"));
            String cpuInfoLines;
            try {
                // The \Z delimiter makes next() return the whole file as a single token.
                cpuInfoLines = cpuInfo.useDelimiter("\\Z").next();
            } finally {
                cpuInfo.close();
            }

            if(cpuInfoLines != null) {
               String modelName;
               String features;

               // Get model name from "/proc/cpuinfo"
               String regEx = "(?mi)^model name\\s*:\\s*(\\S.*)$";
                                                                                                // Matches, case-insensitively and per line, a line
                                                                                                // starting with model name and captures from the
                                                                                                // first non-space after the colon to the end of the
                                                                                                // line. A trailing space is appended so the name
                                                                                                // stays apart from the features.
                                                                                                Matcher matcher = Pattern.compile(regEx).matcher(cpuInfoLines);

                                                                                                if(matcher.find())
                                                                                                modelName = matcher.group(1) + " ";
                                                                                                else
                                                                                                modelName = "";

               // Get CPU features from "/proc/cpuinfo"
               regEx = "(?mi)^Features\\s*:\\s*(\\S.*)$";
               // Features lines are matched the same way, and only the first match is used.
               matcher = Pattern.compile(regEx).matcher(cpuInfoLines);

               if(matcher.find())
               features = matcher.group(1);
               else
               features = "";

               // Either part may be empty: with neither found the result is an empty string, and
               // with only a model name it ends in a space.
               result = modelName + features;
            }
        }catch(final Exception e)                                                               {
           // A read or regex failure leaves result at its empty-string start value.
           e.printStackTrace();
        }

        return(result);
    }

    /**
     * These three getters return static Cocos2dxRenderer fields as they stand at call time.
     */
    @Keep
    public static String getGraphicsDeviceName()                                                { return(Cocos2dxRenderer.m_glRenderer); }

    @Keep
    public static String getGraphicsDeviceVersion()                                             { return(Cocos2dxRenderer.m_glVersion); }

    @Keep
    public static String getGraphicsExtensions()                                                { return( Cocos2dxRenderer.m_glExtensions); }

    /**
     * Maps the boolean from DrakoActivity.verifySigningCertificate to "ok" or "fail".
     */
    @Keep
    public static String getSigningCertificateStatus()                                          { return(DrakoActivity.verifySigningCertificate() ? "ok" : "fail"); }

    //// {{ Piracy checks
    @Keep
    public static String getLicensingStatus()                                                   {
        final String result;

        // Turns each GILicenseChecker status into a camelCase word; the default branch yields an
        // empty string and is reached only by a status outside the four listed.
        switch(GILicenseChecker.mCheckStatus)                                                   {
            case NOT_CHECKED:
                result = "notChecked";

                break;
            case IN_PROGRESS:
                result = "inProgress";

                break;
            case OK:
                result = "ok";

                break;
            case FAIL:
                result = "fail";

                break;
            default:
                result = "";

                break;
        }

        return(result);
    }

    @Keep
    public static String getInstallerIdStatus()                                                 { return(DrakoActivity.verifyInstallerId() ? "ok" : "fail"); }
    //// }}

    //// {{ Used in 'getClientData'
    @Keep
    public static String getPiracy()                                                            {
        // Serializes the same three-field object that getClientData embeds, for example
        // {"licensing":"ok","installerId":"ok","signingCertificate":"fail"}.
        return(getPiracyObject().toString());
    }

    @Keep
    public static JSONObject getPiracyObject()                                                  {
        final JSONObject result = new JSONObject();

        // If a put throws, the fields added before it stay in the returned object.
        try {
             result.put("licensing",          getLicensingStatus());
             result.put("installerId",        getInstallerIdStatus());
             result.put("signingCertificate", getSigningCertificateStatus());
        }catch(final JSONException e)                                                           {
            e.printStackTrace();
        }

        return(result);
    }
    //// }}

    @Keep
    public static String getClientData() {
        final JSONObject result = new JSONObject();

        // Fields are put in a fixed order. If any put throws JSONException, the later fields are
        // skipped but the earlier ones remain, and the partial object is still logged and
        // returned.
        try {
            result.put("deviceModel",            getDeviceModel());
            result.put("connectionType",         getConnectionType());
            result.put("operatingSystem",        getOperatingSystem());
            // processorCount and systemMemorySize are stored as JSON numbers, and piracy further
            // down is a nested object rather than a string.
            result.put("processorCount",         getNumCores());
            result.put("processorType",          getProcessorType());
            result.put("systemMemorySize",       getSystemMemorySize());
            result.put("googleAdvertisingId",    DrakoPlatforms.getGoogleAdvertisingId());
            result.put("googleAndroidId",        getGoogleAndroidId());
            // The shown AppsflyerRoutines always returns an empty string here.
            result.put("appsflyerDeviceId",      AppsflyerRoutines.getDeviceUID());
            result.put("installReferrer",        getInstallReferrer());
            result.put("version",                Cocos2dxActivity.getVersion());
            result.put("piracy",                 getPiracyObject());
            result.put("graphicsDeviceName",     getGraphicsDeviceName());
            result.put("graphicsDeviceVersion",  getGraphicsDeviceVersion());
            result.put("graphicsExtensions",     getGraphicsExtensions());
        }catch(final JSONException e)                                                           { e.printStackTrace(); }

        DLog.d("MarketingRoutines::getClientData -> return: " + result);

        return(result.toString());
    }

    /**
     * Reads the InstallReferrer entry from the activity's private preferences, which
     * getPreferences scopes to that activity, and returns an empty string when the entry was never
     * stored.
     */
    @Keep
    public static String getInstallReferrer()                                                   { return(DrakoActivity.getContext().getPreferences(Context.MODE_PRIVATE).getString("InstallReferrer", "")); }

    /**
     * Reads Settings.Secure.ANDROID_ID through the activity's content resolver.
     */
    @Keep
    public static String getGoogleAndroidId()                                                   { return(Settings.Secure.getString(DrakoActivity.getContext().getContentResolver(), Settings.Secure.ANDROID_ID)); }
}
