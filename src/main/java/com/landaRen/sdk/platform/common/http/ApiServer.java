/*
 * Declares the HTTP endpoints as a Retrofit interface; Retrofit generates the implementation, and
 * through its rx adapter each request is sent only when the returned Observable is subscribed.
 * Several endpoints come as overload pairs on one path, where the second form adds the
 * x-rpc-verify header from its argument. Most calls take a RequestBody whose JSON the caller has
 * built. The email-captcha, verify-captcha and modify-real-name calls take typed request objects
 * that Retrofit's converter serializes. Paths fall under mdk/shield, mdk/guest, mdk/luckycat,
 * account/auth and account/device.
 */
package com.landaRen.sdk.platform.common.http;

import okhttp3.RequestBody;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import rx.Observable;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.CheckAccountEntity;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.EmailCaptchaRequest;
import com.landaRen.sdk.platform.entity.GrantEntity;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.InitConfig;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.ModifyRealNameEntity;
import com.landaRen.sdk.platform.entity.ModifyRealNameRequest;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.PreGrantEntity;
import com.landaRen.sdk.platform.entity.RealPersonEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;
import com.landaRen.sdk.platform.entity.VerifyEmailCaptchaRequest;
import com.landaRen.sdk.platform.entity.VerifyMobileCaptchaRequest;
import com.landaRen.support.http.BaseResponse;

