/*
 * Builds a phone-number and SMS-code login form inside SimpleLayout, with a phone field, a code
 * field, an enter-game button and a row of other login types. getContentView creates and wires
 * these views and styles them from a string map that SdkConfig returns for this class's name. User
 * actions go to the ActionListener given to setListener. The code field's "get code" text can only
 * be tapped while the phone text is 11 characters long and no countdown is running. startTiming
 * and setPhone use fields that getContentView assigns, so they only work after the view has been
 * built.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.LoginTypeLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.taptap.sdk.LoginResponse;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 手机登录布局
 */
public class PhoneLoginLayout extends SimpleLayout implements View.OnClickListener {
    /**
     * View id given to the enter-game button so that onClick can recognise it.
     */
    private static final int ID_ENTER_GAME = 2;
    private ActionListener mListener;
    private InputLayout mLlCode;
    private InputLayout mLlphone;
    /**
     * Resource map for this class, filled in getContentView; color values are strings that
     * StringUtils.str2Hex turns into ints.
     */
    private Map<String, String> gameResource;

    public PhoneLoginLayout(Context context, boolean isLandscape) {
        super(context, isLandscape);
    }

    public void setListener(ActionListener mListener) {
        this.mListener = mListener;
    }

    /**
     * Called once a code has been requested: moves focus to the code field, starts its countdown
     * and hides the keyboard. A color key that is absent from the map is passed on as 0. The
     * context must be an Activity for the cast.
     */
    public void startTiming() {
        mLlCode.requestFocus();
        int timeColor = 0;
        int showColor = 0;
        if (gameResource.containsKey("codeShowColor")) {
            showColor = (int) StringUtils.str2Hex(gameResource.get("codeShowColor"));
        }
        if (gameResource.containsKey("codeTimeColor")) {
            timeColor = (int) StringUtils.str2Hex(gameResource.get("codeTimeColor"));
        }
        mLlCode.startTiming(timeColor, showColor);
        Tools.hideKeyboard((Activity) getContext());
    }

    public void setPhone(String phone) {
        mLlphone.setText(phone);
    }

