/*
 * Builds the network calls for phone, guest and TapTap login, each returned as an Observable
 * wrapped by HttpUtils.compose. The phone and captcha calls send a JSON body with the area fixed
 * to "+86", guest login sends a body built by the caller, and TapTap verification is handed to
 * TapTapManager.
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
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.support.http.HttpUtils;
import com.landaRen.support.utils.GsonUtils;

import java.util.HashMap;
import java.util.Map;

public class PhoneLoginModel implements ApiContract.PhoneLogin, ApiContract.TapTapVerify {
    @Override
    public Observable<PhoneLoginEntity> phoneLogin(String phone, String code, String action) {
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", phone);
        map.put("captcha", code);
        map.put("action", action);
        // action is passed through unchanged, and area is the same fixed "+86" that sendCapcha
        // uses.
        map.put("area", "+86");
        // The map is serialized by GsonUtils into a JSON body with a utf-8 content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(map));
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).phoneLogin(body));
    }

    @Override
    public Observable<LoginOrRegistCaptchaResp> sendCapcha(String phone) {
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", phone);
        params.put("area", "+86");
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), GsonUtils.toString(params));
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).sendLoginCaptcha(body));
    }

    @Override
    public Observable<GuestLoginEntity> guestLogin(RequestBody body) {
        // The body is sent as it is given; building it is left to the caller.
        return HttpUtils.compose(HttpUtils.create(ApiServer.class, MdkDomain.baseSdkLogin).guestLogin(body));
    }

    @Override
    public Observable<PhoneLoginEntity> taptapVerify(String macKey, String kid) {
        return TapTapManager.Companion.getInstance().compileTaptapModel(macKey, kid);
    }
}
