/*
 * Checks that NetworkStats follows wifi broadcasts and network callbacks under Robolectric. The
 * state and RSSI come from broadcasts, and the signal strength comes from the
 * ConnectivityManager's registered network callbacks.
 */
package com.landaRen.DeviceInfo

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import backend.BackEnd
import console.Game
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetwork

@RunWith(RobolectricTestRunner::class)
class NetworkStatsTest {
    @Test
    fun wifiStateAndSignalFollowTheBroadcasts() {
        BackEnd.start()
        val activity = Game.start(false).activity()
        // Sticky, so a receiver registered after this broadcast still gets the enabled state.
        activity.sendStickyBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED))
        NetworkStats.getNetworkType()
        // Sent only after getNetworkType has been called.
        activity.sendBroadcast(Intent(WifiManager.RSSI_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NEW_RSSI, -75))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(WifiManager.WIFI_STATE_ENABLED, NetworkStats.getWifiState())
        assertEquals(-75, NetworkStats.getRssi())
        // The test expects -75 dBm to give 50 percent.
        assertEquals(50, NetworkStats.getRssiPercent())
        val wifi = NetworkCapabilities.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).setSignalStrength(-60).build()
        // Each registered network callback is told directly that a wifi network has a signal
        // strength of -60.
        shadowOf(activity.getSystemService(ConnectivityManager::class.java)).networkCallbacks.forEach { it.onCapabilitiesChanged(ShadowNetwork.newInstance(1), wifi) }
        assertEquals(-60, NetworkStats.getSignal())
        // The test expects -60 to give 80 percent.
        assertEquals(80, NetworkStats.getSignalPercent())
        activity.sendBroadcast(Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED))
        shadowOf(Looper.getMainLooper()).idle()
        // Once wifi is disabled, the RSSI is expected back at 0.
        assertEquals(0, NetworkStats.getRssi())
        // These traffic calls have no assertions; they must only not throw.
        NetworkStats.updateTrafficRates(16)
        NetworkStats.getTotalRxRate()
    }
}
