/*
 * Shows a centered 200 by 200 translucent rounded square holding a loading image that spins
 * through LoadingAnimation. The whole view is built once in the constructor and has no state to
 * update afterward.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.anim.LoadingAnimation;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * auto login prompt box
 */
public class AutoLoginNoticeNewLayout extends RelativeLayout {

    public AutoLoginNoticeNewLayout(Context context) {
        super(context);
        init();
    }

    private void init() {
        LinearLayout content = new LinearLayout(getContext());
        LayoutParams params = new LayoutParams(getPx(200), getPx(200));
        params.addRule(CENTER_IN_PARENT);

        content.setLayoutParams(params);
        // Same translucent black as the older notice, but with a larger corner radius of 28.
        content.setBackgroundDrawable(new RoundCorner(0xb3000000, getPx(28)));
        addView(content);

        ImageView iv = new ImageView(getContext());
        // The animation is attached before the image; 1000 is passed to LoadingAnimation as its
        // argument.
        iv.setAnimation(new LoadingAnimation(getContext(), 1000));
        iv.setImageDrawable(DrawableUtils.getDrawable(getContext(), Icon.getIconPath("sdk/image/mdk/normal/auto_login_loading.png"), getPx(104), getPx(104)));
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // CENTER scaling draws the 104-unit image unscaled in the middle of the square.
        iv.setScaleType(ImageView.ScaleType.CENTER);
        iv.setLayoutParams(ivParams);
        content.addView(iv);
    }

    private int getPx(int dpValue) {
        return ScreenUtils.getDesignPx(getContext(), dpValue);
    }
}
