/*
 * Static entry point for a host app: each method forwards its arguments unchanged to the
 * FrameworkHandler singleton, so this class keeps no state of its own and all behavior lives in
 * that handler. The methods mirror Application and Activity callbacks plus two named-operation
 * calls, so host code can wire framework hooks into its own lifecycle methods. setActivity is the
 * one exception, writing to SDKConfig instead of the handler.
 */
package com.torvinor.framework;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.base.FrameworkHandler;
import com.torvinor.framework.base.SDKConfig;

public class TorviNor {
    /**
     * Private so the class is used only through its static methods.
     */
    private TorviNor() {
    }

    public static void attachBaseContext(Context base) {
        FrameworkHandler.Companion.getInstance().attachBaseContext(base);
    }

    public static void appOnCreate(Application app) {
        FrameworkHandler.Companion.getInstance().appOnCreate(app);
    }

    public static void onAppForward() {
        FrameworkHandler.Companion.getInstance().onAppForward();
    }

    public static void onAppBackground() {
        FrameworkHandler.Companion.getInstance().onAppBackground();
    }

    public static void init(Activity activity, ComboCallback callback) {
        FrameworkHandler.Companion.getInstance().init(activity, callback);
    }

    /**
     * Passes the operation name and a JSON-formatted parameter string through untouched and
     * returns the handler's string result; no parsing or validation happens here.
     */
    public static String invokeReturn(String name, String jsonStringParams) {
        return FrameworkHandler.Companion.getInstance().invokeReturn(name, jsonStringParams);
    }

    /**
     * Same dispatch as invokeReturn, for operations whose result the caller doesn't need.
     */
    public static void invoke(String name, String jsonStringParams) {
        FrameworkHandler.Companion.getInstance().invoke(name, jsonStringParams);
    }

    /**
     * Stores the activity in SDKConfig, the same place H.getHeader reads it from when filling the
     * device name header.
     */
    public static void setActivity(Activity activity) {
        SDKConfig.Companion.getInstance().setActivity(activity);
    }

    public static void onStart() {
        FrameworkHandler.Companion.getInstance().onStart();
    }

    public static void onResume() {
        FrameworkHandler.Companion.getInstance().onResume();
    }

    public static void onRestart() {
        FrameworkHandler.Companion.getInstance().onRestart();
    }

    public static void onPause() {
        FrameworkHandler.Companion.getInstance().onPause();
    }


    public static void onStop() {
        FrameworkHandler.Companion.getInstance().onStop();
    }

    public static void onDestroy() {
        FrameworkHandler.Companion.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {
        FrameworkHandler.Companion.getInstance().onNewIntent(intent);
    }

    /**
     * Request codes and result arrays are passed as received; any matching to earlier requests
     * happens in the handler.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        FrameworkHandler.Companion.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        FrameworkHandler.Companion.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onSaveInstanceState(Bundle outState) {
        FrameworkHandler.Companion.getInstance().onSaveInstanceState(outState);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        FrameworkHandler.Companion.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onBackPressed() {
        FrameworkHandler.Companion.getInstance().onBackPressed();
    }

    public static void onAttachedToWindow() {
        FrameworkHandler.Companion.getInstance().onAttachedToWindow();
    }

    public static void onDetachedFromWindow() {
        FrameworkHandler.Companion.getInstance().onDetachedFromWindow();
    }
}
