/*
 * Builds a framed SDK page: a vertical column centred in this RelativeLayout, drawn over a
 * nine-patch background, holding a title row and then a ScrollView with the page body. The many
 * constructors differ only in which arguments they fix, and all funnel into the two init
 * overloads; the shorter one supplies a non-bold title and -1 as the "no color" value. The title
 * row may carry a back button, a logo or text title, a light-grey label in dev builds, and a close
 * button. Each button has a default handler that setBackOnClickListener or setCloseOnClickListener
 * can replace. Subclasses supply the body by overriding getContentView or its varargs form; both
 * run inside this constructor, before the subclass's own field initializers, so the body can rely
 * only on what arrives through objects.
 */
package com.landaRen.sdk.platform.common.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.SdkActivity;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.MdkDomain;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleLayout extends RelativeLayout {

    /**
     * Receives the raw text on every change made to an InputLayout wired through setInputFilter.
     */
    public interface InputListener {
        void onTextChanged(String text);
    }

    /**
     * ID_CLOSE and ID_TITLE_SCENE are set as view ids in this class; ID_TITLE_SCENE also anchors
     * the dev label, and ID_PASSWORD is handed to the font pass in init.
     */
    protected static final int ID_PASSWORD = 20;
    protected static final int ID_CLOSE = 10;
    protected static final int ID_TITLE_SCENE = 30;
    protected static final int EXT_AREA = 15;

    /**
     * Built only when showBack is true; otherwise stays null.
     */
    protected RelativeLayout mIvBack;
    private RelativeLayout mIvClose;
    /**
     * Pixel width from ScreenUtils.getLayoutWidth, set in init and used for both the column and
     * the optional bottom wrapper.
     */
    private int mLayoutWidth;
    /**
     * The framed vertical column holding the title row and the scroll area; protected so
     * subclasses can reach it.
     */
    protected LinearLayout parent;

    public SimpleLayout(Context context) {
        super(context);
        // MATCH_PARENT as the height argument means the full layout height from ScreenUtils, and
        // as topBar it means the default 92 design-pixel title row.
        init(true, null, true, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showBack) {
        super(context);
        init(true, null, showBack, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showBack, Object... objects) {
        super(context);
        init(true, null, showBack, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true, objects);
    }

    public SimpleLayout(Context context, String title) {
        super(context);
        init(true, title, true, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, String title, boolean showBack) {
        super(context);
        init(true, title, showBack, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true);
    }


    public SimpleLayout(Context context, boolean showBar, int height) {
        super(context);
        // Here the boolean controls only the back button; the title is still shown.
        init(true, null, showBar, height, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBar) {
        super(context);
        // A call with exactly these three arguments resolves to this overload rather than the
        // varargs one below, because Java tries non-varargs matches first.
        init(showTitle, null, showBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true);
    }

    public SimpleLayout(Context context, boolean showBar, int height, int bottom, Object... objects) {
        super(context);
        // A non-zero bottom wraps the column in an extra container of that pixel height.
        init(true, null, showBar, height, LayoutParams.MATCH_PARENT, 0, bottom, null, 0, 0, true, objects);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBar, int height, Object... objects) {
        super(context);
        init(showTitle, null, showBar, height, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true, objects);
    }

    public SimpleLayout(Context context, boolean showTitle, boolean showBar, Object... objects) {
        super(context);
        init(showTitle, null, showBar, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 0, 0, null, 0, 0, true, objects);
    }

    /**
     * 给予外箱子宽高
     */
    public SimpleLayout(Context context, boolean showTitle, boolean showBar, int height, int topBar, Object... objects) {
        // The height goes to the column and topBar to the title row; MATCH_PARENT for either keeps
        // the defaults described above.
        super(context);
        init(showTitle, null, showBar, height, topBar, 0, 0, null, 0, 0, true, objects);
    }

    /**
     * 此方法可以修改关闭图片及位置
     *
     * @param context
     * @param title
     * @param textSize
     * @param iconShow
     * @param iconWidth
     * @param iconHeight
     * @param objects
     */
    public SimpleLayout(Context context, String title, int textSize,
                        String iconShow, int iconWidth, int iconHeight, Object... objects) {
        super(context);
        // 0 - 2 equals WRAP_CONTENT, so the column sizes to its content. No close button is built
        // here, and a textSize of 0 picks the default title size.
        init(true, title, true, 0 - 2, LayoutParams.MATCH_PARENT, textSize, 0, iconShow, iconWidth, iconHeight, false, objects);
    }

    /**
     * 此方法可以修改标题大小，字体大小，字体颜色
     * 可以修改关闭图片及位置
     *
     * @param context
     * @param title
     * @param textSize
     * @param textColor
     * @param textBold
     * @param iconShow
     * @param iconWidth
     * @param iconHeight
     * @param objects
     */
    public SimpleLayout(Context context, String title, int textSize, boolean textBold, int textColor,
                        String iconShow, int iconWidth, int iconHeight, Object... objects) {
        super(context);
        // As above, but textBold and textColor are forwarded too. A textColor of -1 is read as
        // "none", so opaque white (0xFFFFFFFF, which is -1) cannot be chosen this way.
        init(true, title, true, 0 - 2, LayoutParams.MATCH_PARENT, textSize, textBold, textColor, 0, iconShow, iconWidth, iconHeight, false, objects);
    }

    /**
     * 此方法可以修改关闭图片及位置
     *
     * @param context
     * @param title
     * @param textSize
     * @param iconShow
     * @param iconWidth
     * @param iconHeight
     */
    public SimpleLayout(Context context, String title, int textSize,
                        String iconShow, int iconWidth, int iconHeight, boolean showClose) {
        super(context);
        // No objects are forwarded, so getContentView(objects) receives an empty array. A
        // non-empty iconShow replaces the close image, and a non-zero iconWidth or iconHeight
        // replaces its 24 design-pixel default.
        init(true, title, true, 0 - 2, LayoutParams.MATCH_PARENT, textSize, 0, iconShow, iconWidth, iconHeight, showClose);
    }

    /**
     * 此方法可以修改标题大小，字体大小，字体颜色
     * 可以修改关闭图片及位置
     *
     * @param context
     * @param title
     * @param textSize
     * @param textColor
     * @param textBold
     * @param iconShow
     * @param iconWidth
     * @param iconHeight
     */
    public SimpleLayout(Context context, String title, int textSize, boolean textBold, int textColor,
                        String iconShow, int iconWidth, int iconHeight, boolean showClose) {
        super(context);
        init(true, title, true, 0 - 2, LayoutParams.MATCH_PARENT, textSize, textBold, textColor, 0, iconShow, iconWidth, iconHeight, showClose);
    }

    /**
     * Replaces the default back handler set in init; does nothing when no back button was built.
     */
    public void setBackOnClickListener(OnClickListener listener) {
        if (mIvBack != null) {
            mIvBack.setOnClickListener(listener);
        }
    }

    /**
     * Replaces the default handler that finishes the hosting Activity; does nothing when close was
     * not built.
     */
    public void setCloseOnClickListener(OnClickListener listener) {
        if (mIvClose != null) {
            mIvClose.setOnClickListener(listener);
        }
    }

    /**
     * Child 0 is the column, or the bottom wrapper when a non-zero bottom was given, so the new
     * height applies to whichever one frames the page.
     */
    protected void setBgHeight(int height) {
        getChildAt(0).getLayoutParams().height = height;
        getChildAt(0).requestLayout();
    }

    private void init(final boolean showTitle, String title,
                      final boolean showBack, int height, int topBar, int textSize,
                      int bottom, String iconShow, int iconWidth, int iconHeight, boolean showClose, Object... objects) {
        // Fills in a non-bold title with -1 as the "no color" value.
        init(showTitle, title, showBack, height, topBar, textSize, false, -1, bottom, iconShow, iconWidth, iconHeight, showClose, objects);
    }

    private void init(final boolean showTitle, String title,
                      final boolean showBack, int height, int topBar, int textSize, boolean textBold, int textColor,
                      int bottom, String iconShow, int iconWidth, int iconHeight, boolean showClose, Object... objects) {
        mLayoutWidth = ScreenUtils.getLayoutWidth(getContext());
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        parent = new LinearLayout(getContext());
        parent.setOrientation(LinearLayout.VERTICAL);
        int parentWidth = mLayoutWidth;
        // Three cases: -2 (WRAP_CONTENT) is kept as is, -1 (MATCH_PARENT) becomes the pixel height
        // from ScreenUtils.getLayoutHeight, and any other value is used as a pixel height.
        int parentHeight = 0 - 2 == height ? 0 - 2 : ((height == LayoutParams.MATCH_PARENT)
                ? ScreenUtils.getLayoutHeight(getContext()) : height);
        LayoutParams parentParam = new LayoutParams(parentWidth, parentHeight);
        parentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.setLayoutParams(parentParam);
        parent.setBackgroundDrawable(DrawableUtils.getNineDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/bg.9.png")));
        RelativeLayout rlTitle = new RelativeLayout(getContext());
        // MATCH_PARENT here stands for a 92 design-pixel row, not a real match.
        topBar = (topBar == LayoutParams.MATCH_PARENT) ? getPx(92) : topBar;
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, topBar);
        titleParams.leftMargin = getPx(0);
        titleParams.rightMargin = getPx(0);
        titleParams.topMargin = getPx(0);
        rlTitle.setLayoutParams(titleParams);
        if (showBack) {
            mIvBack = createBackOrClose(false, null, 0, 0);
            rlTitle.addView(mIvBack);
            mIvBack.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default back action only acts when the page sits in an SdkActivity; in
                    // any other Context the tap does nothing.
                    if (getContext() instanceof SdkActivity) {
                        ((SdkActivity) getContext()).onCodeBackPressed();
                    }
                }
            });
        }
        if (showTitle) {
            // An empty or null title shows the logo image; otherwise a text title with the given
            // styling.
            if (TextUtils.isEmpty(title)) {
                rlTitle.addView(createTitleView());
            } else {
                rlTitle.addView(createTitleView(title, textSize, textBold, textColor));
            }
        }
        if (MdkDomain.isDev()) {
            // When a title exists, ID_TITLE_SCENE on it lets this label sit to its right.
            rlTitle.addView(createSceneView(showTitle));
        }
        if (showClose) {
            mIvClose = createBackOrClose(true,
                    iconShow, iconWidth, iconHeight);
            rlTitle.addView(mIvClose);
            mIvClose.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The default close action finishes the hosting Activity, if the Context is
                    // one.
                    if (getContext() instanceof Activity) {
                        ((Activity) getContext()).finish();
                    }
                }
            });
        }
        parent.addView(rlTitle);
        ScrollView scrollView = new ScrollView(getContext());
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout linearLayout = new LinearLayout(getContext());
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        scrollView.addView(linearLayout);
        // The no-argument hook wins, and the varargs hook is asked only when it returns null. One
        // of them must return a view, since adding a null child throws.
        View view = getContentView();
        if (view != null) {
            linearLayout.addView(view);
        } else {
            linearLayout.addView(getContentView(objects));
        }
        parent.addView(scrollView);
        // With a non-zero bottom, the column is nested in a second centred container that is
        // bottom pixels tall and as wide as the column; otherwise the column is added directly.
        if (bottom != 0) {
            LinearLayout bottomLinear = new LinearLayout(getContext());
            bottomLinear.setOrientation(LinearLayout.VERTICAL);
            parentWidth = mLayoutWidth;
            parentParam = new LayoutParams(parentWidth, bottom);
            parentParam.addRule(RelativeLayout.CENTER_IN_PARENT);
            bottomLinear.setLayoutParams(parentParam);
            bottomLinear.addView(parent);
            addView(bottomLinear);
        } else {
            addView(parent);
        }
        // When a font path is configured, the typeface is applied across this view tree with
        // ID_PASSWORD passed along in the list; any exception is logged at debug level and does
        // not stop construction.
        if (!TextUtils.isEmpty(SdkConfig.getInstance().getFontsPath())) {
            List<Integer> list = new ArrayList<>();
            list.add(ID_PASSWORD);
            try {
                Tools.applyFont(this, SdkConfig.getInstance().getFontsPath(),
                        Tools.createTypeface(getContext(), SdkConfig.getInstance().getFontsPath()), list);
            } catch (Exception e) {
                LogUtils.d(e.getMessage());
            }
        }
    }

    private TextView createSceneView(boolean showTitle) {
        TextView middle = new TextView(getContext());
        middle.setTextColor(Color.LTGRAY);
        middle.setText("国内测试");
        LayoutParams middleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        middle.setLayoutParams(middleParams);
        // With a title the label sits right of it; without one it is centred. Either way it aligns
        // to the bottom of the title row.
        if (showTitle) {
            middleParams.addRule(RIGHT_OF, ID_TITLE_SCENE);
        } else {
            middleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        middleParams.addRule(ALIGN_PARENT_BOTTOM);
        return middle;
    }

    private RelativeLayout createBackOrClose(boolean isClose,
                                             String iconShow, int iconWidth, int iconHeight) {
        // Design-pixel defaults are 28 for back and 24 for close, and a non-zero iconWidth or
        // iconHeight overrides each. The touch box is 60 larger each way, so a default close
        // button is 84 by 84 design pixels with its 24 by 24 icon centred.
        int width = 28;
        int height = 28;
        if (isClose) {
            width = 24;
            height = 24;
        }
        width = iconWidth == 0 ? width : iconWidth;
        height = iconHeight == 0 ? height : iconHeight;
        RelativeLayout layout = new RelativeLayout(getContext());
        layout.setBackgroundColor(0x00FFFFFF);
        LayoutParams params = new LayoutParams(getPx(width + 60), getPx(height + 60));
        // Close aligns to the right of the title row; back gets no rule, so it sits at the left.
        if (isClose) {
            params.addRule(ALIGN_PARENT_RIGHT);
            layout.setId(ID_CLOSE);
        }
        layout.setLayoutParams(params);
        ImageView iv = new ImageView(getContext());
        LayoutParams ivParam = new LayoutParams(getPx(width), getPx(height));
        String icon = Icon.getIconPath("sdk/image/mdk/normal/back.png");
        // A non-empty iconShow is used for either button; otherwise the image is back.png or
        // close.png by role.
        if (TextUtils.isEmpty(iconShow)) {
            if (isClose) {
                icon = Icon.getIconPath("sdk/image/mdk/normal/close.png");
            }
        } else {
            icon = iconShow;
        }
        ivParam.addRule(CENTER_IN_PARENT);
        iv.setImageDrawable(DrawableUtils.getDrawable(getContext(), icon, getPx(width), getPx(height)));
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setLayoutParams(ivParam);
        layout.addView(iv);
        return layout;
    }

    private TextView createTitleView(String title, int textSize, boolean textBold, int textColor) {
        TextView textView = new TextView(getContext());
        textView.setTextColor(0xFF333333);
        textView.setId(ID_TITLE_SCENE);
        // Any value other than -1 applies the given color, then the current game resource
        // "titleTextColor" overrides it when present; with -1 the title stays 0xFF333333.
        if (textColor != -1) {
            textView.setTextColor(textColor);
            Map<String, String> allMap = (Map) SdkConfig.getInstance().getCurrentGameResource("all");
            String titleColor = allMap.get("titleTextColor");
            if (!TextUtils.isEmpty(titleColor)) {
                textView.setTextColor((int) StringUtils.str2Hex(titleColor));
            }
        }
        // 0 means the default Text SIZE_38, and the size is then scaled from design pixels before
        // use.
        if (textSize == 0) {
            textSize = Text.INSTANCE.getSIZE_38();
        }
        textSize = getPx(textSize);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(CENTER_IN_PARENT);
        textParams.topMargin = getPx(30);
        textView.setText(title);
        textView.setLayoutParams(textParams);
        if (textBold) {
            textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        }
        return textView;
    }

    /**
     * Used when no title text is given: the logo at 176 by 62 design pixels, centred horizontally,
     * 30 design pixels from the top of the title row.
     */
    private ImageView createTitleView() {
        ImageView tvTitle = new ImageView(getContext());
        tvTitle.setId(ID_TITLE_SCENE);
        LayoutParams param = new LayoutParams(getPx(176), getPx(62));
        tvTitle.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/logo.png")));
        param.topMargin = getPx(30);
        param.addRule(CENTER_HORIZONTAL);
        tvTitle.setLayoutParams(param);
        return tvTitle;
    }

    /**
     * Default body hook; returning null makes init fall back to the varargs form.
     */
    protected View getContentView() {
        return null;
    }

    /**
     * Receives the objects passed to the constructor, or an empty array when a constructor
     * forwards none.
     */
    protected View getContentView(Object... objects) {
        return null;
    }

    protected void setInputFilter(InputLayout inputLayout, InputListener listener) {
        setInputFilter(inputLayout, null, listener);
    }

    protected void setInputFilter(InputLayout inputLayout, final String regEx) {
        setInputFilter(inputLayout, regEx, null);
    }

    /**
     * The listener, if any, sees every change first, including empty text. Filtering runs only
     * when both the text and regEx are non-empty. When Tools.stringFilter changes the text, the
     * result is written back and the cursor moved to its end.
     */
    protected void setInputFilter(final InputLayout inputLayout, final String regEx, final InputListener listener) {
        inputLayout.setInputListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (listener != null) {
                    listener.onTextChanged(s.toString());
                }
                if (TextUtils.isEmpty(s)) {
                    return;
                }
                if (TextUtils.isEmpty(regEx)) {
                    return;
                }
                String filter = Tools.stringFilter(s.toString(), regEx);
                if (!s.toString().equals(filter)) {
                    inputLayout.setText(filter);
                    inputLayout.getInput().setSelection(filter.length());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * The column a page's content stands in, with a grey notice on top when one is given.
     */
    protected LinearLayout getContentColumn(String notice) {
        LinearLayout column = new LinearLayout(getContext());
        column.setOrientation(LinearLayout.VERTICAL);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, -2);
        params.leftMargin = getPx(40);
        params.rightMargin = getPx(40);
        params.topMargin = getPx(10);
        column.setLayoutParams(params);
        // Only null skips the notice; an empty string still adds an empty TextView.
        if (notice != null) {
            TextView text = new TextView(getContext());
            text.setTextColor(0xff666666);
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
            text.setText(notice);
            column.addView(text);
        }
        return column;
    }

    /**
     * Scales design pixels to screen pixels through ScreenUtils.getDesignPx; every size in this
     * class passes through it, and subclasses can use it too.
     */
    protected int getPx(int pxValue) {
        return ScreenUtils.getDesignPx(getContext(), pxValue);
    }
}
