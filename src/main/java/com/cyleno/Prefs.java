/*
 * Keeps the country code and last app launch time in memory and persists them to a private
 * SharedPreferences file, through one lazily created instance. The constructor loads both on a
 * background thread. That load, the setters, the getters and save all lock on the instance. The
 * mediation base server is not stored here; it is read from remote prefs with a built-in default.
 */
package com.cyleno;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyleno.common.android.DebugSettings;
import com.cyleno.common.android.RemotePrefsFactory;
import com.cyleno.common.android.ThreadUtil;

/**
 * Shared prefs for the media instruction module.
 * 
 */
public class Prefs {
	private static final String SHARED_PREFS_FILE_NAME = "piqPrefs";
	private static final String KEY_COUNTRY_CODE = "usercc";
	private static final String KEY_LAST_APP_LAUNCH_TIME = "lalt";
	
	private static final String REMOTE_PREF_MEDIATION_INSTRUCTIONS_BASE_SERVER = "mediation_instuctions_base_server";
	
	private static Prefs instance; 
	private Context applicationContext;
	private String countryCode;
	private long lastAppLaunchtime;
	
	/**
	 * Fields are filled on a background thread, so getters called right after construction may
	 * still return null or 0; a value set before then is kept.
	 */
	private Prefs(final Context applicationContext) {
		this.applicationContext = applicationContext;
		
		Thread loadPrefsThread = new Thread(){
			@Override
			public void run() {
				ThreadUtil.setBackgroudPriorityToCurrentThread();
				
				SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_FILE_NAME,
						Context.MODE_PRIVATE);
				
				synchronized (Prefs.this) {
					// Fills only fields that are still unset, so a value set before the load
					// finishes wins over the stored one.
					if (countryCode == null)
						countryCode = prefs.getString(KEY_COUNTRY_CODE, null /* default value */);
					// A missing launch time defaults to the moment of loading, so a first run
					// counts as launched then.
					if (lastAppLaunchtime == 0)
						lastAppLaunchtime = prefs.getLong(KEY_LAST_APP_LAUNCH_TIME, System.currentTimeMillis() /* default value */);
				}
			}
		};
		loadPrefsThread.start();
	}
	
	public static Prefs getInstance(Context context) {
		if (instance == null) {
			// use the application context as we're doing this lazy
			instance = new Prefs(context.getApplicationContext());
		}
		
		return instance;
	}
	
	public synchronized void save() {
		SharedPreferences prefs = applicationContext.getSharedPreferences(SHARED_PREFS_FILE_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_COUNTRY_CODE, countryCode);
		editor.putLong(KEY_LAST_APP_LAUNCH_TIME, lastAppLaunchtime);
		// apply commits to disk asynchronously and does not report failure.
		editor.apply();
	}

	public synchronized String getCountryCode() {
		return countryCode;
	}
	
	public synchronized void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
	
	public synchronized long getLastAppLaunchTime() {
		return lastAppLaunchtime;
	}
	
	public synchronized void setLastAppLaunchTime(long lastAppLaunchtime){
		this.lastAppLaunchtime =lastAppLaunchtime;
	}
    
    public String getRemotePrefsMediationInstructionsBaseServer() {
        // A remote pref value wins when present; otherwise the default depends on the
        // development-server debug setting.
        String defaultUrl = DebugSettings.isUseDevelopmentPiqServer() ? "http://dev-server.example:8888" : "https://ads-server.example";
        return RemotePrefsFactory.get().getString(REMOTE_PREF_MEDIATION_INSTRUCTIONS_BASE_SERVER, defaultUrl);
    }
}
