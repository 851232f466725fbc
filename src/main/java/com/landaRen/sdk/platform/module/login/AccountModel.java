/*
 * Builds the observables for the account login screen. Each request is created on ApiServer
 * against the login base domain and passed through HttpUtils.compose, and TapTap verification is
 * handed to TapTapManager.
 */
package com.landaRen.sdk.platform.module.login;

import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.RSAUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：账号登录model
 */
public class AccountModel implements
        ApiContract.AccountLogin, ApiContract.GuestLogin, ApiContract.TapTapVerify {


    @Override
    public Observable<PhoneLoginEntity> login(String username, String passwd, String headers) {
        // The password is RSA-encrypted with the embedded public key and sent with is_crypto set
        // to true. Unlike the guest body, this one is completed without a signature.
        String rsaPwd = RSAUtils.encryptByPublicKey(passwd,
                "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDDvekdPMHN3AYhm/vktJT+YJr7cI5DcsNKqdsx5DZX0gDuWFuIjzdwButrIYPNmRJ1G8ybDIF7oDW2eEpm5sMbL9zs\n9ExXCdvqrn51qELbqj0XxtMTIpaCHFSI50PfPpTFV9Xt/hmyVwokoOXFlAEgCn+Q\nCgGs52bFoYMtyi+xEQIDAQAB\n");
        Map<String, Object> maps = new HashMap<>();
        maps.put("account", username);
        maps.put("password", rsaPwd);
        maps.put("is_crypto", true);
        RequestBody requestBody = HttpCompleteUtils.Companion.completeNotSign(maps);

        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).login(requestBody, headers));
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody body) {
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).guestLogin(body));
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        return TapTapManager.Companion.getInstance().compileTaptapModel(macKey, kid);
    }
}
