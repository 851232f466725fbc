/*
 * A vertical LinearLayout that hosts a WebView taken from WebViewManager, with children chosen by
 * the int type. SIMPLE adds a white header, a thin divider and a top progress bar over the page,
 * while FULL adds only a top-right close button, hidden until setAction is called. The constructor
 * stores its arguments and then calls init, which builds the children, attaches the WebViewClient
 * and feeds page progress to the bar. A BaseWebClient reports page titles back through
 * updateTitle. On detach the WebView is handed back to WebViewManager.onDestroy and the stored
 * context is cleared.
 */
package com.torvinor.module.notice.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.module.notice.BaseWebClient;
import com.torvinor.module.notice.WebViewManager;
import com.torvinor.module.notice.constants.Icon;
import com.torvinor.module.notice.utils.NoticeUtils;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.Tools;
import com.landaRen.support.view.LoadingProgressbar;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class ExWebView extends LinearLayout implements BaseWebClient.LoadUrlSubscriber {

    private WebView mWebView;
    private LoadingProgressbar mProgressBar;
    private Action action;
    private RelativeLayout mRlCover;
    private WebViewClient webClient;
    private Context context;
    private RelativeLayout mHeadView;
    /**
     * Either Type.SIMPLE or Type.FULL; init reads it to decide which children exist, so any other
     * value yields the bare WebView only.
     */
    private int type;
    private SimpleHeaderView headerView;
    private ImageView close;
    /**
     * While true, onBackPressed declines to navigate even if the page has history.
     */
    private boolean interrupt;
    /**
     * Header text shown until a page supplies a non-empty title, and restored whenever it supplies
     * an empty one.
     */
    private String titleName;

    /**
     * Any WebViewClient may drive the page; title updates arrive only through a BaseWebClient.
     */
    public ExWebView(Context context, int type, String titleName, WebViewClient webClient) {
        // The view itself is built on the application context, so getContext() in the builders
        // returns that, while the caller's context is kept in the field and used for icon loading
        // and the WebView lookup.
        super(context.getApplicationContext());
        this.type = type;
        this.context = context;
        this.webClient = webClient;
        this.titleName = titleName;

        // Must run after the fields are assigned, because init reads type, titleName and
        // webClient.
        init();
    }

    public WebView getWebView() {
        return mWebView;
    }

    /**
     * Returns true only when it consumed the press by stepping back in WebView history; false
     * tells the caller to handle back itself.
     */
    public boolean onBackPressed() {
        if (interrupt) {
            return false;
        }
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    private void init() {

        setOrientation(LinearLayout.VERTICAL);
        // fully transparent white
        setBackgroundColor(0x00FFFFFF);

        // Children are added in order, so for SIMPLE the header sits above a 2-unit divider, which
        // sits above the content frame.
        if (type == Type.SIMPLE) {
            mHeadView = createHeadViewTypeSimple();
            addView(mHeadView);
            addView(createLine());
        }

        View mContentView = createContentLayout();

        addView(mContentView);

        // Runs after createContentLayout because that is where mWebView is assigned; called
        // earlier it would hit a null WebView.
        initSetting();

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The progress bar exists only for SIMPLE, so FULL pages skip the update.
                if (Tools.isNotNull(mProgressBar))
                    mProgressBar.setSchedule(newProgress);
            }
        });
    }

    /**
     * Values for the constructor's type argument; they decide whether the header, divider,
     * progress bar or close button are built.
     */
    public interface Type {
        int SIMPLE = 1;
        int FULL = 2;
    }

    private RelativeLayout createHeadViewTypeSimple() {

        headerView = new SimpleHeaderView(getContext().getApplicationContext(), titleName);

        // Header height is 88 design units, converted to device pixels through getPx.
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(88));
        headerView.setLayoutParams(params);
        headerView.setBackgroundColor(Color.WHITE);
        return headerView;
    }

    private TextView createLine() {
        TextView textView = new TextView(getContext().getApplicationContext());
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(2));
        textView.setBackgroundColor(0xFFF1F1F1);
        textView.setLayoutParams(params);
        return textView;
    }

    private LoadingProgressbar createPb() {
        LoadingProgressbar pb = new LoadingProgressbar(getContext().getApplicationContext());
        // The color is clipped from the left edge, so the bar fills left to right; with max 100 it
        // matches WebChromeClient's 0–100 progress values.
        ClipDrawable progressDrawable = new ClipDrawable(new ColorDrawable(0xFF00C3FF), Gravity.LEFT, ClipDrawable.HORIZONTAL);
        pb.setProgressDrawable(progressDrawable);
        pb.setMax(100);
        RelativeLayout.LayoutParams pbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getPx(4));
        pb.setLayoutParams(pbParams);
        return pb;
    }

    private FrameLayout createContentLayout() {
        FrameLayout flContent = new FrameLayout(getContext().getApplicationContext());
        flContent.setBackgroundColor(0x00FFFFFF);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flContent.setLayoutParams(params);

        // The WebView comes from the shared manager rather than being created here, and is
        // returned to it in onDetachedFromWindow.
        mWebView = WebViewManager.Companion.getInstance().getWebView(context.getApplicationContext());
        // -1 is the value of MATCH_PARENT, so the page fills the frame.
        LinearLayout.LayoutParams pa = new LinearLayout.LayoutParams(-1, -1);
        mWebView.setLayoutParams(pa);
        flContent.addView(mWebView);

        mWebView.setBackgroundColor(0x00FFFFFF);

        if (type == Type.FULL) {
            close = new ImageView(getContext());
            FrameLayout.LayoutParams closeParams = new FrameLayout.LayoutParams(getPx(50), getPx(50));
            // This local drawable shadows the close field, which is why the next lines use
            // this.close.
            Drawable close = DrawableUtils.newClickedDrawable(
                    DrawableUtils.getDrawable(context, Icon.INSTANCE.getIconPath("web_close.png"), getPx(34), getPx(34)),
                    DrawableUtils.getDrawable(context, Icon.INSTANCE.getIconPath("web_close_pressed.png"), getPx(34), getPx(34))
            );
            this.close.setImageDrawable(close);
            this.close.setLayoutParams(closeParams);
            // Setting gravity after setLayoutParams still applies, since the view holds this same
            // params object.
            closeParams.gravity = Gravity.RIGHT | Gravity.TOP;
            // Padding is in raw pixels, not converted through getPx like the other sizes.
            this.close.setPadding(8, 8, 8, 8);
            // Shown once setAction gives it something to do.
            this.close.setVisibility(GONE);
            flContent.addView(this.close);
        }

        if (type == Type.SIMPLE) {
            mProgressBar = createPb();
            // Added after the WebView, so within the FrameLayout it draws on top of the page at
            // the top edge.
            flContent.addView(mProgressBar);
        }

        return flContent;
    }

    private RelativeLayout createCoverLayout() {
        RelativeLayout rlNet = new RelativeLayout(getContext().getApplicationContext());
        rlNet.setBackgroundColor(Color.WHITE);
        LinearLayout.LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        rlNet.setLayoutParams(params);

        LinearLayout llCenter = new LinearLayout(getContext().getApplicationContext());
        llCenter.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.CENTER_IN_PARENT);
        llCenter.setLayoutParams(layout);

        ImageView iv = new ImageView(getContext().getApplicationContext());
        iv.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.INSTANCE.getIconPath("h5_network_error.png"), getPx(186), getPx(132)));
        LinearLayout.LayoutParams layoutParams = new LayoutParams(getPx(186), getPx(132));
        // 1 is Gravity.CENTER_HORIZONTAL, centering each child in the vertical column.
        layoutParams.gravity = 1;
        iv.setLayoutParams(layoutParams);
        llCenter.addView(iv);

        TextView tvNetErr = new TextView(getContext().getApplicationContext());
        tvNetErr.setText(NoticeUtils.INSTANCE.getString("network_time_out"));
        // Size is given in pixels derived from design units, so text scales with the screen like
        // the rest of the layout.
        tvNetErr.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32));
        tvNetErr.setTextColor(0xFF333333);
        LinearLayout.LayoutParams params1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params1.topMargin = getPx(40);
        params1.gravity = 1;
        tvNetErr.setLayoutParams(params1);
        llCenter.addView(tvNetErr);

        TextView tvNetTip = new TextView(getContext().getApplicationContext());
        tvNetTip.setText(NoticeUtils.INSTANCE.getString("check_network"));
        tvNetTip.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        tvNetTip.setTextColor(0xFF999999);
        LinearLayout.LayoutParams params2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params2.topMargin = getPx(32);
        params2.gravity = 1;
        tvNetTip.setLayoutParams(params2);
        llCenter.addView(tvNetTip);

        TextView tvRefresh = new TextView(getContext().getApplicationContext());
        tvRefresh.setBackground(new RoundCorner(getPx(4), 1, 0xFF333333));
        tvRefresh.setText(NoticeUtils.INSTANCE.getString("refresh"));
        tvRefresh.setTextColor(0xFF333333);
        LinearLayout.LayoutParams params3 = new LayoutParams(getPx(180), getPx(78));
        params3.topMargin = getPx(80);
        params3.gravity = 1;
        tvRefresh.setGravity(Gravity.CENTER);
        tvRefresh.setLayoutParams(params3);
        llCenter.addView(tvRefresh);

        tvRefresh.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mRlCover.setVisibility(View.GONE);
                mWebView.reload();
            }
        });

        rlNet.addView(llCenter);
        // Built hidden; hideCover and the refresh button also only hide it.
        rlNet.setVisibility(GONE);
        return rlNet;
    }

    private void initSetting() {
        // Only a BaseWebClient gets this view as subscriber; any other client still drives the
        // page, but updateTitle is never called.
        if (webClient instanceof BaseWebClient) {
            ((BaseWebClient) webClient).setSubscriber(this);
        }
        mWebView.setWebViewClient(webClient);
    }

    public void hideCover() {
        if (Tools.isNotNull(mRlCover))
            mRlCover.setVisibility(GONE);
    }

    /**
     * Converts a size in design units to device pixels via ScreenUtils, so every dimension here
     * scales with the screen.
     */
    private int getPx(int i) {
        return ScreenUtils.getDesignPx(getContext(), i);
    }

    @Override
    public void finish(String interface_script_method) {
    }

    public void hideClose() {
    }

    @Override
    public void onError() {
    }

    @Override
    public void updateTitle(String title) {
        // headerView exists only for SIMPLE, so FULL ignores titles; a null or empty title falls
        // back to the constructor's titleName.
        if (Tools.isNotNull(headerView)) {
            if (TextUtils.isEmpty(title)) {
                headerView.setHeader(titleName);
            } else
                headerView.setHeader(title);
        }
    }

    /**
     * For SIMPLE the action is wired to the header's close and back callbacks; for FULL the hidden
     * close button is revealed and calls onClose, so onBack is reachable only through the header.
     * Calling again replaces the listeners, and the action lives only inside them.
     */
    public void setAction(Action action) {
        if (Tools.isNotNull(headerView)) {
            headerView.setCloseListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    action.onClose();
                    // The Kotlin Function0<Unit> signature forces a return value in Java; null is
                    // returned.
                    return null;
                }
            });

            headerView.setBackListener(new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    action.onBack();
                    return null;
                }
            });

        } else {
            if (Tools.isNotNull(this.close)) {
                this.close.setVisibility(VISIBLE);
                this.close.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.onClose();
                    }
                });
            }
        }
    }

    public interface Action {

        void onClose();

        void onBack();
    }


    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Gives the WebView back to the manager that supplied it, then drops the context
        // reference.
        WebViewManager.Companion.getInstance().onDestroy(mWebView);
        context = null;
    }
}
