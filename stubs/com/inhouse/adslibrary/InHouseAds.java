// Stand-in for the in-house ads library: it loads no ad and shows nothing.
package com.inhouse.adslibrary;

import android.content.Context;

public class InHouseAds {
    public InHouseAds(Context context, String packageName, String developerName) {
    }

    public static boolean isAdLoaded() {
        return false;
    }

    public static void showAd(Context context, String packageName, String developerName) {
    }
}
