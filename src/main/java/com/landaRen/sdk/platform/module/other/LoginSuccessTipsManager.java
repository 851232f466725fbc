/*
 * Shows the enter-game toast for the current account and remembers that account, so repeat calls
 * during the same login show nothing.
 */
package com.landaRen.sdk.platform.module.other;

import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.entity.Account;
import com.landaRen.support.utils.ToastUtils;

/**
 * The tip welcoming the account that just logged in, once per login.
 */
public class LoginSuccessTipsManager {

    private static final LoginSuccessTipsManager INSTANCE = new LoginSuccessTipsManager();

    private Account welcomed;

    public static LoginSuccessTipsManager getInstance() {
        return INSTANCE;
    }

    public void showOld() {
        Account account = SdkConfig.getInstance().getCurrentAccount();
        // Accounts are compared by reference, so a new Account object is welcomed again even for
        // the same user. With no account or no activity, nothing is shown or remembered.
        if (account == null || account == welcomed || MDKTools.isActivityEmpty()) {
            return;
        }
        welcomed = account;
        ToastUtils.show(SdkConfig.getInstance().getActivity(), String.format(MDKTools.getString("tips_enter_game"), account.getTipsAccount()));
    }
}
