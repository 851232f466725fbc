package com.landaRen.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.callback.LoginCallback;
import com.landaRen.sdk.platform.callback.UnRegisterCallback;
import com.landaRen.sdk.platform.common.utils.DBManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.module.BaseActivity;
import com.landaRen.sdk.platform.module.bind.BindManager;
import com.landaRen.sdk.platform.module.init.InitManager;
import com.landaRen.sdk.platform.module.login.LoginManager;
import com.landaRen.sdk.platform.module.realname.modify.SafetyVerifyManager;
import com.landaRen.sdk.platform.module.unregister.UnRegisterManager;
import com.torvinor.module.notice.view.ExWebView;
import com.landaRen.sdk.platform.module.web.webclient.BaseWebClient;
import com.landaRen.sdk.platform.module.web.webclient.BindWebClient;
import com.landaRen.sdk.platform.module.web.webclient.ForgetPwdWebClient;
import com.landaRen.sdk.platform.module.web.webclient.UserCenterWebClient;
import com.landaRen.sdk.platform.module.web.webclient.VerifyWebClient;
import com.landaRen.support.utils.LiuHaiScreenUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ToastUtils;

/**
 * Web page hosted inside SdkActivity; the "type" extra decides which client callbacks run when the
 * page reports a result.
 */
public class WebActivity extends BaseActivity {


  private ExWebView mWebView;
  private String url;
  private boolean isBindSuccess = false;
  private int type;

  public WebActivity(SdkActivity mSdkActivity, Intent intent) {
    super(mSdkActivity, intent);

    // A missing "type" extra falls back to 1, the forgot-password client.
    type = intent.getIntExtra("type", 1);

    mWebView = new ExWebView(mSdkActivity,
        2,
        intent.getStringExtra("title"),
        getWebClient(type)
    );

    mSdkActivity.setContentView(mWebView);

    LogUtils.d("mWebView:" + mWebView.getParent());


    url = intent.getStringExtra("web_url");

    mWebView.getWebView().loadUrl(url);

    LiuHaiScreenUtils.deal(getSdkActivity(), true);
  }

  @Override
  public boolean interceptBackPressed() {
    // True means the web view consumed the back press, so the host does not close.
    return mWebView.onBackPressed();
  }

  // Picks the web client that handles the page callbacks for the given web type
  private BaseWebClient getWebClient(int type) {
    if (type == 1) {
      return new ForgetPwdWebClient() {
        @Override
        public void onSuccess(String username, String password) {
          // Type 1 returns to account login with the username; the password is not used.
          LoginManager.getInstance().accountLoginWithUsername(username);
          WebActivity.this.mSdkActivity.finish();
        }
      };
    } else if (type == 2) {
      return new UserCenterWebClient() {
        @Override
        public void logout() {
          WebActivity.this.mSdkActivity.finish();
          // The account is cleared before onSwitch so the callback sees no current account.
          SdkConfig.getInstance().clearCurrentAccount();
          LoginCallback callback = LoginManager.getInstance().getCallback();
          if (callback != null) {
            callback.onSwitch();
          }
        }

        @Override
        public void changePwd(String newToken) {
          WebActivity.this.mSdkActivity.finish();
          ToastUtils.show(WebActivity.this.mSdkActivity.getApplicationContext(),
              MDKTools.getString("change_password_success"));

          // An empty token keeps the stored one; the toast has already been shown either way.
          if (TextUtils.isEmpty(newToken)) {
            return;
          }

          // Assumes a current account exists while the user center is open.
          SdkConfig.getInstance()
              .getCurrentAccount()
              .setToken(newToken);
          DBManager.getInstance().saveOrUpdate(SdkConfig.getInstance().getCurrentAccount());
        }

        @Override
        public void bind() {
          WebActivity.this.getSdkActivity().finish();
          InitManager.getInstance().callOpenBindCallback();
        }

        @Override
        public void tokenError() {
          // A token error is handled the same as a logout.
          logout();
        }

        @Override
        public void unRegister() {
          UnRegisterManager.unRegister(new UnRegisterCallback() {
            @Override
            public void onSuccess() {
              // Logout happens only after unregistering succeeds.
              logout();
            }
          });
        }
      };
    } else if (type == 4) {
      return new ForgetPwdWebClient() {
        @Override
        public void onSuccess(String username, String password) {
          // Type 4 goes back to the previous screen instead of logging in.
          WebActivity.this.onBackPressed(true);
        }
      };
    } else if (type == 6) {
      return new BindWebClient() {
        @Override
        public void bindRealName(boolean b) {
          WebActivity.this.mSdkActivity.finish();
          // Must be set before onDestroy checks it; finish() only schedules destruction, so
          // setting it afterwards still works.
          WebActivity.this.isBindSuccess = true;
          // Refresh codes follow the bind kind: 3 real name, 2 mobile, 1 email.
          BindManager.Companion.getInstance().refreshUserData(3);
        }

        @Override
        public void bindMobile(String mobile) {
          WebActivity.this.mSdkActivity.finish();
          WebActivity.this.isBindSuccess = true;
          BindManager.Companion.getInstance().refreshUserData(2);
        }

        @Override
        public void bindEmail(String email) {
          WebActivity.this.mSdkActivity.finish();
          WebActivity.this.isBindSuccess = true;
          BindManager.Companion.getInstance().refreshUserData(1);
        }
      };
    } else if (type == 7) {
      return new VerifyWebClient() {
        @Override
        public void onSuccess() {
          WebActivity.this.mSdkActivity.finish();
          SafetyVerifyManager.verifyOtherSuccess();
        }

        @Override
        public void onTicketInvalid(String ticket) {
          WebActivity.this.mSdkActivity.finish();
          SafetyVerifyManager.verifyOtherTicketInvalid(ticket);
        }
      };
    }
    // Any other type gets a plain client with no result callbacks.
    return new BaseWebClient();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Bind page closed without a successful bind
    if (type == 6 && !isBindSuccess) {
      // Web bind type 4 refreshes user data instead of reporting failure.
      if (BindManager.Companion.getInstance().getWebBindType() == 4) {
        BindManager.Companion.getInstance().refreshUserData(4);
      } else {
        BindManager.Companion.getInstance().bindWebFailed();
      }
    }
  }
}
