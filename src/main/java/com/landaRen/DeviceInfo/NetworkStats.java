/*
 * Tracks network connection, Wi-Fi signal, IP address and byte-transfer rates in static fields
 * that every caller shares. initialize fetches the Wi-Fi and connectivity services. It then
 * registers a receiver for Wi-Fi state and RSSI broadcasts and a network callback that sets the
 * connection flag, transport type, signal strength and address. Each public getter first calls
 * ensureInitialized, which retries initialize with Device.getContext() until a ConnectivityManager
 * is held. Rates change only inside updateTrafficRates, which a caller must run periodically,
 * while the rate getters just return the last result and ask for a new sample.
 */
package com.landaRen.DeviceInfo;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TrafficStats;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

class NetworkStats {
    private static WifiManager wifiManager;
    private static ConnectivityManager connectivityManager;

    /**
     * Last Wi-Fi RSSI from the sticky broadcast or RSSI_CHANGED_ACTION, forced to 0 whenever the
     * Wi-Fi state is not enabled.
     */
    private static int rssi;
    /**
     * Set true by onNetworkConnected and cleared by resetState.
     */
    private static Boolean connected = false;
    private static int signalStrength = 0;
    /**
     * Transport code from getTransportType (0 unknown, 1 mobile, 2 Wi-Fi, 3 Bluetooth, 4 Ethernet,
     * 5 VPN); refreshAddress and getIpAddress branch on it.
     */
    private static int networkType = 0;
    private static int wifiState;
    private static String wifiIp;
    private static String localIp;

    /**
     * Set by any rate getter and cleared by updateTrafficRates, so counters are sampled only while
     * someone reads rates.
     */
    private static Boolean rateUpdatePending = false;
    /**
     * Grows on every updateTrafficRates call until a sample is taken, so after a long gap with no
     * rate reads the next rate averages over the whole gap.
     */
    private static int elapsedMs = 0;
    /**
     * Counters from the previous sample; while one is 0 its rate is not computed, so the first
     * sample only sets the baseline.
     */
    private static long lastTotalRxBytes = 0;
    private static long lastTotalTxBytes = 0;
    private static long lastMobileRxBytes = 0;
    private static long lastMobileTxBytes = 0;
    private static long lastUidRxBytes = 0;
    private static long lastUidTxBytes = 0;
    /**
     * Bytes per second, rounded down by integer division; each keeps its old value until a sample
     * with a positive baseline replaces it.
     */
    private static long totalRxRate = 0;
    private static long totalTxRate = 0;
    private static long mobileRxRate = 0;
    private static long mobileTxRate = 0;
    private static long uidRxRate = 0;
    private static long uidTxRate = 0;

    private static void resetAddresses() {
        wifiIp = null;
        localIp = null;
    }

    /**
     * Clears both addresses, then loads only the one for the current transport; for any other type
     * both stay null.
     */
    private static void refreshAddress() {
        resetAddresses();
        switch (networkType) {
            case 1: // Mobile
                loadLocalIp();
                break;
            case 2: // WIFI
                loadWifiIp();
                break;
        }
    }

