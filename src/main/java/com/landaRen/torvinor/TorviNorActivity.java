/*
 * Relays the host activity's lifecycle and system callbacks to TorviNor statics of the same name
 * and arguments. Each override calls the superclass first, so TorviNor hears of an event only
 * after the base activity has handled it. The activity itself is handed over in onCreate, before
 * any later callback reaches TorviNor.
 */
package com.landaren.torvinor;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.torvinor.framework.TorviNor;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's activity: it hands itself to the SDK and relays each of its callbacks to TorviNor.
 */
public class TorviNorActivity extends UnityPlayerActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so TorviNor holds this activity before onStart or any later
        // callback is relayed.
        TorviNor.setActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TorviNor.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        TorviNor.onResume();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        TorviNor.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        TorviNor.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        TorviNor.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        TorviNor.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        TorviNor.onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TorviNor.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null, for example when the started activity finishes without setting a
        // result; it is passed on unchanged.
        TorviNor.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Anything written into outState comes back in onCreate's savedInstanceState when the
        // activity is recreated.
        TorviNor.onSaveInstanceState(outState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Android calls this only for changes the manifest declares as handled; any other change
        // recreates the activity through onDestroy and onCreate instead.
        TorviNor.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        TorviNor.onBackPressed();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        TorviNor.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        TorviNor.onDetachedFromWindow();
    }
}
