/*
 * Builds the account/password login form: two inputs, an enter-game button, and, depending on init
 * config flags, a forget-password/register row and a row of other login types. User actions are
 * forwarded to the single OnClickListener given by setClickListener, and actions that arrive with
 * no listener are dropped. getContentView loads this class's game resource map into gameResource
 * before building anything, because setInputGameRes, createRegister and createForgetPwd read it
 * for colors and sizes. isTemple, isAccount and isUser decide which optional rows appear and
 * where.
 */
package com.landaRen.sdk.platform.module.login.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.third.TapTapManager;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.sdk.platform.common.view.InputLayout;
import com.landaRen.sdk.platform.common.view.LoginTypeLayout;
import com.landaRen.sdk.platform.common.view.MainStyleButton;
import com.landaRen.sdk.platform.common.view.SimpleLayout;
import com.landaRen.sdk.platform.config.SdkConfig;
import com.landaRen.sdk.platform.constants.Icon;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.LogUtils;
import com.landaRen.support.utils.ScreenUtils;
import com.landaRen.support.utils.StringUtils;
import com.landaRen.support.utils.Tools;
import com.taptap.sdk.LoginResponse;

import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * 描述：输入
 */
public class AccountLoginLayout extends SimpleLayout implements View.OnClickListener {
    /**
     * View ids that onClick dispatches on. The three values are distinct, and they are assigned
     * with setId to the button, the register link and the forget link.
     */
    private static final int ID_ENTER_GAME = 2;
    /**
     * id
     * 注册
     */
    private static final int ID_REGISTER = 0;
    private static final int ID_FORGET_PWD = 1;
    private InputLayout mIlAccount;
    private InputLayout mIlPassword;
    /**
     * Null until setClickListener is called, and every forward checks it first.
     */
    private OnClickListener mListener;
    /**
     * Style overrides keyed by names such as enterGameColor or inputTextSize. It is null when
     * SdkConfig has no entry for this class name, and then defaults apply.
     */
    private Map<String, String> gameResource;

    public AccountLoginLayout(Context context) {
        // Same as the two-argument form with needTitle set to true.
        super(context, true, -2);
    }

    public AccountLoginLayout(Context context, boolean needTitle) {
        super(context, needTitle, -2);
    }

    /**
     * Empty or null values leave the field unchanged. The inputs must already exist, so call this
     * only after getContentView has built them.
     */
    public void setUserInfo(String account, String pwd) {
        if (!TextUtils.isEmpty(account)) {
            mIlAccount.setText(account);
        }
        if (!TextUtils.isEmpty(pwd)) {
            mIlPassword.setText(pwd);
        }
    }

    public void setClickListener(OnClickListener listener) {
        this.mListener = listener;
    }

    @Override
    protected View getContentView() {
        // Looked up by this class's fully qualified name; the cast to a String map is unchecked.
        gameResource = (Map<String, String>) SdkConfig.getInstance().getGameResource().get(getClass().getName());
        Drawable bgDrawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("bg.png"), ScreenUtils.getLayoutWidth(getContext()), ScreenUtils.getLayoutHeight(getContext()));
        if (bgDrawable != null) {
            // parent comes from SimpleLayout; when bg.png cannot be loaded, it keeps its existing
            // background.
            parent.setBackground(bgDrawable);
        }
        LinearLayout login = new LinearLayout(getContext());
        login.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        userParams.topMargin = getPx(30);
        userParams.rightMargin = getPx(40);
        userParams.leftMargin = getPx(40);
        userParams.bottomMargin = getPx(25);
        login.setLayoutParams(userParams);

