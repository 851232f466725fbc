/*
 * Opens the user-center web page through WebManager once the SDK has an activity and a logged-in
 * account, building the URL from the account's token and uid and the game's combo id. The single
 * instance is created by the holder class on the first getInstance call.
 */
package com.landaRen.sdk.platform.module;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.module.web.WebManager;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;

public class UiManager {

    private static class UiHolder {
        private static final UiManager INSTANCE = new UiManager();
    }

    private UiManager() {

    }

    public static UiManager getInstance() {
        return UiHolder.INSTANCE;
    }

    public void openUserCenter() {
        // Without an activity nothing is shown, only an error log; without an account a toast asks
        // for login first.
        if (MDKTools.isActivityEmpty()) {
            LogUtils.e("please init first");
            return;
        }
        if (SdkConfig.getInstance().getCurrentAccount() == null) {
            ToastUtils.show(SdkConfig.getInstance().getActivity().getApplicationContext(), MDKTools.getString("login_first"));
            return;
        }
        String token = "";
        String aid = "";
        // Accounts of type 3 leave token and aid as empty strings, so the URL is formatted with
        // blanks in their place.
        if (SdkConfig.getInstance().getCurrentAccount().getType() != 3) {
            token = SdkConfig.getInstance().getCurrentAccount().getToken();
            aid = SdkConfig.getInstance().getCurrentAccount().getUid();
        }
        WebManager.getInstance().load(String.format(MdkDomain.webUserCenter, token, aid, SdkConfig.getInstance().getGameConfig().getComboId()), null, null, 2, MDKTools.getString("user_center"));
    }

}
