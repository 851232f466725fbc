/*
 * Declares the model contracts that the presenters of each account, captcha, real-name, grant,
 * email, pay and third-party flow are written against. Every interface extends BaseMvpModel, so
 * any of them can be the model type a BaseMvpPresenter holds. Each call returns an rx Observable
 * of the entity itself, not the BaseResponse wrapper that ApiServer returns. Some calls take plain
 * fields and others take a RequestBody the caller has already built. PhoneLogin extends GuestLogin
 * and RealName extends CreateTicket, so a model for either of those flows must also implement the
 * parent's call.
 */
package com.landaRen.sdk.platform.common.http;

import okhttp3.RequestBody;
import rx.Observable;
import com.landaRen.sdk.platform.common.mvp.BaseMvpModel;
import com.landaRen.sdk.platform.entity.BindRealNameEntity;
import com.landaRen.sdk.platform.entity.CheckAccountEntity;
import com.landaRen.sdk.platform.entity.CreateMMTEntity;
import com.landaRen.sdk.platform.entity.CreateOrderEntity;
import com.landaRen.sdk.platform.entity.GrantEntity;
import com.landaRen.sdk.platform.entity.GuestLoginEntity;
import com.landaRen.sdk.platform.entity.LoginOrRegistCaptchaResp;
import com.landaRen.sdk.platform.entity.MMTEntity;
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity;
import com.landaRen.sdk.platform.entity.PhoneLoginEntity;
import com.landaRen.sdk.platform.entity.PreGrantEntity;
import com.landaRen.sdk.platform.entity.TicketEntity;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Only a holder for the nested interfaces; it has no state or behaviour of its own.
 */
public class ApiContract {

    /*
     **************************
     账号登录
     **************************
     */

    public interface AccountLogin extends BaseMvpModel{
        /**
         * Account and password go in as plain fields; building the request body is left to the
         * implementation. headers is the human check's verify header, or null.
         */
        Observable<PhoneLoginEntity> login(String account, String passwd, String headers);
    }

    /**
     * Unlike AccountLogin, the caller builds the request body here and the contract takes it as it
     * is.
     */
    public interface GuestLogin extends BaseMvpModel{
        Observable<GuestLoginEntity> guestLogin(RequestBody body);
    }

    /*
     **************************
     自动登录
     **************************
     */

    public interface AutoLogin extends BaseMvpModel{
        /**
         * Checks a saved token against its uid and answers with the same PhoneLoginEntity type
         * that a password or captcha login returns, so callers can handle both results alike.
         */
        Observable<PhoneLoginEntity> verifyToken(String authToken,
                                                       String uid);
    }

    /*
     **************************
     手机登录
     **************************
     */

    public interface PhoneLogin extends GuestLogin{
        /**
         * Because PhoneLogin extends GuestLogin, a model for this flow must also provide
         * guestLogin.
         */
        Observable<LoginOrRegistCaptchaResp> sendCapcha(String phone);

        /**
         * The action from sendCapcha travels with the phone number and the captcha.
         */
        Observable<PhoneLoginEntity> phoneLogin(String phone,
                                                      String captcha,
                                                      String action);
    }

    /**
     * Same two steps as PhoneLogin, but the captcha request carries the human check's header and
     * no guest login is inherited.
     */
    public interface BasePhoneLoginWithManMachineVerify extends BaseMvpModel{
        Observable<LoginOrRegistCaptchaResp> sendCapcha(String phone, String verifyHeader);

        /**
         * Only the captcha request takes a verify header; the login step itself sends none.
         */
        Observable<PhoneLoginEntity> phoneLogin(String phone,
                                                      String captcha,
                                                      String action);
    }

    /*
     **************************
     绑定手机
     **************************
     */

    public interface BindSafeMobile extends BaseMvpModel {

        /**
         * The answer type is Object, so no typed data comes back; a caller can only act on whether
         * the call emits or errors.
         */
        Observable<Object> bindSafeMobile(String game,
                                          String bindMobile,
                                          String captcha,
                                          String uid);
    }

    public interface PhoneBinding extends BaseMvpModel{
        /**
         * Like GuestLogin, this takes a request body the caller has built.
         */
        Observable<Object> bind(RequestBody body);
    }

    /*
     **************************
     获取短信验证码
     **************************
     */

    public interface SendCaptcha extends BaseMvpModel {

        /**
         * Identifies the account by an action ticket and sends a country code with the number;
         * unlike the variant below, it carries no human-check header.
         */
        Observable<Object> sendCaptcha(String actionTicket,
                                       String countryCode,
                                       String mobile,
                                       boolean isV2);

    }

    public interface SendCaptchaWithManMachineVerify extends BaseMvpModel {

