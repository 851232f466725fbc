package com.landaRen.DeviceInfo;

import android.content.Context;
import android.os.Process;

import com.unity3d.player.UnityPlayer;

/**
 * What the engine side tells NetworkStats: the app's context and this process.
 */
public class Device {
    public static Context getContext() {
        return UnityPlayer.currentActivity.getApplicationContext();
    }

    public static int getProcessId() {
        return Process.myPid();
    }
}
