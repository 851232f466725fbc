/*
 * Builds a row of login-method buttons, each a transparent horizontal strip of icon plus label,
 * and routes taps to a caller-supplied TypeClickListener. The constructor turns an optional hex
 * color string into an int. init then always creates the account button, adds the guest button
 * when asked, and adds a third button only when the SDK init config enables it. It picks
 * RelativeLayout rules from whichever buttons exist. Each button carries one of three fixed view
 * ids, and onClick maps the tapped view's id back to the matching callback.
 */
package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;

public class LoginTypeLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * View ids given to the buttons; onClick relies on them to tell the buttons apart, so they
     * must stay distinct.
     */
    private static final int ID_GUEST = 0;
    private static final int ID_ACCOUNT = 1;
    private static final int ID_TAPTAP = 2;

    /**
     * One callback per button; the account button reports through the second method.
     */
    public interface TypeClickListener {
        void guest();

        void mihoyo();

        void taptap();
    }

    private TypeClickListener mListener;
    private LinearLayout mLlGuest;
    private LinearLayout mLlAccount;
    private LinearLayout mLlTapTap;
    /**
     * Vertical padding, in design pixels, added above and below each button to enlarge its touch
     * area.
     */
    public static final int EXT_AREA = 15;

    public LoginTypeLayout(Context context, boolean hasGuest, String textColor) {
        this(context, hasGuest, textColor, "");
    }

    /**
     * An empty or null textColor leaves hexColor at 0, which createLoginView reads as "use the
     * default dark grey"; a string that parses to 0 is treated the same way.
     */
    public LoginTypeLayout(Context context, boolean hasGuest, String textColor, String modifyName) {
        super(context);
        int hexColor = 0;
        if (!TextUtils.isEmpty(textColor)) {
            hexColor = (int) StringUtils.str2Hex(textColor);
        }
        init(hasGuest, hexColor, modifyName);
    }


    public void setTypeClickListener(TypeClickListener listener) {
        mListener = listener;
    }

    private void init(boolean hasGuest, int textColor, String modifyName) {
        if (hasGuest) {
            mLlGuest = createLoginView(Icon.getIconPath("sdk/image/mdk/normal/guest.png"),
                    MDKTools.getString("fast_game"), textColor);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            mLlGuest.setLayoutParams(params);
            mLlGuest.setId(ID_GUEST);
            mLlGuest.setOnClickListener(this);
            addView(mLlGuest);
        }
        mLlAccount = createLoginView(Icon.getIconPath("sdk/image/mdk/normal/account.png"),
                TextUtils.isEmpty(modifyName) ? MDKTools.getString("account_login") : modifyName, textColor);
        RelativeLayout.LayoutParams accountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mLlAccount.setLayoutParams(accountParams);
        mLlAccount.setId(ID_ACCOUNT);
        mLlAccount.setOnClickListener(this);
        addView(mLlAccount);
        // Created before the config check so the placement rules below can be set on it whether or
        // not the third button exists; rules on params no view uses have no effect.
        final RelativeLayout.LayoutParams tapParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (SdkConfig.getInstance().getInitConfig().hasTapTap()) {
            mLlTapTap = createLoginView(Icon.getIconPath("sdk/image/mdk/normal/tap_tap.png"),
                    MDKTools.getString("tap_tap"), textColor);
            mLlTapTap.setLayoutParams(tapParams);
            mLlTapTap.setId(ID_TAPTAP);
            mLlTapTap.setOnClickListener(this);
            addView(mLlTapTap);
        }
        // Rules added after setLayoutParams still apply because each view holds these same params
        // objects and layout happens later. The guest button never gets a rule, so it sits at the
        // left. Guest plus account puts account at the right; all three puts account in the centre
        // and the third at the right; account alone is centred; account plus the third leaves
        // account at the left and the third at the right.
        if (hasGuest) {
            if (!SdkConfig.getInstance().getInitConfig().hasTapTap()) {
                accountParams.addRule(ALIGN_PARENT_RIGHT);
            } else {
                accountParams.addRule(CENTER_IN_PARENT);
                tapParams.addRule(ALIGN_PARENT_RIGHT);
            }
        } else {
            if (!SdkConfig.getInstance().getInitConfig().hasTapTap()) {
                accountParams.addRule(CENTER_IN_PARENT);
            } else {
                tapParams.addRule(ALIGN_PARENT_RIGHT);
            }
        }
    }

    /**
     * LinearLayout defaults to horizontal, so the 50 by 50 design-pixel icon sits left of the
     * label, both centred vertically, with 15 design pixels between them.
     */
    private LinearLayout createLoginView(String iconPath, String text, int textColor) {
        LinearLayout parent = new LinearLayout(getContext());
        // Fully transparent white, so only icon and label show.
        parent.setBackgroundColor(0x00FFFFFF);
        parent.setPadding(0, getPx(EXT_AREA), 0, getPx(EXT_AREA));
        ImageView ivIcon = new ImageView(getContext());
        ivIcon.setImageDrawable(DrawableUtils.getDrawable(getContext(), iconPath, ScreenUtils.getDesignPx(getContext(), 50), ScreenUtils.getDesignPx(getContext(), 50)));
        ivIcon.setScaleType(ImageView.ScaleType.CENTER);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.getDesignPx(getContext(), 50), ScreenUtils.getDesignPx(getContext(), 50));
        params.gravity = Gravity.CENTER_VERTICAL;
        ivIcon.setLayoutParams(params);
        parent.addView(ivIcon);
        TextView tvName = new TextView(getContext());
        // 0 is the "no color given" value from the constructor and falls back to opaque
        // 0xff333333.
        if (textColor == 0) {
            tvName.setTextColor(0xff333333);
        } else {
            tvName.setTextColor(textColor);
        }
        tvName.setText(text);
        tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_22()));
        LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tvParams.gravity = Gravity.CENTER_VERTICAL;
        tvParams.leftMargin = ScreenUtils.getDesignPx(getContext(), 15);
        tvName.setLayoutParams(tvParams);
        parent.addView(tvName);
        return parent;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // With no listener set yet, taps are logged at warn level and dropped.
        if (mListener == null) {
            LogUtils.w("Listener is null when click the type of other phoneLogin,and the id is " + id);
            return;
        }
        switch (id) {
            case ID_GUEST:
                mListener.guest();
                break;
            case ID_ACCOUNT:
                mListener.mihoyo();
                break;
            case ID_TAPTAP:
                mListener.taptap();
                break;
            // Ids other than the three buttons' are ignored.
            default:
                break;
        }
    }
    /**
     * Scales a design-pixel value to the current screen through ScreenUtils.getDesignPx; every
     * size in this class goes through it.
     */
    private int getPx(int pxValue) {
        return ScreenUtils.getDesignPx(getContext(), pxValue);
    }
}
