/*
 * Stand-in for the mobile ads SDK's MobileAds, which is not served here: it only records that
 * the SDK was initialised with an app id.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {
    /**
     * Only logs in this stub; the SDK starts its ad services here.
     */
    public static void initialize(Context context, String applicationCode) {
        Log.i("MobileAds", "initialized (stand-in) for " + applicationCode);
    }
}
