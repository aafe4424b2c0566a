/*
 * Application class of the app. Its one helper joins a WPA-PSK Wi-Fi network: it adds a
 * configuration for the network, drops the current link, enables only the new network and then
 * reconnects.
 */
package com.ixvilin.movita.servis;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.mivaro.and.essentials.BaseApplication;

public class App extends BaseApplication {

    /**
     * Adds the device's WPA network and switches to it.
     */
    public static void connectToNetworkWPA(App app, String ssid, String pass) {
        WifiManager wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration conf = new WifiConfiguration();
        // The platform expects the SSID and the key in double quotes, so ssid cam1 is stored as
        // "cam1".
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = "\"" + pass + "\"";
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        int networkId = wifiManager.addNetwork(conf);
        Log.v("App", "Connecting to " + ssid + ": " + networkId);
        wifiManager.disconnect();
        // Passing true also disables the other saved networks, so the reconnect that follows goes
        // to this one.
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }
}
