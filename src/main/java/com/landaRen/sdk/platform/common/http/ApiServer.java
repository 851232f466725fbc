package com.landaRen.sdk.platform.common.http;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import rx.Observable;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.CheckAccountEntity;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.PreGrantEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;
import com.landaRen.support.http.BaseResponse;

/**
 * Retrofit service. Every endpoint is a JSON POST carrying the "mdk: true" header and wraps its
 * payload in BaseResponse, which callers must unwrap. Paths are relative to the base URL the
 * service is built with.
 */
public interface ApiServer {

    /*
     **************************
     账号&token登录
     **************************
     */

    //账号登录
    @POST("mdk/shield/api/login")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> login(@Body RequestBody fieldMap);

    /**
     * Token verification behind auto login; it returns the same entity as a password login.
     */
    @POST("mdk/shield/api/verify")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> autoLogin(
            @Body RequestBody fieldMap);

    /**
     * Exposed as taptapVerify but posts to the generic third-party login path.
     */
    @POST("mdk/shield/api/loginByThirdparty")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> taptapVerify(
            @Body RequestBody fieldMap);

    /**
     * Guest endpoints live under mdk/guest, not mdk/shield, so they may be served differently.
     */
    @POST("mdk/guest/guest/login")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<GuestLoginEntity>> guestLogin(
            @Body RequestBody fieldMap);

    /*
     **************************
     手机登录
     **************************
     */

    @POST("mdk/shield/api/loginCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<LoginOrRegistCaptchaResp>> sendLoginCaptcha(@Body RequestBody fieldMap);

    /**
     * Completes a phone login with the captcha requested through loginCaptcha.
     */
    @POST("mdk/shield/api/loginMobile")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> phoneLogin(@Body RequestBody fieldMap);

    /**
     * Binds a guest account under the guest path, unlike the other binding calls.
     */
    @POST("mdk/guest/guest/bind")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> guestBind(@Body RequestBody fieldMap);

    /*
     **************************
     邮箱注册
     **************************
     */

    @POST("mdk/shield/api/registByEmail")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> registerEmail(@Body RequestBody fieldMap);

    /**
     * Returns the entity whose mmt is passed to checkAccount and emailCaptcha.
     */
    @POST("mdk/shield/api/createMmt")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<CreateMMTEntity>> createMMT(@Body RequestBody fieldMap);

    @POST("mdk/shield/api/checkAccount")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<CheckAccountEntity>> checkAccount(@Body RequestBody fieldMap);

    @POST("mdk/shield/api/emailCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> emailCaptcha(@Body RequestBody fieldMap);

    /*
     **************************
     通行证
     **************************
     */

    @POST("account/auth/api/bindSafeMobile")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> bindSafeMobile(@Body RequestBody fieldMap);

    /*
     **************************
     实名
     **************************
     */

    @POST("mdk/shield/api/mobileCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> sendCaptcha(@Body RequestBody fieldMap);

    /**
     * Issues the action ticket that later captcha and real-name calls carry.
     */
    @POST("mdk/shield/api/actionTicket")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<TicketEntity>> createTicket(@Body RequestBody fieldMap);

    @POST("mdk/shield/api/bindRealname")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<BindRealNameEntity>> bindRealName(@Body RequestBody fieldMap);


    /*
     **************************
     grant
     **************************
     */

    @POST("account/device/api/preGrantByGame")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PreGrantEntity>> preGrant(@Body RequestBody fieldMap);

    /**
     * grant and preGrant sit under account/device, outside the mdk prefix, like bindSafeMobile.
     */
    @POST("account/device/api/grant")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> grant(@Body RequestBody fieldMap);

    /*
    *****
    商品
     */
    @POST("mdk/luckycat/luckycat/createOrder")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<CreateOrderEntity>> createOrder(@Body RequestBody fieldMap);

    /**
     * Checking an order goes to the same luckycat service as createOrder, keyed by the order
     * number.
     */
    @POST("mdk/luckycat/luckycat/checkOrder")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PayCheckOrderEntity>> checkOrder(@Body RequestBody fieldMap);

    /**
     * Loads the InitConfig.
     */
    @POST("mdk/shield/api/loadConfig")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<InitConfig>> loadConfig(@Body RequestBody fieldMap);

}
