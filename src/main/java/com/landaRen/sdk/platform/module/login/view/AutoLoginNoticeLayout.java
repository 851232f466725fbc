/*
 * Shows a centered, translucent rounded box for automatic login. It has a row with an icon and the
 * account text, and a row with a spinner and a fixed hint text. init builds the whole tree once
 * during construction, and setTitle later replaces only the account text.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * auto login prompt box
 */
public class AutoLoginNoticeLayout extends RelativeLayout {

    /**
     * Created in createTitle during the constructor, so setTitle works on any constructed
     * instance.
     */
    private TextView loginAccount;

    public AutoLoginNoticeLayout(Context context) {
        super(context);
        init();
    }

    public void setTitle(String account) {
        loginAccount.setText(account);
    }

    private void init() {
        LinearLayout parent = new LinearLayout(getContext());
        // The top padding of 38 design units leaves space above the title row.
        parent.setPadding(0, getPx(38), 0, 0);
        parent.setOrientation(LinearLayout.VERTICAL);
        // 403 design units wide and one third of the layout height tall, centered in this view.
        LayoutParams params = new LayoutParams(getPx(403), ScreenUtils.getLayoutHeight(getContext()) / 3);
        params.addRule(CENTER_IN_PARENT);

        parent.setLayoutParams(params);
        // 0xb3000000 is black with alpha 0xb3, about 70 percent opaque, with a corner radius of 4.
        parent.setBackgroundDrawable(new RoundCorner(0xb3000000, getPx(4)));
        addView(parent);
        // The parent is vertical, so the title row sits above the spinner row.
        parent.addView(createTitle());
        parent.addView(creatBottomView());
    }

    private LinearLayout createTitle() {
        LinearLayout titleLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams parent =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        parent.gravity = Gravity.CENTER;
        titleLayout.setLayoutParams(parent);

        ImageView logo = new ImageView(getContext());
        // The tips icon is loaded at 50 by 50 design units.
        logo.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/tips.png"), getPx(50), getPx(50)));
        titleLayout.addView(logo);

        loginAccount = new TextView(getContext());
        LinearLayout.LayoutParams textParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.leftMargin = getPx(10);
        loginAccount.setLayoutParams(textParams);
        loginAccount.setGravity(Gravity.CENTER);
        // This text shows until setTitle supplies the account.
        loginAccount.setText("130****0000");
        loginAccount.setTextColor(Color.WHITE);
        loginAccount.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_26()));
        loginAccount.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        titleLayout.addView(loginAccount);
        return titleLayout;
    }

    private LinearLayout creatBottomView() {
        LinearLayout bottomLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams parent =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        // A 5-unit gap separates the spinner row from the title row.
        parent.topMargin = getPx(5);
        parent.gravity = Gravity.CENTER;
        bottomLayout.setLayoutParams(parent);

        ProgressBar bar = new ProgressBar(getContext());
        bar.setLayoutParams(new LinearLayout.LayoutParams(getPx(50), getPx(50)));
        bottomLayout.addView(bar);

        TextView textHint = new TextView(getContext());
        LinearLayout.LayoutParams textParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.MATCH_PARENT);
        textParams.leftMargin = getPx(10);
        textHint.setLayoutParams(textParams);
        textHint.setGravity(Gravity.CENTER);
        // A fixed 24-unit size, unlike the title, which uses the shared SIZE_26 value.
        textHint.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24));
        textHint.setText("登录中...");
        textHint.setTextColor(Color.WHITE);

        bottomLayout.addView(textHint);
        return bottomLayout;
    }

    private int getPx(int dpValue) {
        // Converts design units to pixels through ScreenUtils.getDesignPx, like every size in this
        // class.
        return ScreenUtils.getDesignPx(getContext(), dpValue);
    }
}
