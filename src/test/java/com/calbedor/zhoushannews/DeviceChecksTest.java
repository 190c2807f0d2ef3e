/*
 * Checks Util's network and GPS tests against Robolectric's shadows of the system services. Each
 * step sets one device state and asserts both answers, so each check must hold for its own kind
 * only.
 */
package com.calbedor.zhoushannews;

import android.content.Context;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.calbedor.zhoushannews.utils.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Util's checks of the device's network and GPS, each of its own kind only. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChecksTest {

    /**
     * The application context, whose system services the shadows below change.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Makes a connected network of the given ConnectivityManager type the active one.
     */
    private void connectTo(int type) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void wifiAnd4gAreToldApartAndGpsIsTheGpsProvider() {
        // The telephony type stays LTE throughout, yet is4rd turns false on wifi, so it needs a
        // mobile active network as well as an LTE type.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        connectTo(ConnectivityManager.TYPE_MOBILE);
        assertFalse(Util.isWifiEnabled(app));
        assertTrue(Util.is4rd(app));
        connectTo(ConnectivityManager.TYPE_WIFI);
        assertTrue(Util.isWifiEnabled(app));
        assertFalse(Util.is4rd(app));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A passive provider that is on does not count: only the GPS provider's own state decides
        // isGpsEnabled.
        shadowOf(location).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, true);
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(Util.isGpsEnabled(app));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(Util.isGpsEnabled(app));
    }
}
