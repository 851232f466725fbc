/*
 * Builds a white rounded box with a centred message above two equal-width buttons that are split
 * by a small gap. Either button calls the Action given to setAction, and a click does nothing
 * while no Action is set. The five-argument constructor fills in the default texts for leaving the
 * real-name form and then calls the general constructor. All sizes are design pixels converted by
 * getPx.
 */
package com.landaRen.sdk.platform.module.realname.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.ScreenUtils;

/**
 * A tips box: a message over a left and a right button.
 */
public class RealNameTipsLayout extends LinearLayout {

    public interface Action {
        void onLeftClick();

        void onRightClick();
    }

    private Action mAction;

    /**
     * The box asking whether to give up the real-name form: empty texts keep the default ones.
     */
    public RealNameTipsLayout(Context context, String closeNotice, String closeLeftBtn, String backModel, Intent backIntent) {
        // Each text falls back on its own: an empty closeNotice becomes realname_close_notice and
        // an empty closeLeftBtn becomes ensure_back, while the right button always reads
        // realname_continue.
        this(context, TextUtils.isEmpty(closeNotice) ? MDKTools.getString("realname_close_notice") : closeNotice,
                TextUtils.isEmpty(closeLeftBtn) ? MDKTools.getString("ensure_back") : closeLeftBtn,
                MDKTools.getString("realname_continue"));
    }

    public RealNameTipsLayout(Context context, String message, String leftText, String rightText) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // Padding, corner radius, text size and row height all go through ScreenUtils.getDesignPx,
        // so the whole box scales with the screen.
        setPadding(getPx(40), getPx(50), getPx(40), getPx(40));
        setBackground(new RoundCorner(Color.WHITE, getPx(8)));

        TextView tvMessage = new TextView(context);
        tvMessage.setText(message);
        tvMessage.setTextColor(0xFF333333);
        tvMessage.setGravity(Gravity.CENTER);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_24()));
        addView(tvMessage, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        LayoutParams buttonsParams = new LayoutParams(LayoutParams.MATCH_PARENT, getPx(72));
        buttonsParams.topMargin = getPx(50);
        addView(buttons, buttonsParams);
        // The left button is grey text on light grey and the right one is white on blue. Both get
        // weight 1 from createButton, so they share the row equally around the 20-unit gap.
        buttons.addView(createButton(leftText, 0xFF666666, 0xFFF0F0F0, new OnClickListener() {
            @Override
            public void onClick(View v) {
                // mAction is read when the click happens, so an Action set after construction
                // still works.
                if (mAction != null) {
                    mAction.onLeftClick();
                }
            }
        }));
        View gap = new View(context);
        buttons.addView(gap, new LayoutParams(getPx(20), 1));
        buttons.addView(createButton(rightText, Color.WHITE, 0xFF00C3FF, new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAction != null) {
                    mAction.onRightClick();
                }
            }
        }));
    }

    public void setAction(Action action) {
        mAction = action;
    }

    private TextView createButton(String text, int textColor, int bgColor, OnClickListener listener) {
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(textColor);
        button.setGravity(Gravity.CENTER);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_24()));
        button.setBackground(new RoundCorner(bgColor, getPx(4)));
        // Width 0 with weight 1 lets the row's free space set each button's width.
        button.setLayoutParams(new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        button.setOnClickListener(listener);
        return button;
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