    /**
     * The break leaves only the inner loop, so each later interface with a non-loopback,
     * non-link-local address overwrites localIp. The result is the first such address, IPv4 or
     * IPv6, of the last interface that has one. If an exception is thrown, localIp keeps whatever
     * had been found before it.
     */
    private static void loadLocalIp() {
        localIp = null;
        try {
            Enumeration<NetworkInterface> interfaceEnumeration = NetworkInterface.getNetworkInterfaces();
            while (interfaceEnumeration.hasMoreElements()) {
                Enumeration<InetAddress> enumIpAddr = interfaceEnumeration.nextElement().getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                        localIp = inetAddress.getHostAddress();
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * If the read throws, wifiIp stays null, because refreshAddress cleared it first.
     */
    private static void loadWifiIp() {
        if ((wifiManager != null) && wifiManager.isWifiEnabled()) {
            try {
                int wifiIpInt = wifiManager.getConnectionInfo().getIpAddress();
                wifiIp = formatIp(wifiIpInt);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            wifiIp = null;
        }
    }

    /**
     * Any state other than enabled, including enabling or unknown, zeroes rssi, so getRssiPercent
     * reports 0.
     */
    private static void resetRssiIfNotWifi() {
        if (wifiState != WifiManager.WIFI_STATE_ENABLED) rssi = 0;
    }

    private static void resetState() {
        connected = false;
        signalStrength = 0;
        networkType = 0;
        resetAddresses();
    }

    /**
     * Before initialization this does nothing. Otherwise it adds ms to elapsedMs, and only when a
     * rate getter has run since the last sample it reads all six counters. Example: received bytes
     * go from 5,000,000 to 5,250,000 with elapsedMs at 500, giving 250,000 * 1000 / 500 = 500,000
     * bytes per second.
     */
    public static void updateTrafficRates(int ms) {
        if (connectivityManager == null) {
            return;
        }
        elapsedMs += ms;
        if (!rateUpdatePending) {
            return;
        }
        long totalRxBytes = getTotalRxBytes();
        long totalTxBytes = getTotalTxBytes();
        long mobileRxBytes = getMobileRxBytes();
        long mobileTxBytes = getMobileTxBytes();
        long uidRxBytes = getUidRxBytes();
        long uidTxBytes = getUidTxBytes();
        // TrafficStats returns UNSUPPORTED (-1) where a counter is unavailable, so a baseline that
        // is not positive skips the rate and leaves the old value.
        if (lastTotalRxBytes > 0) {
            totalRxRate = (totalRxBytes - lastTotalRxBytes) * 1000 / elapsedMs;
        }
        if (lastTotalTxBytes > 0) {
            totalTxRate = (totalTxBytes - lastTotalTxBytes) * 1000 / elapsedMs;
        }
        if (lastMobileRxBytes > 0) {
            mobileRxRate = (mobileRxBytes - lastMobileRxBytes) * 1000 / elapsedMs;
        }
        if (lastMobileTxBytes > 0) {
            mobileTxRate = (mobileTxBytes - lastMobileTxBytes) * 1000 / elapsedMs;
        }
        if (lastUidRxBytes > 0) {
            uidRxRate = (uidRxBytes - lastUidRxBytes) * 1000 / elapsedMs;
        }
        if (lastUidTxBytes > 0) {
            uidTxRate = (uidTxBytes - lastUidTxBytes) * 1000 / elapsedMs;
        }
        // Baselines are stored even when no rate was computed, and elapsedMs restarts so the next
        // interval starts at this sample.
        lastTotalRxBytes = totalRxBytes;
        lastTotalTxBytes = totalTxBytes;
        lastMobileRxBytes = mobileRxBytes;
        lastMobileTxBytes = mobileTxBytes;
        lastUidRxBytes = uidRxBytes;
        lastUidTxBytes = uidTxBytes;
        rateUpdatePending = false;
        elapsedMs = 0;
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static void initialize(Context context) {
        // A null context returns before anything is assigned, so ensureInitialized tries again on
        // the next getter. connectivityManager is assigned before the receiver and callback are
        // set up, so an exception after that point is only printed and initialization is not
        // attempted again.
        if (connectivityManager != null) {
            //already initialized
            return;
        }
        if (context == null) {
            return;
        }
        try{
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            IntentFilter filter = new IntentFilter();
            filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
            filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
            // registerReceiver returns the last sticky Wi-Fi state broadcast, which seeds
            // wifiState and rssi before any new broadcast arrives; a missing RSSI extra falls back
            // to 4.
            Intent wifiIntent = context.registerReceiver(new WifiStateReceiver(), filter);
            wifiState = wifiIntent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            rssi = wifiIntent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 4);
            onWifiStateChanged();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && connectivityManager != null) {
                // These callbacks are the only writers of connected, networkType and
                // signalStrength.
                connectivityManager.requestNetwork(new NetworkRequest.Builder().build(), new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        super.onAvailable(network);
                        // A null capabilities object makes getTransportType return 0.
                        onNetworkConnected(connectivityManager.getNetworkCapabilities(network));
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        // Only type and signal change here; addresses are reloaded only when a
                        // network becomes available.
                        updateNetworkType(networkCapabilities);
                        // In the same dBm units as rssi; a network that gives none counts as 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            int strength = networkCapabilities.getSignalStrength();
                            signalStrength = strength == NetworkCapabilities.SIGNAL_STRENGTH_UNSPECIFIED ? 0 : strength;
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        resetState();
                    }


                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public static boolean isWifiConnected(){
        ensureInitialized();
        return connected;
    }
    public static int getSignal() {
        ensureInitialized();
        return signalStrength;
    }

    /**
     * Converts signalStrength, not rssi, on the same scale as getRssiPercent.
     */
    public static int getSignalPercent() {
        ensureInitialized();
        return rssiToPercent(signalStrength);
    }

    /**
     * A state broadcast rechecks rssi against the new state, and a new RSSI reading is zeroed at
     * once if Wi-Fi is not enabled.
     */
    public static class WifiStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                switch (intent.getAction()) {
                    case WifiManager.WIFI_STATE_CHANGED_ACTION:
                        wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                        onWifiStateChanged();
                        break;
                    case WifiManager.RSSI_CHANGED_ACTION:
                        rssi = intent.getIntExtra(WifiManager.EXTRA_NEW_RSSI, 4);
                        resetRssiIfNotWifi();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static int getTransportType(NetworkCapabilities networkCapabilities) {
        // Checks run in a fixed order and the first match wins, so a network with both cellular
        // and VPN transports reports 1, not 5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && networkCapabilities != null) {
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))
                return 1; // Mobile
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
                return 2; // WIFI
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))
                return 4; // Ethernet
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                return 5; // VPN
            if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH))
                return 3; // Bluetooth
        }

        return 0; // Unknown
    }
    public static int getNetworkType() {
        ensureInitialized();
        return networkType;
    }
    /**
     * The lowest byte becomes the first octet, so 0x0101A8C0 prints as 192.168.1.1.
     */
    private static String formatIp(int i) {
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + ((i >> 24) & 0xFF);
    }

