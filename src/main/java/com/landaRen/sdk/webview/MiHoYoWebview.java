/*
 * Static facade that lets Unity code drive named web dialogs. Each public call checks the name,
 * then posts its work to the main-thread handler, where the WebDialog cached under that name is
 * looked up and changed. init must run first for a name, because every later posted task drops the
 * call when no dialog is cached. User agents work at three levels: a global value applied when a
 * dialog is created, per-name overrides in cacheUserAgents, and defaultUa captured by the most
 * recent init. sendUnityMessage forwards text to Unity, and listener holds page-finish and close
 * callbacks.
 */
package com.landaRen.sdk.webview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.WebView;

import com.landaRen.support.utils.LogUtils;
import com.unity3d.player.UnityPlayer;

import java.util.concurrent.ConcurrentHashMap;

public class MiHoYoWebview {

    /**
     * Written on the main thread by each init task and volatile so a caller spinning on another
     * thread sees the write; every init overwrites it, so it reflects the last dialog created.
     */
    private static volatile String defaultUa;
    /**
     * When non-empty, applied to each dialog created afterwards; dialogs that already exist keep
     * their current UA.
     */
    private static volatile String globalUserAgent;

    public static Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * Keyed by the init name; a second init with the same name replaces the cached entry without
     * dismissing the earlier dialog.
     */
    private static ConcurrentHashMap<String,WebDialog> cacheWebDialogs = new ConcurrentHashMap();
    /**
     * Per-name UA overrides from setUserAgent, read by getUserAgent even before the dialog for
     * that name exists.
     */
    private static ConcurrentHashMap<String,String> cacheUserAgents = new ConcurrentHashMap<>();

