/*
 * Server-side checks for login and in-app purchases, plus fallbacks for game role data.
 * loginVerify sends signed app and device identifiers to the login endpoint, stores the returned
 * user in SDKData, then runs the user agreement step and reports success only if the agreement is
 * accepted. iapVerify posts a signed receipt to the cashier verify endpoint and hands the original
 * receipt back on success. The GameData helpers fill in a server name, role name or level when the
 * game left them empty.
 */
package com.torvinor.module.platform.pluginUtils;

import android.app.Activity;
import android.text.TextUtils;

import com.torvinor.framework.base.H;
import com.torvinor.framework.base.SDKConfig;
import com.torvinor.framework.module.info.InfoModuleHandler;
import com.torvinor.framework.utils.ComboLog;
import com.torvinor.module.platform.PlatformApiServer;
import com.torvinor.module.platform.data.GameData;
import com.torvinor.module.platform.data.SDKData;
import com.torvinor.module.platform.data.UserData;
import com.torvinor.module.platform.utils.PlatformTools;
import com.landaRen.sdk.userpermission.UserAgreementSDK;
import com.landaRen.sdk.userpermission.internal.LoadCallback;
import com.landaRen.support.http.OkhttpHelper;
import com.landaRen.support.http.SimpleCallback;
import com.landaRen.support.utils.Tools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PluginUtils {
  public static Activity getActivity() {
    return SDKConfig.Companion.getInstance().getActivity();
  }

  public class IapVerifyEntity {
    public List<String> txids;
  }

  public interface IapVerifyCallback {
    void onSuccess(String receipt);

    void onFailed(int code, String reason);
  }

  /**
   * The sign is computed after app_id, channel_id, device and data are in the map and before sign
   * itself is added, so it covers exactly those four fields.
   */
  public static void loginVerify(JSONObject object, PluginUtils.LoginCallback callback) {
    final HashMap map = new HashMap<>();
    map.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
    map.put("channel_id", InfoModuleHandler.Companion.getInstance().getChannelId());
    map.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
    map.put("data", object.toString());
    map.put("sign", Tools.signNew(map, InfoModuleHandler.Companion.getInstance().getAppKey()));
    OkhttpHelper.post(H.base + "combo/granter/login/v2/login", map, new SimpleCallback<PlatformApiServer.LoginVerifyEntity>() {
      @Override
      public void onUiSuccess(PlatformApiServer.LoginVerifyEntity loginVerifyEntity) {
        if (loginVerifyEntity == null) {
          callback.onFailure(-1, "loginVerifyEntity is null");
          return;
        }
        UserData userData = loginVerifyEntity.toUserData();
        // The user data is saved before the agreement prompt, so it stays set even when the user
        // refuses and the callback reports failure.
        SDKData.Companion.getInstance().setUserData(userData);
        // Only onAccept and onRefuse finish the login through the callback; onShow just records an
        // analysis event.
        UserAgreementSDK.load(false, loginVerifyEntity.getOpenId(), new LoadCallback() {
          @Override
          public void onRefuse() {
            PlatformTools.analysisReport("agreement_refuse");
            callback.onFailure(-1, "do not accept user agreement,login cancel");
          }

          @Override
          public void onAccept() {
            PlatformTools.analysisReport("agreement_agree");
            callback.onSuccess(loginVerifyEntity);
          }

          @Override
          public void onShow() {
            PlatformTools.analysisReport("agreement_show");
          }
        });
      }

      @Override
      public void onUiFailure(int i, String s) {
        callback.onFailure(i, s);
      }
    });
  }

  public static void iapVerify(final String receipt, String receiptSign, final IapVerifyCallback callback) {
    Map<String, Object> params = new HashMap<String, Object>();
    params.put("receipt", receipt);
    params.put("app_id", InfoModuleHandler.Companion.getInstance().getAppId());
    params.put("client_type", 2);
    params.put("device", InfoModuleHandler.Companion.getInstance().getDeviceId());
    params.put("receipt_sign", receiptSign);
    // The signature is taken before pay_plat is put in, so pay_plat is sent but not signed.
    params.put("sign", Tools.sign(params, InfoModuleHandler.Companion.getInstance().getAppKey()));
    params.put("pay_plat","huawei");
    OkhttpHelper.post(H.base + "combo/cashier/cashier/verify", params, H.getHeader(), new SimpleCallback<IapVerifyEntity>() {
      @Override
      public void onUiSuccess(IapVerifyEntity iapVerifyEntity) {
        // The response body is not read; success hands back the receipt string the caller passed
        // in.
        callback.onSuccess(receipt);
      }

      @Override
      public void onUiFailure(int code, String s) {
        ComboLog.e("iap verify receipt failed:" + receipt);
        callback.onFailed(code, s);
      }
    }, false);
  }

  public interface LoginCallback {
    void onSuccess(PlatformApiServer.LoginVerifyEntity loginVerifyEntity);

    void onFailure(int index, String msg);
  }

  public static String getServerName(GameData gameData) {
    String serverName = gameData.getServerName();
    if (TextUtils.isEmpty(serverName)) {
      serverName = "1_region";
    }
    return serverName;
  }

  public static String getRoleName(GameData gameData) {
    String roleName = gameData.getRoleName();
    if (TextUtils.isEmpty(roleName)) {
      // With an empty server name and role id "42", this gives "1_region_42".
      roleName = getServerName(gameData) + "_" + gameData.getRoleId();
    }
    return roleName;
  }

  /**
   * Returns 1 when the level is empty or not an integer, so "30" gives 30 and "abc" gives 1.
   */
  public static int getRoleLevel(GameData gameData) {
    int roleLevelInt = 1;
    String roleLevel = gameData.getRoleLevel();
    if (!TextUtils.isEmpty(roleLevel)) {
      try {
        roleLevelInt = Integer.parseInt(roleLevel);
      } catch (Exception e) {
        roleLevelInt = 1;
      }
    }
    return roleLevelInt;
  }
}
