/*
 * AdMob ad unit IDs; the interstitial helper uses the interstitial one.
 */
package com.renravio.foodforlovewallpapers;

public class AdmobIDs {


    public static String admob_interstitial = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    public static String admob_banner = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

}