    private static void onNetworkConnected(NetworkCapabilities networkCapabilities) {
        connected = true;
        updateNetworkType(networkCapabilities);
        refreshAddress();
    }

    public static int getWifiState() {
        ensureInitialized();
        return wifiState;
    }

    /**
     * Maps -100 to -50 dBm linearly onto 0 to 100, so -75 gives (-75 + 100) * 2 = 50. Values from
     * -50 to -1 give 100, and 0 or above (including the unset 0 and the fallback 4) or -100 and
     * below give 0.
     */
    private static int rssiToPercent(int signalStrength) {
        if (signalStrength >= 0) return 0;
        else if (signalStrength > -100) {
            if (signalStrength >= -50) return 100;
            else return (signalStrength + 100) * 2; // -100 - -50 => 0 - 100
        }
        return 0;
    }
    private static void onWifiStateChanged() {
        resetRssiIfNotWifi();
    }

    private static void updateNetworkType(NetworkCapabilities networkCapabilities) {
        networkType = (getTransportType(networkCapabilities));
    }

    public static int getRssi() {
        ensureInitialized();
        return rssi;
    }

    public static int getRssiPercent() {
        ensureInitialized();
        return rssiToPercent(rssi);
    }

    public static long getTotalRxBytes() {
        ensureInitialized();
        return TrafficStats.getTotalRxBytes();
    }

    public static long getTotalTxBytes() {
        ensureInitialized();
        return TrafficStats.getTotalTxBytes();
    }

    /**
     * Each rate getter returns the last sampled value and sets rateUpdatePending, so a fresh value
     * appears only after the next updateTrafficRates call.
     */
    public static long getTotalRxRate() {
        ensureInitialized();
        rateUpdatePending = true;
        return totalRxRate;
    }
    public static long getTotalTxRate() {
        ensureInitialized();
        rateUpdatePending = true;
        return totalTxRate;
    }

    public static long getMobileRxBytes() {
        ensureInitialized();
        return TrafficStats.getMobileRxBytes();
    }

    public static long getMobileTxBytes() {
        ensureInitialized();
        return TrafficStats.getMobileTxBytes();
    }

    public static long getMobileRxRate() {
        ensureInitialized();
        rateUpdatePending = true;
        return mobileRxRate;
    }

    public static long getMobileTxRate() {
        ensureInitialized();
        rateUpdatePending = true;
        return mobileTxRate;
    }

    /**
     * Counts only traffic attributed to this app's own uid.
     */
    public static long getUidRxBytes() {
        ensureInitialized();
        return TrafficStats.getUidRxBytes(android.os.Process.myUid());
    }

    public static long getUidTxBytes() {
        ensureInitialized();
        return TrafficStats.getUidTxBytes(android.os.Process.myUid());
    }

    public static long getUidRxRate() {
        ensureInitialized();
        rateUpdatePending = true;
        return uidRxRate;
    }

    public static long getUidTxRate() {
        ensureInitialized();
        rateUpdatePending = true;
        return uidTxRate;
    }
    /**
     * Ethernet, VPN, Bluetooth and unknown transports return null even if an address exists.
     */
    public static String getIpAddress() {
        ensureInitialized();
        switch (networkType) {
            case 1: // Mobile.
                return localIp;
            case 2: // WiFi.
                return wifiIp;
            default:
                return null;
        }
    }
    /**
     * If Device.getContext() gives null, every getter returns the field defaults and
     * initialization is retried on the next call.
     */
    private static void ensureInitialized() {
        if (connectivityManager == null) {
            initialize(Device.getContext());
        }
    }
}
