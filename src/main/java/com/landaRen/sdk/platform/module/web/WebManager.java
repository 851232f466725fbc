package com.landaRen.sdk.platform.module.web;

import android.content.Intent;
import android.text.TextUtils;

import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.support.utils.LogUtils;

/**
 * Opens a URL in WebActivity inside SdkActivity.
 */
public class WebManager {

  public static WebManager getInstance() {
    return WebManager.Inner.INSTANCE;
  }

  /**
   * 普通web页
   * @param url URL
   */
  public void load(String url) {
    // Plain page: type 2 (user center client), no back target, CLEAR_TOP off.
    load(url, "", null, 2, "", false);
  }

  /**
   * 页面任务完成时跳转到目标界面
   * @param url URL
   * @param backModel 目标界面
   * @param intent 目标界面所需参数
   */
  public void load(String url, String backModel, Intent intent,String title) {
    // Defaults to type 1, the forgot-password client.
    load(url, backModel, intent, 1,title);
  }

  public void load(String url, String backModel, Intent intent, int type,String title) {
    load(url, backModel, intent, type, title, true);
  }

  public void load(
      String url,
      String backModel,
      Intent intent,
      int type,
      String title,
      boolean clearTop
  ) {
    Intent webIntent = new Intent(SdkConfig.getInstance().getActivity(), SdkActivity.class);
    if (!TextUtils.isEmpty(backModel)) {
      webIntent.putExtra("back_model", backModel);

      if (intent != null) {
        // Caller extras are copied only with a back target; the keys set below then override any
        // of the same name.
        webIntent.putExtras(intent);
      }
    }

    webIntent.putExtra("model", "com.landaRen.sdk.platform.module.web.WebActivity");
    webIntent.putExtra("dialog_style", false);
    webIntent.putExtra("type", type);
    webIntent.putExtra("title", title);
    // NEW_TASK is always set; CLEAR_TOP only when clearTop is true.
    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    if (clearTop) {
      webIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    webIntent.putExtra("web_url", url);
    LogUtils.d("load url:" + url);

    SdkConfig.getInstance().getActivity().startActivity(webIntent);
  }

  private static class Inner {

    private static final WebManager INSTANCE = new WebManager();
  }
}
