package com.landaren.combo.interf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * A login channel behind AccountModule: it logs in and out for the account module and follows the
 * app's and activity's lifecycle.
 */
public interface IChannelModule extends IComboModuleInterfaceRoot {
    void appOnCreate(Application application);

    void attachBaseContext(Context context);

    int logoutType();

    void onAppForward();

    void onAppBackground();

    void login(IAccountModule.ILoginCallback callback);

    void logout(IAccountModule.ILogoutCallback callback);

    void logoutWithoutConfirm(IAccountModule.ILogoutCallback callback);

    void exitGame();

    IAccountModule.LoginData getLoginData();

    void openUserCenter();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onConfigurationChanged(Configuration newConfig);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);

    void onStart();

    void onStop();

    void onNewIntent(Intent intent);

    void onRestart();

    void onSaveInstanceState(Bundle outState);

    void onDestroy();

    void onPause();

    void onBackPressed();

    void onAttachedToWindow();

    void onDetachedFromWindow();

    void onResume();
}