/**
 * Retrofit service. Every endpoint is a JSON POST carrying the "mdk: true" header and wraps its
 * payload in BaseResponse, which callers must unwrap. Paths are relative to the base URL the
 * service is built with. A verifyHeader is what ManMachineVerify gave for the request; null sends
 * none.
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
     * Same path and body as the login above; Retrofit adds the x-rpc-verify header from the second
     * argument.
     */
    @POST("mdk/shield/api/login")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> login(@Body RequestBody fieldMap, @Header("x-rpc-verify") String verifyHeader);

    /**
     * Token check posted to the verify path; it answers with the same PhoneLoginEntity type as a
     * full login.
     */
    @POST("mdk/shield/api/verify")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> autoLogin(
            @Body RequestBody fieldMap);

    /**
     * Reactivates a frozen account with the ticket its login answer gave; the answer is a login.
     */
    @POST("mdk/shield/api/reactivate")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> reactivate(@Body RequestBody fieldMap);

    /**
     * Third-party login on the loginByThirdparty path, answering with the shared PhoneLoginEntity
     * type.
     */
    @POST("mdk/shield/api/loginByThirdparty")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> taptapVerify(
            @Body RequestBody fieldMap);

    /**
     * Guest login lives under the guest path and answers with its own GuestLoginEntity type rather
     * than PhoneLoginEntity.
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
     * Overload of sendLoginCaptcha that adds the verify header; both forms post to loginCaptcha.
     */
    @POST("mdk/shield/api/loginCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<LoginOrRegistCaptchaResp>> sendLoginCaptcha(@Body RequestBody fieldMap, @Header("x-rpc-verify") String verifyHeader);

    /**
     * No header overload exists for this path, so the login step itself never carries a verify
     * header.
     */
    @POST("mdk/shield/api/loginMobile")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> phoneLogin(@Body RequestBody fieldMap);

    /**
     * Object payload: no typed data comes back beyond the BaseResponse envelope.
     */
    @POST("mdk/guest/guest/bind")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> guestBind(@Body RequestBody fieldMap);

    /**
     * Also under the guest path with an untyped payload; the request body alone says what is
     * deleted.
     */
    @POST("mdk/guest/guest/delete")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> guestDelete(@Body RequestBody fieldMap);

    /**
     * Binds a TapTap account to the account the action ticket names.
     */
    @POST("mdk/shield/api/bindThirdparty")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> taptapBind(@Body RequestBody fieldMap);

    /*
     **************************
     邮箱注册
     **************************
     */

    @POST("mdk/shield/api/registByEmail")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PhoneLoginEntity>> registerEmail(@Body RequestBody fieldMap);

    /**
     * Returns a CreateMMTEntity in the envelope; like the other email calls, it takes a body the
     * caller has built.
     */
    @POST("mdk/shield/api/createMmt")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<CreateMMTEntity>> createMMT(@Body RequestBody fieldMap);

    /**
     * Email existence check; the answer is a typed CheckAccountEntity, unlike the untyped
     * emailCaptcha below.
     */
    @POST("mdk/shield/api/checkAccount")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<CheckAccountEntity>> checkAccount(@Body RequestBody fieldMap);

    /**
     * Email captcha request with an untyped answer; emailCaptchaByTicket below is the ticket-based
     * form, and it takes a header.
     */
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
     * Verify-header overload of sendCaptcha on the same mobileCaptcha path.
     */
    @POST("mdk/shield/api/mobileCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> sendCaptcha(@Body RequestBody fieldMap, @Header("x-rpc-verify") String verifyHeader);

    /**
     * Takes a typed request serialized by the converter, and has no overload without the verify
     * header.
     */
    @POST("mdk/shield/api/emailCaptchaByActionTicket")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> emailCaptchaByTicket(@Body EmailCaptchaRequest request, @Header("x-rpc-verify") String verifyHeader);

    /**
     * Typed request object, serialized by Retrofit's converter rather than built by the caller.
     */
    @POST("mdk/shield/api/verifyEmailCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> verifyEmailCaptcha(@Body VerifyEmailCaptchaRequest request);

    /**
     * Mobile counterpart of verifyEmailCaptcha, also with a typed request.
     */
    @POST("mdk/shield/api/verifyMobileCaptcha")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<Object>> verifyMobileCaptcha(@Body VerifyMobileCaptchaRequest request);

    /**
     * Issues an action ticket; the answer is a TicketEntity.
     */
    @POST("mdk/shield/api/actionTicket")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<TicketEntity>> createTicket(@Body RequestBody fieldMap);

    /**
     * Its answer type, BindRealNameEntity, is also what realPersonResult returns, so both
     * real-name routes end in the same result shape.
     */
    @POST("mdk/shield/api/bindRealname")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<BindRealNameEntity>> bindRealName(@Body RequestBody fieldMap);

    /**
     * The face-verification token for a real-person action ticket; the verdict is asked for with
     * the same ticket once the verification ran.
     */
    @POST("mdk/shield/api/realPersonToken")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<RealPersonEntity>> realPersonToken(@Body RequestBody fieldMap);

    @POST("mdk/shield/api/realPersonResult")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<BindRealNameEntity>> realPersonResult(@Body RequestBody fieldMap);

    /**
     * Unlike the other real-name calls, this one sits under account/auth and takes a typed
     * ModifyRealNameRequest with its own ModifyRealNameEntity answer.
     */
    @POST("account/auth/api/modifyRealname")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<ModifyRealNameEntity>> modifyRealName(@Body ModifyRealNameRequest request);


    /*
     **************************
     grant
     **************************
     */

    @POST("account/device/api/preGrantByGame")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PreGrantEntity>> preGrant(@Body RequestBody fieldMap);

    /**
     * Verify-header overload of preGrant; both forms post to preGrantByGame.
     */
    @POST("account/device/api/preGrantByGame")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PreGrantEntity>> preGrant(@Body RequestBody fieldMap, @Header("x-rpc-verify") String verifyHeader);

    /**
     * The ticket-based pre-grant posts to its own path and exists only in the header-taking form.
     */
    @POST("account/device/api/preGrantByTicket")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PreGrantEntity>> preGrantByTicket(@Body RequestBody fieldMap, @Header("x-rpc-verify") String verifyHeader);

    /**
     * The grant step takes no verify header in any form.
     */
    @POST("account/device/api/grant")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<GrantEntity>> grant(@Body RequestBody fieldMap);

    /*
    *****
    商品
     */
    @POST("mdk/luckycat/luckycat/createOrder")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<CreateOrderEntity>> createOrder(@Body RequestBody fieldMap);

    /**
     * Order lookup on the same luckycat path family as createOrder, answering with a
     * PayCheckOrderEntity.
     */
    @POST("mdk/luckycat/luckycat/checkOrder")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<PayCheckOrderEntity>> checkOrder(@Body RequestBody fieldMap);

    /**
     * Configuration load, posted with a body like every other call here; the answer is an
     * InitConfig.
     */
    @POST("mdk/shield/api/loadConfig")
    @Headers({"Content-Type: application/json", "Accept: application/json", "mdk: true"})
    Observable<BaseResponse<InitConfig>> loadConfig(@Body RequestBody fieldMap);

}
