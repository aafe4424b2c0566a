/*
 * Persists the app's settings and connection details in an injected SharedPreferences, one key per
 * setting. Each setter writes through apply(), so the disk write happens in the background, but
 * later getters on the same preferences see the new value at once. Most getters return null when
 * nothing is stored. The SSID and Wi-Fi password getters fall back to fixed defaults, and
 * auto-connect falls back to false.
 */
package com.ixvilin.movita.servis.manager;

import android.content.SharedPreferences;

import org.mivaro.and.essentials.annotations.Manager;
import org.mivaro.and.essentials.annotations.Use;

@Manager
public class SPManager {
    private static final String PLAKA_K = "plaka";
    public static final String PASSWORD_K = "password_key";
    public static final String AUTO_CONNECT_K = "auto_connect_key";
    public static final String IP_K = "ip";
    public static final String SSID_K = "ssid_key";
    public static final String WIFIPASS_K = "wifipass_key";
    private static final String SERIAL_K = "serial";
    private static final String APPDATA_K = "app_data_key";
    private static final String SCHEMA_K = "schema_key";
    /**
     * Every method dereferences this, so it must be injected before any getter or setter runs.
     */
    @Use
    private SharedPreferences preferences;

    public String getPlaka() {
        return preferences.getString(PLAKA_K, null);
    }

    public void setPlaka(String plaka) {
        preferences.edit().putString(PLAKA_K, plaka).apply();
    }

    public String getSerial() {
        return preferences.getString(SERIAL_K, null);
    }

    public void setSerial(String serial) {
        preferences.edit().putString(SERIAL_K, serial).apply();
    }

    public String getPassword() {
        return preferences.getString(PASSWORD_K, null);
    }

    public void setPassword(String password) {
        preferences.edit().putString(PASSWORD_K, password).apply();
    }

    public String getIP() {
        return preferences.getString(IP_K, null);
    }

    public void setIP(String ip) {
        preferences.edit().putString(IP_K, ip).apply();
    }


    /**
     * Reads the old value before overwriting it, so it can report whether the stored value
     * changed: "a" then "a" gives false, null then "a" gives true, "a" then null gives true, and
     * null then null gives false.
     */
    public boolean setAppData(String appdata) {
        String previous = getAppData();
        preferences.edit().putString(APPDATA_K, appdata).apply();
        if (appdata != null) {
            return !appdata.equals(previous);
        }
        // Reached only for a null new value, which counts as a change just when something was
        // stored before.
        return previous != null;
    }

    public String getAppData() {
        return preferences.getString(APPDATA_K, null);
    }

    public String getSchema() {
        return preferences.getString(SCHEMA_K, null);
    }

    public void setSchema(String schema) {
        preferences.edit().putString(SCHEMA_K, schema).apply();
    }

    public String getSsid() {
        return preferences.getString(SSID_K, "movita");
    }

    public void setSsid(String ssid) {
        preferences.edit().putString(SSID_K, ssid).apply();
    }

    public String getWifiPass() {
        return preferences.getString(WIFIPASS_K, "YOUR_WIFI_PASSWORD");
    }

    /**
     * A non-empty password also switches auto-connect on. Null or "" is stored, but the flag is
     * left as it was.
     */
    public void setWifiPass(String pass) {
        preferences.edit().putString(WIFIPASS_K, pass).apply();
        if (pass != null && !pass.isEmpty()) setAutoConnect(true);
    }

    public boolean isAutoConnect() {
        return preferences.getBoolean(AUTO_CONNECT_K, false);
    }

    public void setAutoConnect(boolean val) {
        preferences.edit().putBoolean(AUTO_CONNECT_K, val).apply();
    }
}
