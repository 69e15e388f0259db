/*
 * Single-method callback that passes a location fix together with a wake lock, a Wi-Fi lock and a
 * screen-locked flag.
 */
package com.cybelio.android;

import android.net.wifi.WifiManager;
import android.os.PowerManager;

public interface LocationUpdate {
    void onLocationUpdate(android.location.Location location, PowerManager.WakeLock wakeLock, WifiManager.WifiLock wifiLock, boolean screenLocked);
}
