/*
 * Loads the native Breakpad library when an instance is built, and passes a dump path to native
 * setup only if that path exists, returning whether setup ran.
 */
package com.landaRen.GetMobileInfo;

import android.util.Log;

import java.io.File;

public class CrashManager {
    public  CrashManager() {

        System.loadLibrary("Breakpad");
    }

    public  boolean InitBreakpad(String dumpPath) {
        Log.d("CrashManager", "Dump path: " + dumpPath);
        File dumpFile = new File(dumpPath);
        if (!dumpFile.exists()) {
            Log.e("CrashManager", String.format("dump file: %s not exist.", dumpPath));
            return false;
        }
        breakpadInit(dumpPath);
        Log.d("CrashManager", "Init called!");
        return true;
    }

    private native void breakpadInit(String dumpPath);
}
