/*
 * Holds library-wide static state: the account id, a device hash, per-provider test device ids and
 * a debug reload flag. init must run first. It computes the device hash, stores the account id,
 * and starts analytics, the advertising id, ad events and remote prefs. The stored account id is
 * required later for event uploads to be posted. Every other member only reads or writes these
 * static fields.
 */
package com.cyleno;

import android.content.Context;
import android.util.Log;

import com.cyleno.adevents.AdEvents;
import com.cyleno.common.android.Analytics;
import com.cyleno.common.android.AndroidUtil;
import com.cyleno.common.android.BuildType;
import com.cyleno.common.android.FileUtil;
import com.cyleno.common.android.RemotePrefsBase;
import com.cyleno.common.android.RemotePrefsFactory;
import com.cyleno.common.android.UserAdvertisingId;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CyleNo {
    
	private static String accountId;
    private static boolean isDebugReloadMediationInstructions = false ;
    private static Map<String, String[]> providerTestDevices = new HashMap<String, String[]>();
    private static String deviceHash;
    
    /**
     * The cyleNo account id must be provided for the mediation to
     * work 
     *
     * @param accountId
     */
    public static void init(Context context, String accountId) {
        // The account id doubles as the run-once guard: a second call is ignored, but a call with
        // a null id leaves the guard null, so the next call runs every step again.
        if (CyleNo.accountId == null) {
            setDeviceHash(context);
            if (BuildType.isInPiqDevelopmentMode()) {
                Log.w("piq", "**** Running in PIQ development mode *****");
            }
            
    		CyleNo.accountId = accountId;
    		
			Analytics.init(context);
			UserAdvertisingId.init(context);
			AdEvents.init(context);
			// Installs the remote prefs source with its fixed URL before the call below
			// initialises remote prefs, which is why these two steps keep this order.
			RemotePrefsFactory.setRemotePrefs(new RemotePrefsBase() {
                
                @Override
                public String getRemotePrefsUrl() {
                    return "https://remote-prefs.example/remote_prefs";
                }
            });
			RemotePrefsFactory.get().init(context);
        }
    }
    
    public static String getAccountId() {
    	return accountId;
    }
    
    
    /**
     * Enable/disable printing logs for debugging purposes. Useful for developers
     * to understand they're using the library properly.
     * 
     * @param isDebugLogEnabled
     */
    public static void setDebugLogEnabled(boolean isDebugLogEnabled) {
        com.cyleno.common.android.Log.setIsLoggingEnabled(isDebugLogEnabled);
    }
    
    
    /**
     * When enabled, the mediation instructions are reloaded from the
     * servers for debugging purposes.
     * 
     * @param isDebugReloadMediationInstructionsEnabled 
     */
    public static void setDebugReloadMediationInstructions (boolean isDebugReloadMediationInstructionsEnabled) {
        isDebugReloadMediationInstructions = isDebugReloadMediationInstructionsEnabled;
    }
    
    
    public static String getDeviceHash() {
    	return deviceHash;
    }
   
    public static boolean isDebugReloadMediationInstructions() {
        return isDebugReloadMediationInstructions;
    }
    
    public static void setProviderTestDevices(String provider, String[] deviceIds) {
    	// A later call for the same provider replaces its array; getProviderTestDevices returns
    	// null for a provider never set.
    	providerTestDevices.put(provider, deviceIds);
    }
    
    public static String[] getProviderTestDevices(String provider) {
    	return providerTestDevices.get(provider);
    }
    
    /**
     * Upper-cases with Locale.ENGLISH so the hash does not depend on the device locale; on either
     * caught failure the hash becomes "__UNKNOWN__" instead of staying null.
     */
    private static void setDeviceHash(Context context) {
        String androidId = AndroidUtil.getAndroidId(context);
        // upper-case md5 hash of the android id, with "=" removed
        try {
            deviceHash = FileUtil.getStringMd5Checksum(androidId).toUpperCase(Locale.ENGLISH).replaceAll("=", "").trim();
        }
        catch (NoSuchAlgorithmException | IOException e)
            {
                com.cyleno.common.android.Log.w("Can't get device hash:", e);
                deviceHash = "__UNKNOWN__";
            }
        com.cyleno.common.android.Log.d("PIQ Debugging Device hash: " + deviceHash);
    }
}
