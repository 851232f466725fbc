/*
 * Creates and checks payment orders by building nested request maps and sending them through an
 * ApiServer proxy created for MdkDomain.baseSdkLogin. Both methods read the current account and
 * game config from the SdkConfig singleton and put the account uid and token in a "who" map. Each
 * request body passes through HttpCompleteUtils.completeNotSign, and HttpUtils.compose wraps the
 * call in an Observable. Only createOrder adds its own sign field.
 */
package com.landaRen.sdk.platform.module.pay

import android.text.TextUtils
import rx.Observable
import com.torvinor.support.base.info.SDKInfo
import com.landaRen.sdk.platform.common.http.ApiContract
import com.landaRen.sdk.platform.common.http.ApiServer
import com.landaRen.sdk.platform.common.utils.HttpCompleteUtils
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.MdkDomain
import com.landaRen.sdk.platform.entity.CreateOrderEntity
import com.landaRen.sdk.platform.entity.PayCheckOrderEntity
import com.landaRen.support.http.HttpUtils
import com.landaRen.support.utils.Tools

public class PayModel : ApiContract.Pay {
    override fun createOrder(
        deviceId: String?,
        country: String?,
        gameOrderId: String?,
        payPlat: String?,
        payType: String?,
        currency: String?,
        amount: Int,
        productId: String?,
        productName: String?,
        productDesc: String?,
        notifyUrl: String?,
        priceTier: String?,
        expend: String?
    ): Observable<CreateOrderEntity> {
        val currentAccount = SdkConfig.getInstance().currentAccount
        val who = HashMap<String, String>()
        who["account"] = currentAccount.uid
        who["token"] = currentAccount.token

        // Values may be null here, and a null-valued key stays in the map, so it reaches both
        // Tools.sign and the request body.
        val order = HashMap<String, Any?>()
        order["account"] = currentAccount.uid//用户ID
        order["pay_plat"] = payPlat
        order["pay_type"] = payType
        order["country"] = country
        order["currency"] = currency        //	付款货币
        order["amount"] = amount        //	付款金额
        order["game"] = SdkConfig.getInstance().gameConfig.gameKey
        order["region"] = SdkConfig.getInstance().gameConfig.region
        order["uid"] = SdkConfig.getInstance().gameConfig.roleId        //	角色ID
        order["goods_title"] = productName
        order["goods_extra"] = productDesc
        order["goods_id"] = productId
        order["client_type"] = SDKInfo.clientType
        order["device"] = deviceId
        order["note"] = expend
        // The channel_id is the constant 1 for every order this method creates.
        order["channel_id"] = 1
        order["delivery_url"] = notifyUrl  //发货地址


        // TextUtils.isEmpty treats null and "" alike, so either one leaves price_tier out of both
        // the request and the signed fields.
        if (!TextUtils.isEmpty(priceTier)) {
            order["price_tier"] = priceTier
        }


        val map1 = HashMap<String, Any>()
        map1["who"] = who
        map1["order"] = order
        // the signature covers only the order fields
        map1["sign"] = Tools.sign(order, SdkConfig.getInstance().gameConfig.appKey)

        return HttpUtils.compose<CreateOrderEntity>(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).createOrder(HttpCompleteUtils.completeNotSign(map1.toMutableMap())))

    }

    /**
     * Unlike createOrder, game, uid and region go at the top level beside who, and no sign field
     * is added here.
     */
    override fun checkOrder(orderId: String?): Observable<PayCheckOrderEntity> {
        val currentAccount = SdkConfig.getInstance().currentAccount
        val who = HashMap<String, String>()
        who["account"] = currentAccount.uid
        who["token"] = currentAccount.token
        val map = HashMap<String, Any?>()
        map["who"] = who
        map["order_no"] = orderId
        map["game"] = SdkConfig.getInstance().gameConfig.gameKey
        map["uid"] = SdkConfig.getInstance().gameConfig.roleId
        map["region"] = SdkConfig.getInstance().gameConfig.region
        return HttpUtils.compose<PayCheckOrderEntity>(HttpUtils.create(ApiServer::class.java, MdkDomain.baseSdkLogin).checkOrder(HttpCompleteUtils.completeNotSign(map.toMutableMap())))
    }

}