    @Override
    protected View getContentView() {
        // Loaded first because the listeners and every styling step below read from it.
        gameResource = SdkConfig.getInstance().getCurrentGameResource(getClass().getName());
        LinearLayout ll = new LinearLayout(getContext());
        ll.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llParams.topMargin = ScreenUtils.getDesignPx(getContext(), 30);
        llParams.rightMargin = ScreenUtils.getDesignPx(getContext(), 40);
        llParams.leftMargin = ScreenUtils.getDesignPx(getContext(), 40);
        ll.setLayoutParams(llParams);
        mLlphone = new InputLayout(getContext(), 1, MDKTools.getString("input_phone_number"), 6);
        mLlphone.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only an 11-character number asks for a code when the user finishes typing;
                // "1380013800" (10 characters) returns at once. Returning false leaves the editor
                // action unconsumed.
                if (textView.getText().length() != 11) {
                    return false;
                }
                // Skipped while the countdown runs, so finishing the phone input again does not
                // request a second code during the wait.
                if (mListener != null && !mLlCode.isOnTime()) {
                    mListener.onCaptcha(mLlphone.getText());
                }
                return false;
            }
        });
        // Runs on every text change. At 11 characters the code text becomes clickable and turns
        // 0xff00c3ff, or codeShowColor if set. Otherwise it becomes unclickable and turns
        // 0xff999999, or inputHintColor if set. During a countdown nothing changes.
        setInputFilter(mLlphone, new InputListener() {
            @Override
            public void onTextChanged(String mobile) {
                if (mLlCode.isOnTime()) {
                    return;
                }
                if (!TextUtils.isEmpty(mobile) && mobile.length() == 11) {
                    int sc = 0xff00c3ff;
                    if (!TextUtils.isEmpty(gameResource.get("codeShowColor"))) {
                        sc = (int) StringUtils.str2Hex(gameResource.get("codeShowColor"));
                    }
                    mLlCode.getTvCode().setTextColor(sc);
                    mLlCode.getTvCode().setClickable(true);
                } else {
                    int color = 0xff999999;
                    if (gameResource.get("inputHintColor") != null) {
                        color = (int) StringUtils.str2Hex(gameResource.get("inputHintColor"));
                    }
                    mLlCode.getTvCode().setTextColor(color);
                    mLlCode.getTvCode().setClickable(false);
                }
            }
        });
        ll.addView(mLlphone);
        mLlCode = new InputLayout(getContext(), 2, MDKTools.getString("input_code_number"));
        ll.addView(mLlCode);
        // Reads back the params that mLlCode got when it was added to ll and casts them to
        // LinearLayout.LayoutParams. requestLayout applies the new 20-unit top margin.
        LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) mLlCode.getLayoutParams();
        params1.topMargin = ScreenUtils.getDesignPx(getContext(), 20);
        mLlCode.requestLayout();
        // Tapping the code text asks for a code for the current phone text. The tap can only reach
        // here once the 11-character check above has made the text clickable.
        mLlCode.setCodeClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onCaptcha(mLlphone.getText());
            }
        });
        mLlCode.setFinishInputListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Submits without the button only when the code is exactly 6 characters long. The
                // button path in onClick does no length check.
                if (mLlCode.getText().length() == 6) {
                    if (mListener != null) {
                        mListener.onEnterGame(mLlphone.getText(), mLlCode.getText());
                    }
                }
                return false;
            }
        });
        // When the countdown ends, the code text is enabled again only if the phone field still
        // holds 11 characters. Otherwise it is not re-enabled here, and the next text change
        // decides its state.
        mLlCode.setTimeFinishListener(new InputLayout.OnTimeFinishListener() {
            @Override
            public void onFinish() {
                if (!TextUtils.isEmpty(mLlphone.getText()) && mLlphone.getText().length() == 11) {
                    int sc = 0xff00c3ff;
                    if (!TextUtils.isEmpty(gameResource.get("codeShowColor"))) {
                        sc = (int) StringUtils.str2Hex(gameResource.get("codeShowColor"));
                    }
                    mLlCode.getTvCode().setTextColor(sc);
                    mLlCode.getTvCode().setClickable(true);
                }
            }
        });
        // Starts unclickable because the phone field is empty when the view is built.
        mLlCode.getTvCode().setClickable(false);
        MainStyleButton btnEnterGame = new MainStyleButton(getContext());
        LinearLayout.LayoutParams btnParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getPx(78));
        btnParam.topMargin = ScreenUtils.getDesignPx(getContext(), 40);
        btnEnterGame.setLayoutParams(btnParam);
        btnEnterGame.setId(ID_ENTER_GAME);
        btnEnterGame.setOnClickListener(this);
        btnEnterGame.setText(MDKTools.getString("enter_game"));
        ll.addView(btnEnterGame);
        // Bottom row of other login types, using the guest value from the init config and the
        // optional bottomBtnColor string.
        LoginTypeLayout login = new LoginTypeLayout(getContext(), SdkConfig.getInstance().getInitConfig().getGuest(), gameResource.get("bottomBtnColor"));
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.topMargin = ScreenUtils.getDesignPx(getContext(), 25);
        login.setLayoutParams(param);
        ll.addView(login);
        login.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {
            @Override
            public void guest() {
                if (mListener != null) {
                    mListener.onGuest();
                }
            }

            @Override
            public void mihoyo() {
                if (mListener != null) {
                    mListener.onEmail();
                }
            }

            @Override
            public void taptap() {
                // Only result code 0 is passed to onTapTap; any other code is dropped without a
                // callback. The null return is the Unit result the Kotlin function type expects.
                TapTapManager.Companion.getInstance().login((Activity) getContext(), new Function2<Integer, LoginResponse, Unit>() {
                    @Override
                    public Unit invoke(Integer code, LoginResponse response) {
                        if (code == 0) {
                            if (mListener != null) {
                                mListener.onTapTap(response);
                            }
                        }
                        return null;
                    }
                });
            }
        });
        // The background image is sized to the layout width and height and is set on the base
        // layout's parent view, not on ll.
        Drawable backgroundDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()));
        if (backgroundDrawable != null) {
            this.parent.setBackground(backgroundDrawable);
        }
        // Applies the hint color, text color, text size and clear icon to both inputs before the
        // overrides below.
        setInputGameRes(mLlphone);
        setInputGameRes(mLlCode);
        Drawable bottomDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.png"));
        if (bottomDrawable != null) {
            mLlphone.setBackground(bottomDrawable);
            mLlCode.setBackground(bottomDrawable);
        }
        Drawable buttonDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));

        if (buttonDrawable != null) {
            btnEnterGame.setBackgroundDrawable(buttonDrawable);
        }
        // Each optional override below is applied only when its key holds a non-empty string.
        // Otherwise the button and input defaults remain.
        String gameBtnText = gameResource.get("enterGameColor");
        if (!TextUtils.isEmpty(gameBtnText)) {
            btnEnterGame.setTextColor((int) StringUtils.str2Hex(gameBtnText));
        }
        String cursorColor = gameResource.get("cursorColor");
        if (!TextUtils.isEmpty(cursorColor)) {
            mLlphone.setCursorColor((int) StringUtils.str2Hex(cursorColor));
            mLlCode.setCursorColor((int) StringUtils.str2Hex(cursorColor));
        }
        String lineColor = gameResource.get("lineColor");
        if (!TextUtils.isEmpty(lineColor)) {
            mLlphone.setIntervalViewColor((int) StringUtils.str2Hex(lineColor));
            mLlCode.setIntervalViewColor((int) StringUtils.str2Hex(lineColor));
        }
        return ll;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored until a listener is set. The enter-game case passes both raw texts on
        // unchecked, so the listener has to validate the phone number and the code.
        final int id = v.getId();
        if (mListener == null) {
            return;
        }
        switch (id) {
            case ID_ENTER_GAME:
                mListener.onEnterGame(mLlphone.getText(), mLlCode.getText());
                break;
        }
    }

    /**
     * Styles one input from the resource map and does nothing if the map is null. inputTextSize is
     * a design size converted by getPx. A value that is not an integer, such as "16.5", makes
     * Integer.parseInt throw a NumberFormatException.
     */
    private void setInputGameRes(InputLayout inputLayout) {
        if (null != gameResource) {
            Drawable bottomDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("input_bg.png"));
            if (bottomDrawable != null) {
                inputLayout.setBackground(bottomDrawable);
            }
            String inputHintColor = gameResource.get("inputHintColor");
            if (!TextUtils.isEmpty(inputHintColor)) {
                inputLayout.setHintColor((int) StringUtils.str2Hex(inputHintColor));
            }
            String inputTextColor = gameResource.get("inputTextColor");
            if (!TextUtils.isEmpty(inputTextColor)) {
                inputLayout.setTextColor((int) StringUtils.str2Hex(inputTextColor));
            }
            String inputTextSize = gameResource.get("inputTextSize");
            if (!TextUtils.isEmpty(inputTextSize)) {
                inputLayout.setTextSize(getPx(Integer.parseInt(inputTextSize)));
            }

            inputLayout.setClearImage(Icon.getIconPath("sdk/image/mdk/normal/clear.png"));
        }
    }

    /**
     * Callbacks the host implements. onEmail is fired from the row's mihoyo entry, and onTapTap is
     * fired only after a TapTap login succeeds.
     */
    public interface ActionListener {

        /**
         * 获取验证码
         */
        void onCaptcha(String phone);

        /**
         * 进入游戏
         */
        void onEnterGame(String phone, String code);

        /**
         * 游客登录
         */
        void onGuest();

        /**
         * 邮箱登录
         */
        void onEmail();

        void onTapTap(LoginResponse response);
    }
}
