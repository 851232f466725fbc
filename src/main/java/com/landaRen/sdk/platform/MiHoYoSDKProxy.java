package com.landaRen.sdk.platform;

import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.support.base.PathConfigKt;
import com.torvinor.support.base.info.SDKInfo;
import com.landaRen.sdk.platform.callback.InitCallback;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.module.UiManager;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.other.LoginSuccessTipsManager;

/**
 * The SDK as the game's channel sees it. Each login gives the SDK the game's current activity,
 * keys, font and version; the first one inits the SDK (InitManager) before it logs in.
 */
public class MiHoYoSDKProxy {

    private static final MiHoYoSDKProxy INSTANCE = new MiHoYoSDKProxy();

    public static MiHoYoSDKProxy getInstance() {
        return INSTANCE;
    }

    public void init(InitCallback callback) {
        setUp();
        InitManager.getInstance().init(callback);
    }

    public void login(final LoginCallback callback) {
        if (InitManager.getInstance().isInit()) {
            setUp();
            LoginManager.getInstance().login(callback);
            return;
        }
        init(new InitCallback() {
            @Override
            public void onSuccess() {
                LoginManager.getInstance().login(callback);
            }
        });
    }

    /**
     * Gives the SDK the game's current activity and keys.
     */
    private void setUp() {
        SdkConfig config = SdkConfig.getInstance();
        config.setActivity(SDKConfig.Companion.getInstance().getActivity());
        SdkConfig.GameConfig game = config.getGameConfig();
        game.setGameKey(SDKInfo.INSTANCE.gameBiz());
        game.setAppKey(InfoModuleHandler.Companion.getInstance().getAppKey());
        game.setDeviceId(SDKInfo.INSTANCE.deviceId());
        game.setComboId(String.valueOf(SDKInfo.INSTANCE.getEnvInfo().getAppId()));
        config.setVersion(SDKInfo.INSTANCE.getChannelVersion());
        config.setFontsPath(PathConfigKt.getFontParentPath(config.getActivity()) + InfoModuleHandler.Companion.getInstance().getLanguage() + ".ttf");
    }

    public void showLoginSuccessTips() {
        LoginSuccessTipsManager.getInstance().showOld();
    }

    public void openUserCenter() {
        UiManager.getInstance().openUserCenter();
    }
}
