package com.landaRen.sdk.platform.config;

import android.app.Activity;

import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.sdk.platform.entity.InitConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * What the SDK runs with: the game's activity and keys, the login config from the server, the
 * account logged in (current), the one awaiting reactivation (logging) and the one a guest is being
 * bound to (temp), and the per-game look of the pages.
 */
public class SdkConfig {

    /**
     * The game's keys and what the game told about itself.
     */
    public static class GameConfig {
        private String gameKey = "";
        private String appKey = "";
        private String deviceId = "";
        private String comboId = "";
        private String region = "";
        private String roleId = "";
        private String taptapClientId = "";
        private boolean isBh3;

        public String getGameKey() {
            return gameKey;
        }

        public void setGameKey(String gameKey) {
            this.gameKey = gameKey;
        }

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String appKey) {
            this.appKey = appKey;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public void setDeviceId(String deviceId) {
            this.deviceId = deviceId;
        }

        public String getComboId() {
            return comboId;
        }

        public void setComboId(String comboId) {
            this.comboId = comboId;
        }

        public String getRegion() {
            return region;
        }

        public void setRegion(String region) {
            this.region = region;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getTaptapClientId() {
            return taptapClientId;
        }

        public boolean isBh3() {
            return isBh3;
        }
    }

    private static final SdkConfig INSTANCE = new SdkConfig();

    private Activity activity;
    private InitConfig initConfig = new InitConfig();
    private final GameConfig gameConfig = new GameConfig();
    private Account currentAccount;
    private Account loggingAccount;
    private Account tempAccount;
    private String fontsPath;
    private String dataPath = "";
    private String version = "";
    private final Map<String, Map<String, String>> gameResource = new HashMap<>();

    public static SdkConfig getInstance() {
        return INSTANCE;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public InitConfig getInitConfig() {
        return initConfig;
    }

    public void setInitConfig(InitConfig initConfig) {
        this.initConfig = initConfig;
    }

    public GameConfig getGameConfig() {
        return gameConfig;
    }

    public Account getCurrentAccount() {
        return currentAccount;
    }

    public void setCurrentAccount(Account currentAccount) {
        this.currentAccount = currentAccount;
    }

    public void clearCurrentAccount() {
        currentAccount = null;
    }

    public Account getLoggingAccount() {
        return loggingAccount;
    }

    public void setLoggingAccount(Account loggingAccount) {
        this.loggingAccount = loggingAccount;
    }

    public Account getTempAccount() {
        return tempAccount;
    }

    public void setTempAccount(Account tempAccount) {
        this.tempAccount = tempAccount;
    }

    /**
     * The account a guest was bound to becomes the current one.
     */
    public void temp2Current() {
        currentAccount = tempAccount;
        tempAccount = null;
    }

    public String getFontsPath() {
        return fontsPath;
    }

    public void setFontsPath(String fontsPath) {
        this.fontsPath = fontsPath;
    }

    public String getDataPath() {
        return dataPath;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Colours and sizes of the pages, keyed by the class name of the page's layout ("all" for every
     * page).
     */
    public Map<String, Map<String, String>> getGameResource() {
        return gameResource;
    }

    /**
     * The style map of one layout; empty when the game gives none.
     */
    public Map<String, String> getCurrentGameResource(String className) {
        Map<String, String> map = gameResource.get(className);
        return map == null ? new HashMap<String, String>() : map;
    }
}
