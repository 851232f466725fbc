/*
 * The host activity callbacks that a module implements; each mirrors the Activity method of the
 * same name and arguments.
 */
package com.torvinor.framework.base;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The host activity's callbacks, relayed to every module.
 */
public interface AppLifecycle {
    void onStart();

    void onResume();

    void onRestart();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onNewIntent(Intent intent);

    /**
     * permissions[i] and grantResults[i] describe the same permission.
     */
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onSaveInstanceState(Bundle outState);

    void onConfigurationChanged(Configuration newConfig);
}
