package com.cyleno;

import android.content.Context;

public class Configuration {
	private static Configuration instance;
	
	private Configuration() {
		// hide constructor
	}
	
	
	public String getEventsEndpoint(Context context){
		return getBaseServer(context) + "/events/upload";
	}

	public String getMediationInstructionsEndpointBase(Context context){
		return getBaseServer(context);
	}
	
	public static Configuration getInstance() {
		if (instance == null) {
			instance = new Configuration();
		}
		
		return instance;
	}
	
	/**
	 * The base is read again on each call, so a changed remote pref applies to the next URL built.
	 */
	private String getBaseServer(Context context) {		
		Prefs prefs = Prefs.getInstance(context);
		return prefs.getRemotePrefsMediationInstructionsBaseServer();
	}
}