    /**
     * Called from another thread, this blocks until defaultUa is non-empty. Called on the main
     * thread, it returns before the dialog exists, but calls posted after it still find the dialog
     * because the handler runs tasks in order.
     */
    public static void init(final Activity activity, final String name){
        LogUtils.d(String.format("init:%s",name));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = new WebDialog(activity, name);
                cacheWebDialogs.put(name, dialog);

                // The global UA replaces the WebView's built-in one and also becomes defaultUa, so
                // getUserAgent reports the UA actually in use.
                if (!TextUtils.isEmpty(globalUserAgent)) {
                    dialog.webView.getSettings().setUserAgentString(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = dialog.webView.getSettings().getUserAgentString();
                }
            }
        });

        // Once any earlier init has set defaultUa, this check passes at once and does not wait for
        // the new dialog.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, wait until the dialog has been created and the UA is known
            while(TextUtils.isEmpty(defaultUa)) {

            }
        }
    }

    /**
     * Same flow as the Activity overload, but the dialog is built on UnityPlayer.currentActivity
     * as read when the posted task runs.
     */
    public static void init(final String name){
        LogUtils.d(String.format("init:%s", name));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = new WebDialog(UnityPlayer.currentActivity, name);
                LogUtils.d("init dialog " + dialog);
                cacheWebDialogs.put(name, dialog);

                if (!TextUtils.isEmpty(globalUserAgent)) {
                    dialog.webView.getSettings().setUserAgentString(globalUserAgent);
                    defaultUa = globalUserAgent;
                } else {
                    defaultUa = dialog.webView.getSettings().getUserAgentString();
                }
            }
        });

        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread, wait until the dialog has been created and the UA is known
            while(TextUtils.isEmpty(defaultUa)) {

            }
        }
    }

    public static void load(final String name,final String url){
        LogUtils.d(String.format("load:%s,url:%s",name,url));
        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }
        // An empty url returns quietly, while an uninitialised name is logged as an error later on
        // the main thread.
        if (TextUtils.isEmpty(url)){return;}
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog==null){
                    LogUtils.e(String.format("the name %s does not init,please check it!!!",name));
                    return;
                }
                dialog.load(url);
            }
        });
    }

    public static void hide(final String name){
        LogUtils.d(String.format("hide:%s",name));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    // The requested visibility is recorded on the dialog before it is applied.
                    dialog.isShow = false;
                    dialog.hide();
                }
            }
        });
    }

    public static void show(final String name){
        LogUtils.d(String.format("show:%s",name));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    dialog.isShow = true;
                    dialog.show();
                }
            }
        });
    }

    public static void setZoomEnable(final String name,final boolean enabled){
        LogUtils.d(String.format("setZoomEnable:%s,enabled:%s",name,enabled+""));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    dialog.webView.getSettings().setSupportZoom(enabled);
                }
            }
        });
    }


    public static void setFrame(final String name, final int x, final int y, final int width, final int height ){
        LogUtils.d(String.format("setFrame:%s,x:%s,y:%s,width:%s,height:%s",name,x+"",y+"",width+"",height+""));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog==null){
                    return;
                }
                // Marks the frame as explicitly set before the x, y, width and height are applied.
                dialog.isSetFrame = true;
                dialog.setFrame(x,y,width,height);
            }
        });
    }

    public static void setBouncesEnabled(final String name,final boolean enabled){
        LogUtils.d(String.format("setBouncesEnabled:%s,enabled:%s",name,enabled+""));
        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    dialog.setBouncesEnabled(enabled);
                }
            }
        });
    }

    public static void close(final String name){
        LogUtils.d(String.format("close:%s",name));

        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    // Only dismisses; this method does not remove the entry from cacheWebDialogs.
                    dialog.dismiss();
                }
            }
        });
    }

    public static void setBackButtonEnabled(final String name,final boolean enabled){
        LogUtils.d(String.format("setBackButtonEnabled:%s,enabled:%s",name,enabled+""));
        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    dialog.setBackEnabled(enabled);
                }
            }
        });
    }

    public static void  setShowSpinnerWhileLoading(final String name, final boolean show) {

    }

    /**
     * Reads on the calling thread without posting. A per-name override wins, otherwise defaultUa
     * is returned, which is null until some init task has run. Example: after setUserAgent("a",
     * "X"), getUserAgent("a") returns "X" and getUserAgent("b") returns defaultUa.
     */
    public static String getUserAgent(final String name) {
        LogUtils.d(String.format("getUserAgent:%s", name));
        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return "";
        }

        if (cacheUserAgents.containsKey(name)) {
            return cacheUserAgents.get(name);
        } else {
            return defaultUa;
        }
    }

    /**
     * Only dialogs created by later init calls pick this value up.
     */
    public static void setGlobalUserAgent(String globalUserAgent) {
        MiHoYoWebview.globalUserAgent = globalUserAgent;
    }

    /**
     * When no global UA is set, a temporary WebView is created on the main thread to read the
     * platform default and is then handed back to WebViewManager. The caller spins until
     * globalUserAgent is filled, and that stored value is then also applied by later inits.
     */
    public static String getGlobalUserAgent() {
        if (TextUtils.isEmpty(globalUserAgent)) {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebView webView = WebViewManager.getInstance().getWebView(UnityPlayer.currentActivity);
                    globalUserAgent = webView.getSettings().getUserAgentString();
                    WebViewManager.getInstance().onDestroy(webView);
                }
            });

            // Wait until the main thread has read the default UA
            while(TextUtils.isEmpty(globalUserAgent)) {

            }
        }

        return globalUserAgent;
    }

    /**
     * The override is stored at once, so getUserAgent reflects it immediately. The WebView setting
     * is applied later on the main thread, and only if the dialog exists by then.
     */
    public static void setUserAgent(final String name, final String ua) {
        LogUtils.d(String.format("setUserAgent:%s,content:%s", name, ua));
        if (nameIsNull(name)){
            LogUtils.d("name is empty");
            return;
        }

        cacheUserAgents.put(name, ua);
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                if (dialog!=null){
                    dialog.webView.getSettings().setUserAgentString(ua);
                }
            }
        });
    }


    public static void hideNavigationBar(final String name, final boolean hide) {
        LogUtils.d(String.format("hideNavigationBar:%s,enabled:%s", name, hide + ""));
        if (nameIsNull(name)) {
            LogUtils.d("name is empty");
            return;
        }

        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                WebDialog dialog = cacheWebDialogs.get(name);
                LogUtils.d("hideNavigationBar dialog : " + dialog);
                if (dialog != null) {
                    dialog.hideNavigationBar(hide);
                }
            }
        });
    }

    /**
     * The dialog created by init under this name, or null once it is closed.
     */
    public static WebDialog get(String name) {
        return cacheWebDialogs.get(name);
    }

    /**
     * After removal, every posted call with this name is ignored until init runs again.
     */
    static void remove(String name) {
        cacheWebDialogs.remove(name);
    }

    static void sendUnityMessage(String target, String func, String msg) {
        LogUtils.i("send unity message:" + target + ",func :" + func + ",message:" + msg);
        // Calls the method func on the Unity object named target, passing msg as its single string
        // argument.
        UnityPlayer.UnitySendMessage(target, func, msg);
    }


    private static boolean nameIsNull(final String name){
        // Null and empty names are both treated as missing.
        return TextUtils.isEmpty(name);
    }

    public static void setCallbackListener(Listener listener) {
        // A single static slot, so a later call replaces the earlier listener.
        MiHoYoWebview.listener = listener;
    }


    public interface Listener {
        void onPageFinish();
        void onClose();
    }

    public static  Listener listener;
}
