/*
 * Shows one named web page in a dialog with a full-screen theme, with a navigation bar under the
 * page, and setFrame can move and resize the window. The web view comes from WebViewManager and
 * goes back to it on dismiss. Dismiss also removes the name, tells the game WebViewDone and calls
 * the shared listener's onClose. The inner Client forwards page events to the game under the
 * dialog's name and enables back and forward only when the page history allows. OnMenuShareBridge
 * passes a result object to a named page function on the main handler.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landaRen.support.utils.LogUtils;
import com.torvinor.support.basewebview.WebViewVolume;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One named web view of the game: a dialog over its activity with the page above a navigation bar
 * (back, forward, reload, close). The game's GameObject of the same name hears PageStarted and
 * PageFinished (url), PageErrorReceived (code|description), ReceivedMessage (a uniwebview:// link
 * the page opens) and WebViewDone (closed).
 */
public class WebDialog extends Dialog {

    private static final String URL_KEY = "uniwebview://";

    private final String name;
    public final WebView webView;
    public final OnMenuShareBridge onMenuShareBridge = new OnMenuShareBridge();
    final LinearLayout navigationBar;
    private final ImageView back;
    private final ImageView forward;
    /**
     * Gates only the system back key; the bar's back button ignores it.
     */
    private boolean backEnabled = true;
    boolean isShow;
    boolean isSetFrame;

    WebDialog(Activity activity, String name) {
        super(activity, android.R.style.Theme_NoTitleBar_Fullscreen);
        this.name = name;
        webView = WebViewManager.getInstance().getWebView(activity);
        webView.setWebViewClient(new Client());

        navigationBar = new LinearLayout(activity);
        navigationBar.setBackground(DrawableUtils.getDrawable(activity, Icon.NAVIGATION_BG));
        back = addButton(DrawableUtils.newSelector(activity, Icon.BACK, Icon.BACK_SELECTED, "", Icon.BACK_UNCLICKED), v -> webView.goBack());
        forward = addButton(DrawableUtils.newSelector(activity, Icon.FORWARD, Icon.FORWARD_SELECTED, "", Icon.FORWARD_UNCLICKED), v -> webView.goForward());
        addButton(DrawableUtils.newSelector(activity, Icon.RELOAD, Icon.RELOAD_SELECTED), v -> webView.reload());
        addButton(DrawableUtils.newSelector(activity, Icon.CLOSE, Icon.CLOSE_SELECTED), v -> dismiss());
        // Both start disabled because a new view has no history; onPageFinished updates them after
        // each load.
        back.setEnabled(false);
        forward.setEnabled(false);

        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(navigationBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (48 * activity.getResources().getDisplayMetrics().density)));
        setContentView(root);

        // The game stays visible and touchable around a frame smaller than the screen.
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Touches outside never close it, so it closes through the close button, back on the first
        // page, or a direct dismiss call.
        setCanceledOnTouchOutside(false);
    }

    private ImageView addButton(Drawable image, View.OnClickListener listener) {
        ImageView button = new ImageView(getContext());
        button.setImageDrawable(image);
        button.setOnClickListener(listener);
        navigationBar.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    void load(String url) {
        webView.loadUrl(url);
    }

    /**
     * Position and size in screen pixels, from the top left corner.
     */
    void setFrame(int x, int y, int width, int height) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // Without this gravity, x and y would shift the dialog from its default centred place.
        // With it, setFrame(100, 50, 600, 400) puts a 600×400 window 100 pixels from the left and
        // 50 from the top.
        params.gravity = Gravity.START | Gravity.TOP;
        params.x = x;
        params.y = y;
        params.width = width;
        params.height = height;
        getWindow().setAttributes(params);
    }

    void setBouncesEnabled(boolean enabled) {
        webView.setOverScrollMode(enabled ? View.OVER_SCROLL_ALWAYS : View.OVER_SCROLL_NEVER);
    }

    void setBackEnabled(boolean enabled) {
        backEnabled = enabled;
    }

    void hideNavigationBar(boolean hide) {
        navigationBar.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    /**
     * Back goes back in the page's history, or closes the web view at its first page.
     */
    @Override
    public void onBackPressed() {
        // While back is disabled the key is swallowed and never reaches the dialog's default
        // handling.
        if (!backEnabled) {
            return;
        }
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        // Every close path here ends in dismiss, so this is where the name is removed, the web
        // view is handed back and the game hears WebViewDone; the listener may be null.
        super.dismiss();
        MiHoYoWebview.remove(name);
        WebViewManager.getInstance().onDestroy(webView);
        MiHoYoWebview.sendUnityMessage(name, "WebViewDone", "");
        if (MiHoYoWebview.listener != null) {
            MiHoYoWebview.listener.onClose();
        }
    }

    private class Client extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.startsWith(URL_KEY)) {
                MiHoYoWebview.sendUnityMessage(name, "ReceivedMessage", url);
                return true;
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            MiHoYoWebview.sendUnityMessage(name, "PageStarted", url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // History is known only once a page finishes, so the bar buttons are refreshed here;
            // after moving to a second page, back becomes enabled.
            back.setEnabled(view.canGoBack());
            forward.setEnabled(view.canGoForward());
            WebViewVolume.apply(view);
            MiHoYoWebview.sendUnityMessage(name, "PageFinished", url);
            if (MiHoYoWebview.listener != null) {
                MiHoYoWebview.listener.onPageFinish();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            MiHoYoWebview.sendUnityMessage(name, "PageErrorReceived", errorCode + "|" + description);
        }
    }

    /**
     * Answers a page's share request: calls the page's function callbackName with
     * {"retcode", "message", "data"}.
     */
    public static class OnMenuShareBridge {

        public void callback(WebView webView, String callbackName, int ret, String msg, Map<String, Object> data) {
            try {
                // A null data map is sent as JSON null, so ret 0 with msg ok and no data runs
                // callbackName({"retcode":0,"message":"ok","data":null}) in the page.
                JSONObject result = new JSONObject().put("retcode", ret).put("message", msg)
                        .put("data", data == null ? JSONObject.NULL : new JSONObject(data));
                // The script is posted to the main handler because WebView calls belong on the UI
                // thread, which lets this method be called from another thread.
                MiHoYoWebview.mMainHandler.post(() -> webView.evaluateJavascript(callbackName + "(" + result + ")", null));
            } catch (JSONException e) {
                // When the result can't be built as JSON, only this log line runs and the page
                // function is not called.
                LogUtils.e("share callback failed", e);
            }
        }
    }
}
