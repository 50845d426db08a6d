package com.cyleno;

/**
 * Holds a set of ads wide settings and preferences
 * 
 */
public class AdsSettings {
    
	/**
	 * Null means setIsForKids has not been called yet, which is why this is a boxed Boolean rather
	 * than a primitive.
	 */
	private static Boolean isForKids;
	
	/**
	 * Defaults to true, so ads are allowed until setShowAds(false) is called.
	 */
	public static boolean mayShowAds = true;

	
	/**
	 * Sets whether the app is directed at children.
	 * 
	 * @param isAppForKids
	 */
	public static void setIsForKids(boolean isAppForKids) {
		isForKids = isAppForKids;
	}
	
	/**
     * Will return the set value, or else will return null (if set
     * was not called). 
     * 
     * @return
     */
    public static Boolean isForKids() {
        return isForKids;
    }
    
	/**
	 * If allowAds is false ads will not be shown
	 * 
	 * @param allowAds
	 */
	public static void setShowAds(boolean allowAds){
		mayShowAds = allowAds;
	}
	
	public static boolean isAdsEnabled(){
		return mayShowAds;
	}
}
