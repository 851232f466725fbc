/*
 * Supplies the auto-login observables. Token verification posts the uid and token to the login
 * base domain, and guest login and TapTap verification work as in AccountModel.
 */
package com.landaRen.sdk.platform.module.login;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.http.ApiContract;
import com.landaRen.sdk.platform.common.http.ApiServer;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 说明：自动登录model
 */
public class AutoLoginNoticeModel implements
        ApiContract.AutoLogin, ApiContract.GuestLogin, ApiContract.TapTapVerify {

    @Override
    public Observable<PhoneLoginEntity> verifyToken(String uid, String token) {
        // Unlike the other requests, this body is raw UTF-8 JSON serialized by GsonUtils rather
        // than completed through HttpCompleteUtils, so no signing step is applied.
        Map<String, Object> maps = new HashMap<>();
        maps.put("uid", uid);
        maps.put("token", token);

        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin)
                .autoLogin(RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(maps))));
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody body) {
        // Takes an already completed body, as AccountModel.guestLogin does.
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).guestLogin(body));
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        return TapTapManager.Companion.getInstance().compileTaptapModel(macKey, kid);
    }
}
