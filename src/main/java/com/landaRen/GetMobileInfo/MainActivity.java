/*
 * Activity extending TorviNorActivity that exposes device queries as public methods: Wi-Fi RSSI
 * and a 0 to 3 level, a 0 to 4 cellular level, free data space, a network-type label, the first
 * hardware address, the first DNS server and crash-dump setup. onCreate fetches the system
 * services and starts a telephony listener, and GetMobileStrengthLevel reads that listener's
 * latest level. The listener is detached in onPause and reattached in onResume, so the level is
 * frozen while the activity is paused.
 */
package com.landaRen.GetMobileInfo;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.landaren.torvinor.TorviNorActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class MainActivity extends TorviNorActivity {

    private ConnectivityManager netManager;
    private WifiManager wifiManager;
    private CrashManager crashManager;
    private MyPhoneStateListener listener;
    private TelephonyManager telManager;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // From Android P on, the window may draw into the display cutout along the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        netManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Building CrashManager loads the native library, so if it is missing onCreate fails here
        // with UnsatisfiedLinkError.
        crashManager = new CrashManager();
        listener = new MyPhoneStateListener();
        telManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
        System.out.print("acme : onCreate");


    }

    /**
     * Turns the GSM value (ASU 0 to 31, with 99 meaning unknown) into a level: 0 to 2 or 99 give
     * 0, 3 to 4 give 1, 5 to 7 give 2, 8 to 11 give 3, and 12 or more give 4. For example, 10
     * gives 3. signalLevel stays 0 until the first callback.
     */
    private class MyPhoneStateListener extends PhoneStateListener{
        public int signalLevel = 0;
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            int signalStrengths = signalStrength.getGsmSignalStrength();
            if(signalStrengths <= 2 || signalStrengths == 99) {
                signalLevel = 0;
            } else if(signalStrengths >= 12) {
                signalLevel = 4;
            } else if(signalStrengths >= 8) {
                signalLevel = 3;
            } else if(signalStrengths >= 5) {
                signalLevel = 2;
            } else {
                signalLevel = 1;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        telManager.listen(listener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
    }

    public int GetWifiStrength(){
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return wifiInfo.getRssi();
    }

    /**
     * Returns available bytes on the data partition in whole MiB, rounded down, so 3,221,225,472
     * bytes give 3072; any failure returns 1024 instead.
     */
    public long GetFreeDiskSpace() {
        try {
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            return stat.getAvailableBytes() / (1024 * 1024);
        }catch (Throwable e){
            System.out.print(e.getLocalizedMessage());
            return 1024;
        }

    }

    /**
     * Subtypes not listed, such as newer radio types, fall through to UNKNOWN.
     */
    private String GetNetworkClass(int enetworkType) {
        switch (enetworkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_GPRS:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4G";
            // Unknown
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            default:
                return "UNKNOWN";
        }
    }

    public boolean IsEmulator(){
        return false;
    }

    /**
     * Wi-Fi comes first: when the active network is available and Wi-Fi is connected or
     * connecting, the result is WIFI. Otherwise a connected or connecting mobile network gives its
     * generation label, and everything else gives NONE.
     */
    public String GetNetworkType() {
        NetworkInfo info = netManager.getActiveNetworkInfo();
        if((info!=null&&info.isAvailable())) {
            NetworkInfo.State wifi = netManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState(); // wifi
            if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) { //wifi网络
                return "WIFI";
            } else {
                NetworkInfo.State mobile = netManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState(); // mobile
                if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) { //手机网络
                    return GetNetworkClass(netManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype());
                }
            }
        }
        return "NONE";
    }

    /**
     * -70 and above give 3, -80 to -71 give 2, -100 to -81 give 1, and anything lower gives 0; for
     * example, -75 gives 2.
     */
    public int GetWifiStrengthLevel(){
        int rssi  = GetWifiStrength();
        if(rssi>=-70){
            return 3;
        }
        if(rssi<-70&&rssi>=-80){
            return 2;
        }
        if(rssi<-80&&rssi>=-100){
            return 1;
        }

        return 0;

    }

    public int GetMobileStrengthLevel(){
        return listener.signalLevel;
    }



    /**
     * Returns the hardware address of the first interface that reports one, as upper-case hex with
     * no separators, so bytes 02 00 00 00 00 00 become 020000000000. Returns an empty string when
     * no interface reports one or on any error.
     */
    public String GetMacAddress(){
        try{
            Enumeration<NetworkInterface> netInterfaces;
            netInterfaces = NetworkInterface.getNetworkInterfaces();
            while(netInterfaces.hasMoreElements())
            {
                NetworkInterface ni = netInterfaces.nextElement();
                byte[] mac = ni.getHardwareAddress();
                if(mac == null)
                    continue;
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    // %02X on a byte prints two hex digits even for negative values, so 0xAB gives
                    // AB.
                    builder.append(String.format("%02X", b));
                }
                return builder.toString();
            }
            return "";
        }catch(Throwable e){
            System.out.print("GetMacAddress Error: "+ e.toString());
        }
        return "";
    }

    /**
     * Runs getprop net.dns1 and returns its output as UTF-8 text with newlines removed, or an
     * empty string on error.
     */
    public String GetDNSAddress(){
        java.lang.Process process = null;
        try{
            process = Runtime.getRuntime().exec("getprop net.dns1");
            ByteArrayOutputStream cmdReadBuffer = new ByteArrayOutputStream();
            byte[] tempbuffer = new byte[32];
            int currentBytes;
            while (true) {
                // Reads up to 32 bytes at a time until -1 signals that the command's output has
                // closed.
                currentBytes = process.getInputStream().read(tempbuffer, 0, 32);
                if (currentBytes == -1)
                    break;
                cmdReadBuffer.write(tempbuffer, 0, currentBytes);
            }
            String ipadd = new String(cmdReadBuffer.toByteArray(), "UTF-8");
            ipadd = ipadd.replace("\n", "");
            return ipadd;
        }catch(Throwable e){
            System.out.print("GetDNSAddress Error: "+ e.toString());
        }finally{
            // Runs whether the read succeeded or threw, closing the stream and ending the process.
            if (process != null) {
                try {
                    process.getInputStream().close();
                } catch (Throwable ignored) {
                }
                process.destroy();
            }
        }
        return "";
    }

    /**
     * Drops CrashManager's result, so a missing dump path shows only in the log.
     */
    public void InitBreakpad(String dumpPath) {
        crashManager.InitBreakpad(dumpPath);
    }

}