        /**
         * Here the ticket comes with its actionType, and safeMobile is a flag sent with the number
         * in place of a country code.
         */
        Observable<Object> sendCaptcha(String actionType,
                                       String ticket,
                                       String mobile,
                                       boolean safeMobile,
                                       String verifyHeader);
    }

    public interface VerifyEmail extends BaseMvpModel {

        /**
         * Takes the same actionType and ticket pair as SendCaptchaWithManMachineVerify, plus the
         * code the user typed.
         */
        Observable<Object> verifyEmail(String actionType, String ticket, String captcha);
    }

    /*
     **************************
     实名认证
     **************************
     */

    public interface RealName extends CreateTicket {

        /**
         * Because RealName extends CreateTicket, the same model can also fetch an action ticket;
         * step is sent as a string along with the name and ID number.
         */
        Observable<BindRealNameEntity> bindIdentityCard(String step,
                                                        String realName,
                                                        String idCard);

    }

    /**
     * Parent of RealName, so any real-name model implements createTicket too.
     */
    public interface CreateTicket extends BaseMvpModel{
        Observable<TicketEntity> createTicket(String actionType,
                                              String apiName);
    }


    /*
     **************************
     游戏鉴权
     **************************
     */

    public interface GrantWithManMachineVerify extends BaseMvpModel {

        /**
         * preGrant by the game token of uid, or by an action ticket; the follow-up grant sends the
         * ticket preGrant gave with the code the user typed.
         */
        Observable<PreGrantEntity> preGrant(String deviceId,
                                                  String way,
                                                  String token,
                                                  String uid,
                                                  String verifyHeader);

        /**
         * Both preGrant overloads take only strings and differ just by count, four here against
         * five. Dropping one argument from the five-string call still compiles, but it binds to
         * this overload with the fields shifted.
         */
        Observable<PreGrantEntity> preGrant(String deviceId,
                                                  String way,
                                                  String actionTicket,
                                                  String verifyHeader);

        /**
         * grant takes neither a device id nor a verify header; only the ticket and the code tie it
         * to the earlier preGrant.
         */
        Observable<GrantEntity> grant(String ticket,
                                 String code);

    }

    /*
     **************************
     邮箱注册
     **************************
     */
    public interface CreateMMT extends BaseMvpModel {
        /**
         * Returns a CreateMMTEntity for the action type; the email calls below take an MMTEntity
         * instead.
         */
        Observable<CreateMMTEntity> createMMT(String actionType);
    }

    public interface EmailRegister extends BaseMvpModel{
        /**
         * Answers with the same PhoneLoginEntity type as the login calls; only source is marked
         * nullable.
         */
        Observable<PhoneLoginEntity> register(String email,
                                                    String password,
                                                    String captcha,
                                                    String emailRegion,
                                                    String ruleId,
                                                    String game,
                                                    @Nullable String source);

    }

    /*
     **************************
     邮箱绑定
     **************************
     */

    //检查邮箱是否存在
    public interface BindEmail extends BaseMvpModel {
        /**
         * mmt carries no nullability mark here, unlike in sendEmailCaptcha, where it may be null.
         */
        Observable<CheckAccountEntity> checkAccount(String email,
                                                    String emailRegion,
                                                    MMTEntity mmt);
    }

    //获取邮箱验证码
    public interface EmailCaptcha extends BaseMvpModel {

        /**
         * Address and region are marked not null; mmt may be passed as null.
         */
        Observable<Object> sendEmailCaptcha(@NotNull String emailAddr,
                                            @NotNull String emailRegion,
                                            @Nullable MMTEntity mmt);
    }

    /*
     **************************
     交易
     **************************
     */

    public interface Pay extends BaseMvpModel {
        /**
         * Looks an order up by its order number alone, without the device or product fields that
         * createOrder needs.
         */
        Observable<PayCheckOrderEntity> checkOrder(String orderNo);
        /**
         * amount is the only numeric field; all the others, including ids, are strings.
         */
        Observable<CreateOrderEntity> createOrder(String deviceId,
                                                      String country,
                                                      String gameOrderId,
                                                      String payPlat,
                                                      String payType,
                                                      String currency,
                                                      int amount,
                                                      String productId,
                                                      String productName,
                                                      String productDesc,
                                                      String notifyUrl,
                                                      String priceTier,
                                                      String expend);
    }


    /*
     **************************
     TapTap平台登录
     **************************
     */
    public interface ThirdPartyBind extends BaseMvpModel {
        /**
         * Binds the TapTap account of macKey and kid to the account the action ticket names.
         */
        Observable<Object> thirdPartyBind(String ticket, String macKey, String kid);
    }

    public interface TapTapVerify extends BaseMvpModel {
        /**
         * Exchanges a third-party id token, sent with a platform string, for the same
         * PhoneLoginEntity type the other logins return.
         */
        Observable<PhoneLoginEntity> taptapVerify(String platform,
                                                        String thirdIdToken);
    }



}