        mIlAccount = new InputLayout(getContext(), 0, MDKTools.getString("input_account"));
        // Account input is capped at 50 characters, and the password below at 15.
        mIlAccount.setMaxLength(50);
        mIlAccount.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        login.addView(mIlAccount);
        setInputGameRes(mIlAccount);
        mIlPassword = new InputLayout(getContext(), 0, MDKTools.getString("input_password"));
        mIlPassword.setMaxLength(15);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE) {
            // The keyboard's finish action submits the same values as the button. Returning false
            // leaves the default editor-action handling in place.
            mIlPassword.setFinishInputListener((v, actionId, event) -> {
                if (mListener != null) {
                    mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                }
                return false;
            });
        }
        ((LinearLayout.LayoutParams) mIlPassword.getLayoutParams()).topMargin =
                ScreenUtils.getDesignPx(getContext(), 20.0F);
        mIlPassword.requestLayout();
        // A failure to create the typeface is only logged, so layout building continues.
        try {
            Tools.createTypeface(getContext(), SdkConfig.getInstance().getFontsPath());
        } catch (Exception e) {
            LogUtils.d(e.getMessage());
        }
        mIlPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        login.addView(mIlPassword);
        setInputGameRes(mIlPassword);
        //button login
        MainStyleButton loginBtn = new MainStyleButton(getContext());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getPx(78));
        // In account mode the margin is 25 because the bottom row is placed between the password
        // and the button; otherwise it is 40.
        params.topMargin = SdkConfig.getInstance().getInitConfig().isAccount() ? getPx(25) : getPx(40);
        loginBtn.setLayoutParams(params);
        loginBtn.setText(MDKTools.getString("enter_game"));
        login.addView(loginBtn);

        loginBtn.setId(ID_ENTER_GAME);
        loginBtn.setOnClickListener(this);

        Drawable drawable = DrawableUtils.getDrawable(getContext(), Icon.getIconPath("btn.png"));
        if (drawable != null) {
            loginBtn.setBackgroundDrawable(drawable);
        }

        if (gameResource != null) {
            String enterGameColor = gameResource.get("enterGameColor");
            if (!TextUtils.isEmpty(enterGameColor)) {
                // str2Hex parses the configured string, and the cast keeps the low 32 bits as an
                // ARGB color int.
                loginBtn.setTextColor((int) StringUtils.str2Hex(enterGameColor));
            }
            String cursorColor = gameResource.get("cursorColor");
            if (!TextUtils.isEmpty(cursorColor)) {
                mIlAccount.setCursorColor((int) StringUtils.str2Hex(cursorColor));
                mIlPassword.setCursorColor((int) StringUtils.str2Hex(cursorColor));
            }
        }

        // When isTemple is true, neither the bottom row nor the login-type row is added.
        if (!SdkConfig.getInstance().getInitConfig().isTemple()) {
            if (SdkConfig.getInstance().getInitConfig().isAccount()) {
                RelativeLayout bottomView = createBottomView(getPx(15));
                // At this point the children are account, password and button (count 3), so index
                // 2 puts the bottom row just before the button.
                login.addView(bottomView, login.getChildCount() - 1);
                // Receives the guest setting from init config, the bottom button color (empty
                // string when there is no resource map), and the phone-login label.
                LoginTypeLayout loginTypeLayout = new LoginTypeLayout(getContext(),
                        SdkConfig.getInstance().getInitConfig().getGuest(),
                        gameResource == null ? "" : gameResource.get("bottomBtnColor"),
                        MDKTools.getString("phone_login"));
                LinearLayout.LayoutParams mParent = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                mParent.topMargin = ScreenUtils.getDesignPx(getContext(), 25.0F);
                loginTypeLayout.setLayoutParams(mParent);
                login.addView(loginTypeLayout);
                loginTypeLayout.setTypeClickListener(new LoginTypeLayout.TypeClickListener() {
                    @Override
                    public void guest() {
                        if (mListener != null) {
                            mListener.onGuest();
                        }
                    }

                    @Override
                    public void mihoyo() {
                        if (mListener != null) {
                            mListener.onPhone();
                        }
                    }

                    @Override
                    public void taptap() {
                        // Only result code 0 forwards the response; any other code is dropped here
                        // without feedback.
                        TapTapManager.Companion.getInstance().login((Activity) getContext(), (Function2<Integer, LoginResponse, Unit>) (resultCode, response) -> {
                            if(resultCode == 0) {
                                if (mListener != null) {
                                    mListener.onTapTap(response);
                                }
                            }
                            return null;
                        });
                    }
                });
            } else {
                // Without account mode, the bottom row goes after the button with a larger top
                // margin.
                login.addView(createBottomView(getPx(35)));
            }
        }
        return login;
    }

    /**
     * 创建忘记密码和注册
     */
    private RelativeLayout createBottomView(int marginTop) {
        RelativeLayout rl = new RelativeLayout(getContext());
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = marginTop;
        rl.setLayoutParams(params);
        TextView forgetPwdTv = createForgetPwd();
        RelativeLayout.LayoutParams forgetPwdParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        forgetPwdParams.addRule(RelativeLayout.CENTER_VERTICAL);
        forgetPwdParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        forgetPwdTv.setLayoutParams(forgetPwdParams);
        rl.addView(forgetPwdTv);

        if (!SdkConfig.getInstance().getInitConfig().isUser()) {
            LinearLayout registLl = createRegister();
            RelativeLayout.LayoutParams registerParams =
                    new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
            registerParams.addRule(RelativeLayout.CENTER_VERTICAL);
            registLl.setLayoutParams(registerParams);
            rl.addView(registLl);
        }
        return rl;
    }

    private LinearLayout createRegister() {
        LinearLayout registLl = new LinearLayout(getContext());
        registLl.setBackgroundColor(0xffffff);
        TextView noAccountTv = new android.widget.TextView(getContext());
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        noAccountTv.setGravity(Gravity.CENTER_VERTICAL);
        // Falls back to opaque gray 0xff999999 when there is no noAccountColor entry.
        noAccountTv.setTextColor(gameResource != null && gameResource.get("noAccountColor") != null ?
                (int) StringUtils.str2Hex(gameResource.get("noAccountColor")) : 0xff999999);
        noAccountTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        noAccountTv.setText(MDKTools.getString("no_account"));
        noAccountTv.setLayoutParams(lp);
        registLl.addView(noAccountTv);

        android.widget.TextView registerTv = new android.widget.TextView(getContext());
        LinearLayout.LayoutParams lp2 =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
        registerTv.setText(MDKTools.getString("register_now"));
        registerTv.setPadding(0, getPx(15), 0, getPx(15));
        registerTv.setLayoutParams(lp2);
        registerTv.setId(ID_REGISTER);
        // registerColor also colors the forget-password link, and both fall back to 0xff00b2ff.
        registerTv.setTextColor(gameResource != null && gameResource.get("registerColor") != null ?
                (int) StringUtils.str2Hex(gameResource.get("registerColor")) : 0xff00b2ff);
        registerTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
        registLl.addView(registerTv);
        registerTv.setOnClickListener(this);
        return registLl;
    }


    private TextView createForgetPwd() {
        TextView forgetPwdTv = new android.widget.TextView(getContext());
        forgetPwdTv.setBackgroundColor(0xffffff);
        forgetPwdTv.setText(MDKTools.getString("forget_pwd"));
        forgetPwdTv.setPadding(0, getPx(15), 0, getPx(15));
        forgetPwdTv.setId(ID_FORGET_PWD);
        forgetPwdTv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                ScreenUtils.getDesignPx(getContext(), Text.INSTANCE.getSIZE_22()));
        forgetPwdTv.setTextColor(gameResource != null && gameResource.get("registerColor") != null ?
                (int) StringUtils.str2Hex(gameResource.get("registerColor")) : 0xff00b2ff);
        forgetPwdTv.setOnClickListener(this);
        return forgetPwdTv;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Without a listener the click is logged with its id and ignored.
        if (mListener == null) {
            LogUtils.w("Listener is null when click startMMT or forget password,and the id is " + id);
            return;
        }
        switch (id) {
            case ID_ENTER_GAME:
                mListener.enterGame(mIlAccount.getText(), mIlPassword.getText());
                break;
            case ID_REGISTER:
                mListener.register();
                break;
            case ID_FORGET_PWD:
                mListener.forgetPwd();
                break;
            default:
                break;
        }
    }

    /**
     * Nothing is styled when gameResource is null. Each key is optional, and input_bg.png and the
     * clear icon are applied whenever the map exists.
     */
    private void setInputGameRes(InputLayout iLayout) {
        if (gameResource != null) {
            Drawable drawable = DrawableUtils.getDrawable(getContext(),
                    Icon.getIconPath("input_bg.png"));
            if (drawable != null) {
                iLayout.setBackground(drawable);
            }
            String inputHintColor = gameResource.get("inputHintColor");
            if (!TextUtils.isEmpty(inputHintColor)) {
                iLayout.setHintColor((int) StringUtils.str2Hex(inputHintColor));
            }
            String inputTextColor = gameResource.get("inputTextColor");
            if (!TextUtils.isEmpty(inputTextColor)) {
                iLayout.setTextColor((int) StringUtils.str2Hex(inputTextColor));
            }
            String inputTextSize = gameResource.get("inputTextSize");
            if (!TextUtils.isEmpty(inputTextSize)) {
                // inputTextSize must be an integer string, because Integer.parseInt throws
                // NumberFormatException otherwise.
                iLayout.setTextSize(getPx(Integer.parseInt(inputTextSize)));
            }
            iLayout.setClearImage(Icon.getIconPath("sdk/image/mdk/normal/clear.png"));
        }
    }

    /**
     * 账号登录逻辑实现与监听
     */
    public interface OnClickListener {

        /**
         * 忘记密码
         */
        void forgetPwd();

        /**
         * 立即注册
         */
        void register();

        /**
         * 登录游戏的请求
         */
        void enterGame(String account, String password);

        /**
         * onGuest, onPhone and onTapTap are called from the login-type row, which exists only in
         * account mode.
         */
        void onGuest();

        void onPhone();

        /**
         * Called only after the TapTap login returned result code 0.
         */
        void onTapTap(LoginResponse response);
    }
}
