package com.landaRen.sdk.platform.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torvinor.support.base.Text;
import com.landaRen.sdk.platform.common.utils.MDKTools;
import com.landaRen.support.bg.RoundCorner;
import com.landaRen.support.utils.DrawableUtils;
import com.landaRen.support.utils.ScreenUtils;

/**
 * One input row of the login pages: a text field and, for a code field, a "get code" text that
 * counts down while a sent code is fresh. Types: 0 text, 1 phone, 2 code, 4 password.
 */
public class InputLayout extends LinearLayout {

    private static final int TYPE_PHONE = 1;
    private static final int TYPE_CODE = 2;
    private static final int TYPE_PASSWORD = 4;

    private static final int COUNT_DOWN_SECONDS = 60;

    public interface OnTimeFinishListener {
        void onFinish();
    }

    private final EditText mInput;
    private TextView mTvCode;
    private View mInterval;
    private ImageView mIvClear;
    private OnTimeFinishListener mTimeFinishListener;
    private boolean onTime;
    private CountDownTimer mTimer;
    private long mTimeEnd;
    private int mShowColor;

    public InputLayout(Context context, int type, String hint) {
        this(context, type, hint, 0);
    }

    /**
     * imeOptions sets the keyboard's action key (6 = done), which fires the finish listener.
     */
    public InputLayout(Context context, int type, String hint, int imeOptions) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(getPx(20), 0, getPx(20), 0);
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(78)));
        setBackground(new RoundCorner(context, Color.WHITE, getPx(4), getPx(1), 0xFFE6E6E6));

        mInput = new EditText(context);
        mInput.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mInput.setBackground(null);
        mInput.setSingleLine(true);
        mInput.setHint(hint);
        mInput.setHintTextColor(0xFF999999);
        mInput.setTextColor(0xFF333333);
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_24()));
        if (imeOptions != 0) {
            mInput.setImeOptions(imeOptions);
        }
        if (type == TYPE_PHONE) {
            mInput.setInputType(InputType.TYPE_CLASS_PHONE);
            setMaxLength(11);
        } else if (type == TYPE_CODE) {
            mInput.setInputType(InputType.TYPE_CLASS_NUMBER);
            setMaxLength(6);
        } else if (type == TYPE_PASSWORD) {
            mInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        addView(mInput);

        if (type == TYPE_CODE) {
            mInterval = new View(context);
            LinearLayout.LayoutParams intervalParams = new LinearLayout.LayoutParams(getPx(1), getPx(30));
            intervalParams.leftMargin = getPx(10);
            intervalParams.rightMargin = getPx(20);
            mInterval.setLayoutParams(intervalParams);
            mInterval.setBackgroundColor(0xFFE6E6E6);
            addView(mInterval);
            mTvCode = new TextView(context);
            mTvCode.setText(MDKTools.getString("input_get_code"));
            mTvCode.setTextColor(0xFF00C3FF);
            mTvCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.INSTANCE.getSIZE_22()));
            addView(mTvCode);
        }
    }

    public EditText getInput() {
        return mInput;
    }

    public String getText() {
        return mInput.getText().toString();
    }

    public void setText(String text) {
        mInput.setText(text);
    }

    public TextView getTvCode() {
        return mTvCode;
    }

    public void setMaxLength(int length) {
        mInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
    }

    public void setInputType(int type) {
        mInput.setInputType(type);
    }

    public void setFinishInputListener(TextView.OnEditorActionListener listener) {
        mInput.setOnEditorActionListener(listener);
    }

    public void setInputListener(TextWatcher watcher) {
        mInput.addTextChangedListener(watcher);
    }

    public void setCodeClickListener(OnClickListener listener) {
        if (mTvCode != null) {
            mTvCode.setOnClickListener(listener);
        }
    }

    public void setTimeFinishListener(OnTimeFinishListener listener) {
        mTimeFinishListener = listener;
    }

    /**
     * Whether a sent code's countdown is running.
     */
    public boolean isOnTime() {
        return onTime;
    }

    /**
     * Counts the code text down (in timeColor) and lets it be tapped again at the end (in
     * showColor); 0 keeps the default colour.
     */
    public void startTiming(int timeColor, final int showColor) {
        if (mTvCode == null) {
            return;
        }
        onTime = true;
        mTvCode.setClickable(false);
        mTvCode.setTextColor(timeColor == 0 ? 0xFF999999 : timeColor);
        mShowColor = showColor;
        mTimeEnd = SystemClock.elapsedRealtime() + COUNT_DOWN_SECONDS * 1000L;
        runTimer();
    }

    private void runTimer() {
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new CountDownTimer(mTimeEnd - SystemClock.elapsedRealtime(), 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                mTvCode.setText((millisUntilFinished + 999) / 1000 + "s");
            }

            @Override
            public void onFinish() {
                onTime = false;
                mTvCode.setText(MDKTools.getString("input_re_get_code"));
                mTvCode.setTextColor(mShowColor == 0 ? 0xFF00C3FF : mShowColor);
                mTvCode.setClickable(true);
                if (mTimeFinishListener != null) {
                    mTimeFinishListener.onFinish();
                }
            }
        }.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (onTime && mTimer == null) {
            runTimer();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    public void setCursorColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            GradientDrawable cursor = new GradientDrawable();
            cursor.setColor(color);
            cursor.setSize(getPx(2), 0);
            mInput.setTextCursorDrawable(cursor);
        }
    }

    public void setIntervalViewColor(int color) {
        if (mInterval != null) {
            mInterval.setBackgroundColor(color);
        }
    }

    public void setHintColor(int color) {
        mInput.setHintTextColor(color);
    }

    public void setTextColor(int color) {
        mInput.setTextColor(color);
    }

    public void setTextSize(int px) {
        mInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, px);
    }

    /**
     * Adds a clear button after the field, shown while it holds text.
     */
    public void setClearImage(String path) {
        if (mIvClear != null) {
            return;
        }
        mIvClear = new ImageView(getContext());
        mIvClear.setLayoutParams(new LinearLayout.LayoutParams(getPx(40), getPx(40)));
        mIvClear.setScaleType(ImageView.ScaleType.CENTER);
        mIvClear.setImageDrawable(DrawableUtils.getDrawable(getContext(), path, getPx(24), getPx(24)));
        mIvClear.setVisibility(TextUtils.isEmpty(getText()) ? GONE : VISIBLE);
        mIvClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mInput.setText("");
            }
        });
        addView(mIvClear, indexOfChild(mInput) + 1);
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                mIvClear.setVisibility(s.length() == 0 ? GONE : VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private int getPx(int designPx) {
        return ScreenUtils.getDesignPx(getContext(), designPx);
    }
}
