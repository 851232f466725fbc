/*
 * Builds a user-agreement consent card as a RelativeLayout, creating its whole view tree in the
 * constructor. createView chooses between two layouts using
 * UserAgreementHandler.instance.isNewVerUserAgreement. The older layout shows one paragraph with
 * inline clickable links. The newer one shows scrolling tips, an "all" checkbox, one checkbox row
 * per agreement and an optional advertising row. Colors come from the handler's gameResource map
 * with hard-coded fallbacks, and sizes pass through getPx. Checkbox taps go through onClick, which
 * keeps the boxes and the accept button's look in step; button and link taps go to the
 * ActionListener from setActionListener.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.torvinor.module.ua.UserAgreementHandler
import com.landaRen.sdk.userpermission.internal.constants.Icon
import com.torvinor.module.ua.utils.UPTools
import com.torvinor.support.base.getFontParentPath
import com.torvinor.support.base.view.WordWrapTextView
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.ToastUtils
import com.landaRen.support.utils.Tools
import com.landaRen.support.view.FlowLayout

/**
 * Consent card whose layout depends on the constructor values: type picks the image set through
 * Icon.path, isUpdate and isFirst pick the title and tips strings, and the three AD values decide
 * whether the optional advertising row appears and what it is titled. It also acts as the click
 * listener for every checkbox it creates.
 */
class UserAgreementLayout(
    context: Context,
    private val type: String?,
    private val isUpdate: Boolean = false,
    private val reasonShowADAgreement: String?,
    private val titleADAgreement: String?,
    private val userStatusADAgreement: String?,
    private val isFirst: Boolean
) :
    RelativeLayout(context), View.OnClickListener {

    /**
     * View ids set on the checkbox ImageViews, so that onClick and createFormatTextHyperLinkText
     * can tell which box is which. CONTENT_ID is only passed to Tools.applyFont in setFont.
     */
    private val CONTENT_ID = 0x000a
    private val ID_ALL_CHECKBOX = 0x000b
    private val ID_NOTICE_UA_CHECKBOX = 0x000c
    private val ID_PRIVACY_UA_CHECKBOX = 0x000d
    private val ID_AD_UA_CHECKBOX = 0x000e


    /**
     * Set in createTwoButton and restyled by checkAgreeButtonState whenever a checkbox changes.
     */
    private var acceptButton: Button? = null

    /**
     * Backgrounds that checkAgreeButtonState swaps on acceptButton: the clickable one is the
     * normal or pressed selector, and the unclickable one is a fixed nine-patch.
     */
    private var acceptButtonClickableDrawable: Drawable? = null
    private var acceptButtonUnclickableDrawable: Drawable? = null

    /**
     * Stay null until their rows are built: allCheckBox, uaCheckBox and paCheckBox exist only in
     * the new layout, and adCheckBox only when the advertising row is shown. Every reader checks
     * for null for this reason.
     */
    private var allCheckBox: ImageView? = null
    private var uaCheckBox: ImageView? = null
    private var paCheckBox: ImageView? = null
    private var adCheckBox: ImageView? = null

    init {
        createView()
    }

    /**
     * True when the AD reason is NEW_AGREEMENT or AGREEMENT_UPDATE, or the user's AD status is
     * DENIED. TextUtils.equals returns false for a null value rather than throwing.
     */
    private fun createView() {
        // 是否需要展示广告协议
        val needShowADAgreement =
            TextUtils.equals(reasonShowADAgreement, "NEW_AGREEMENT")
                    || TextUtils.equals(
                reasonShowADAgreement,
                "AGREEMENT_UPDATE"
            )
                    || TextUtils.equals(userStatusADAgreement, "DENIED")

        val layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setLayoutParams(layoutParams)

        val obj = LinearLayout(getContext())
        obj.setOrientation(LinearLayout.VERTICAL)
        // Used as the card's width, in design pixels: 642 in portrait and 794 in landscape. On a
        // 1080x1920 screen, portrait gives 642/750*1080 = 924 px.
        val marginBottom: Int
        if (isPortrait()) {
            marginBottom = getPx(642)
        } else {
            marginBottom = getPx(794)
        }

        obj.setLayoutParams(LayoutParams(marginBottom, LayoutParams.WRAP_CONTENT).apply {
            addRule(CENTER_IN_PARENT)
        })

        // Tries a plain bg.png from the type's image set first and falls back to the nine-patch
        // bg.9.png only when that returns null.
        var background = DrawableUtils.getDrawable(getContext(), Icon.path(type, "bg.png"))
        if (background == null) {
            background = DrawableUtils.getNineDrawable(getContext(), Icon.path(type, "bg.9.png"))
        }
        obj.setBackground(background)
        // Bottom padding is 0 because the button row adds its own 50 design-px bottom margin.
        obj.setPadding(
            getPx(46),
            getPx(if (UserAgreementHandler.instance.isNewVerUserAgreement) {
                    30
                } else {
                    60
                }), getPx(46), 0
        )
        // Height handed to MaxHeightScrollView: 59 design px in the new layout and 94 otherwise.
        val maxHeight: Int
        if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            maxHeight = getPx(59)
        } else {
            maxHeight = getPx(94)
        }

        val scrollView = MaxHeightScrollView(getContext(), maxHeight)
        scrollView.setVerticalScrollBarEnabled(false)


        val layoutParams2 =
            LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParams2.topMargin = getPx(if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            24
        } else {
            40
        })
        scrollView.setLayoutParams(layoutParams2)


        obj.addView(createTitle())

        // The new layout stacks tips, the "all" row, the user-agreement row, the privacy row and,
        // if needed, the AD row, in that order. The old layout puts every link into one paragraph
        // instead.
        if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            // 这里tips是不可点的
            scrollView.addView(createTips())
            obj.addView(scrollView)
            obj.addView(createAllSelector())
            obj.addView(createNoticeUa())
            obj.addView(createNoticePrivacy())
            if(needShowADAgreement) {
                obj.addView(createADUa())
            }
        } else {
            obj.addView(createTipsWithMinors())
        }

        // needRecordADState is true only when the AD row was actually built, so onAccept reports
        // the AD choice only in that case.
        obj.addView(createTwoButton(
            UserAgreementHandler.instance.isNewVerUserAgreement && needShowADAgreement))


        addView(obj)
        // Called last, once the card holds every child, so the tree passed to Tools.applyFont is
        // complete.
        setFont()
    }

    private fun createTitle(): TextView {
        val textView = TextView(getContext())
        // isUpdate takes priority. The marketing-update title needs all three of the following:
        // not the first show, the new layout and the reason AGREEMENT_UPDATE. For example,
        // isUpdate=false, isFirst=false, new layout and reason AGREEMENT_UPDATE gives
        // "user_agreement_marketing_update_title".
        val noticeTitle = if (isUpdate) {
            "user_agreement_update_title"
        } else if (!isFirst && UserAgreementHandler.instance.isNewVerUserAgreement && (reasonShowADAgreement == "AGREEMENT_UPDATE")) {
            "user_agreement_marketing_update_title"
        } else {
            "user_agreement_title"
        }
        textView.setText(UPTools.getString(noticeTitle))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(32).toFloat())

        val layoutParams2 =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        layoutParams2.gravity = Gravity.CENTER_HORIZONTAL
        textView.setLayoutParams(layoutParams2)
        textView.setGravity(Gravity.CENTER_HORIZONTAL)

        val resource = UserAgreementHandler.instance.gameResource
        // Color strings from gameResource are parsed with StringUtils.str2Hex. When the key is
        // missing or empty, the fixed fallback color is used instead; the same pattern recurs
        // throughout.
        if (!TextUtils.isEmpty(resource["titleColor"])) {
            textView.setTextColor(StringUtils.str2Hex(resource["titleColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }

        return textView
    }

    /**
     * Fills the content template with three link labels (user agreement, privacy, minors) through
     * String.format, then makes each label clickable in the result.
     */
    private fun createTipsWithMinors(): TextView {
        val textView = TextView(getContext())
        val resource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(resource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(resource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }

        val uaStr = UPTools.getString("user_agreement_notice_ua")
        val paStr = UPTools.getString("user_agreement_notice_privacy")
        val minorsStr = UPTools.getString("user_agreement_notice_minors")

        val noticeContent =
            String.format(
                UPTools.getString("user_agreement_notice_content").toString(),
                uaStr,
                paStr,
                minorsStr
            )


        val spannableStringBuilder = SpannableStringBuilder(noticeContent)
        // Each span's lambda reads listener at tap time, so a listener set after construction is
        // still reached.
        hyperlink(noticeContent, spannableStringBuilder, uaStr.toString()) {
            listener?.toUserAgreement()
        }
        hyperlink(noticeContent, spannableStringBuilder, paStr.toString()) {
            listener?.toPrivateAgreement()
        }
        hyperlink(
            noticeContent,
            spannableStringBuilder,
            minorsStr.toString()
        ) {
            listener?.toMinorsAgreement()
        }
        textView.setText(spannableStringBuilder)
        // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance())
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        val layoutParams2 =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        layoutParams2.leftMargin = getPx(14)
        layoutParams2.rightMargin = getPx(14)
        textView.setLayoutParams(layoutParams2)
        return textView
    }

    /**
     * Makes the first occurrence of hyperLinkString inside noticeContent clickable, calling block
     * on tap. The span is applied to spanContent, which must hold the same text as noticeContent
     * for the indices to line up.
     */
    private fun hyperlink(
        noticeContent: String,
        spanContent: SpannableStringBuilder,
        hyperLinkString: String,
        block: () -> Unit
    ) {
        // An empty template or empty label adds no span.
        if (TextUtils.isEmpty(noticeContent) || TextUtils.isEmpty(hyperLinkString)) {
            return
        }

        // indexOf finds only the first match. In "Read A and B" the label "B" gives startPos 11
        // and endPos 12. A label that is not found gives -1 and no span is set.
        val startPos = noticeContent.indexOf(hyperLinkString)
        val endPos = startPos + hyperLinkString.length
        val clickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
               block()
            }

            // Called on each draw, so the link color re-reads gameResource every time. The
            // underline that ClickableSpan draws by default is turned off.
            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                val resource = UserAgreementHandler.instance.gameResource
                if (!TextUtils.isEmpty(resource["linkTextColor"])) {
                    ds.setColor(StringUtils.str2Hex(resource["linkTextColor"]).toInt())
                } else {
                    ds.setColor(0xff00c3ff.toInt())
                }
                ds.isUnderlineText = false
            }
        }
        if (startPos >= 0) {
            // EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the label outside the
            // link.
            spanContent.setSpan(
                clickableSpan,
                startPos, endPos,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    private fun createTips(): TextView {
        val textView = WordWrapTextView(getContext())
        // The order differs from createTitle: not-first in the new layout wins over isUpdate. With
        // isUpdate=true, isFirst=false and the new layout, the title shows the update title while
        // this shows the marketing content.
        val noticeContent = if (!isFirst && UserAgreementHandler.instance.isNewVerUserAgreement) {
            "user_agreement_marketing_content"
        } else if (isUpdate) {
            "user_agreement_update_content"
        } else {
            "user_agreement_content"
        }

        textView.setText(UPTools.getString(noticeContent))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            24
        } else {
            28
        }).toFloat())


        val layoutParams2 =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        layoutParams2.leftMargin = getPx(14)
        layoutParams2.rightMargin = getPx(14)
        textView.setLayoutParams(layoutParams2)

        val resource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(resource["tipsColor"])) {
            textView.setTextColor(StringUtils.str2Hex(resource["tipsColor"]).toInt())
        } else {
            textView.setTextColor(-0xcccccd)
        }
        return textView
    }

    // 提示可点击
    private fun createClickDesc(): TextView {
        val textView = TextView(getContext())
        textView.setText(UPTools.getString("user_agreement_link_click_desc"))
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())

        val layoutParams2 =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        layoutParams2.topMargin = getPx(28)
        layoutParams2.leftMargin = getPx(14)
        layoutParams2.leftMargin = getPx(14)
        textView.setLayoutParams(layoutParams2)

        val resource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(resource["clickDescColor"])) {
            textView.setTextColor(StringUtils.str2Hex(resource["clickDescColor"]).toInt())
        } else {
            textView.setTextColor(-0x99999a)
        }


        return textView
    }

    /**
     * Builds the row with the "all" checkbox and its label. Tapping the box goes to this class's
     * onClick, which copies its state onto the other boxes.
     */
    private fun createAllSelector(): LinearLayout {
        val linearLayout = LinearLayout(getContext())
        val layoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
            )
        layoutParams.rightMargin = getPx(14)
        layoutParams.topMargin = getPx(30)
        linearLayout.setLayoutParams(layoutParams)
        linearLayout.setOrientation(LinearLayout.HORIZONTAL)

        allCheckBox = ImageView(getContext())
        allCheckBox?.id = ID_ALL_CHECKBOX
        // A 56x42 box with padding 14/7 leaves 28x28 for the 28-px icon, because 56-28 = 28 and
        // 42-14 = 28.
        val layoutParams2 = LinearLayout.LayoutParams(getPx(56), getPx(42))
        layoutParams2.gravity = Gravity.CENTER_VERTICAL
        allCheckBox?.setPadding(getPx(14), getPx(7), getPx(14), getPx(7))
        allCheckBox?.setLayoutParams(layoutParams2)

        // The icon is drawn by the ImageView's selected state: unselected_2 when isSelected is
        // false and selected_2 when it is true. onClick only toggles isSelected.
        val selector = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(getContext(), "sdk/image/common/unselected_2.png", getPx(28), getPx(28)),
            DrawableUtils.getDrawable(getContext(), "sdk/image/common/selected_2.png", getPx(28), getPx(28))
        )
        allCheckBox?.setImageDrawable(selector)
        allCheckBox?.setOnClickListener(this)
        allCheckBox?.setSelected(false)

        allCheckBox?.setScaleType(ImageView.ScaleType.FIT_CENTER)


        // 已阅读并同意
        val allTextView = TextView(getContext())
        val allTextLayoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )
        allTextLayoutParams.gravity = Gravity.CENTER_VERTICAL
        allTextView.setGravity(Gravity.CENTER_VERTICAL)
        allTextView.setLayoutParams(allTextLayoutParams)
        allTextView.setText(UPTools.getString("user_agreement_all_agree"))
        allTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())

        val resource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(resource["tipsColor"])) {
            allTextView.setTextColor(StringUtils.str2Hex(resource["tipsColor"]).toInt())
        } else {
            allTextView.setTextColor(-0xcccccd)
        }

        linearLayout.addView(allCheckBox)
        linearLayout.addView(allTextView)
        return linearLayout
    }

    /**
     * The privacy row is marked with the "required" suffix. accept is blocked until its box is
     * ticked.
     */
    private fun createNoticePrivacy(): View {
        return createFormatTextHyperLinkText(
            ID_PRIVACY_UA_CHECKBOX,
            UPTools.getString("agree"),
            UPTools.getString("user_agreement_notice_privacy"),
            UPTools.getString("user_agreement_required")
        ) {
            listener?.toPrivateAgreement()
        }
    }

    private fun createNoticeUa(): View {
        return createFormatTextHyperLinkText(
            ID_NOTICE_UA_CHECKBOX,
            UPTools.getString("agree"),
            UPTools.getString("user_agreement_notice_ua"),
            UPTools.getString("user_agreement_required")
        ) {
            listener?.toUserAgreement()
        }
    }

    /**
     * The AD row takes its link text from titleADAgreement rather than a string key, and is marked
     * "optional"; its box does not gate accept.
     */
    private fun createADUa(): View {
        return createFormatTextHyperLinkText(
            ID_AD_UA_CHECKBOX,
            UPTools.getString("agree"),
            titleADAgreement,
            UPTools.getString("user_agreement_optional")
        ) {
            listener?.toADAgreement()
        }
    }

    /**
     * In the old layout this returns just the link TextView with its own margins. In the new
     * layout it returns a row containing a checkbox followed by a FlowLayout of "leftText ", the
     * link and " rightText". The checkbox is also stored in the field that matches checkBoxId.
     */
    private fun createFormatTextHyperLinkText(
        checkBoxId: Int,
        leftText: String?,
        middleText: String?,
        rightText: String?,
        clickBlock: () -> Unit
    ): View {
        val middleTextView = TextView(getContext())
        middleTextView.setText(middleText)

        middleTextView.setTextSize(
            TypedValue.COMPLEX_UNIT_PX, getPx(if (UserAgreementHandler.instance.isNewVerUserAgreement) {
                24
            } else {
               28
            }).toFloat())

        val lp =
            LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT
            )

        // Old-layout margins are set here because the TextView is returned without a wrapping row.
        if (!UserAgreementHandler.instance.isNewVerUserAgreement) {
            lp.topMargin = getPx(40)
            lp.leftMargin = getPx(14)
            lp.rightMargin = getPx(14)
        } else {
            lp.gravity = Gravity.CENTER_VERTICAL
        }
        middleTextView.setLayoutParams(lp)
        val resource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(resource["linkTextColor"])) {
            middleTextView.setTextColor(StringUtils.str2Hex(resource["linkTextColor"]).toInt())
        } else {
            middleTextView.setTextColor(0xff00c3ff.toInt())
        }
        middleTextView.setClickable(true)
        middleTextView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clickBlock()
            }
        })

        // No checkbox is created in the old layout, so the checkbox fields stay null there.
        if (!UserAgreementHandler.instance.isNewVerUserAgreement) {
            return middleTextView
        }

        val parent = LinearLayout(getContext())
        val parentLp = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        parentLp.topMargin = getPx(20)
        parentLp.rightMargin = getPx(14)
        parent.setLayoutParams(parentLp)
        parent.setOrientation(LinearLayout.HORIZONTAL)


        val checkBox = ImageView(getContext())
        checkBox.setScaleType(ImageView.ScaleType.FIT_CENTER)


        val selector = DrawableUtils.newSelectedDrawable(
            DrawableUtils.getDrawable(getContext(), "sdk/image/common/unselected_2.png", getPx(28), getPx(28)),
            DrawableUtils.getDrawable(getContext(), "sdk/image/common/selected_2.png", getPx(28), getPx(28))
        )

        checkBox.setImageDrawable(selector)

        checkBox.id = checkBoxId
        checkBox.setPadding(getPx(14), getPx(7), getPx(14), getPx(7))
        // Registers the box so that onClick, checkAllState and the accept handler can read it. Any
        // other id creates the box without storing it.
        if (checkBoxId == ID_NOTICE_UA_CHECKBOX) {
            uaCheckBox = checkBox
        } else if (checkBoxId == ID_PRIVACY_UA_CHECKBOX) {
            paCheckBox = checkBox
        } else if (checkBoxId == ID_AD_UA_CHECKBOX) {
            adCheckBox = checkBox
        }

        val cblp = LinearLayout.LayoutParams(getPx(56), getPx(42))
        cblp.gravity = Gravity.CENTER_VERTICAL
        checkBox.setLayoutParams(cblp)
        checkBox.setOnClickListener(this)
        checkBox.setSelected(false)

        val flowLayout = FlowLayout(getContext())
        val flowLp =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        // Weight 1 gives the FlowLayout whatever width the fixed 56-px checkbox leaves.
        flowLp.weight = 1f
        flowLp.gravity = Gravity.CENTER_VERTICAL
        flowLayout.setLayoutParams(flowLp)

        val view1 = TextView(getContext())
        val viewLp1 = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        viewLp1.gravity = Gravity.CENTER_VERTICAL
        view1.setGravity(Gravity.CENTER_VERTICAL)
        view1.setLayoutParams(viewLp1)
        // The trailing space here and the leading space on view3 keep the three pieces apart when
        // the FlowLayout places them side by side.
        view1.setText("${leftText} ")

        view1.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        if (!TextUtils.isEmpty(resource["tipsColor"])) {
            view1.setTextColor(StringUtils.str2Hex(resource["tipsColor"]).toInt())
        } else {
            view1.setTextColor(-0xcccccd)
        }

        val view3 = TextView(getContext())
        val viewLp3 = LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        viewLp3.gravity = Gravity.CENTER_VERTICAL
        view3.setGravity(Gravity.CENTER_VERTICAL)
        view3.setLayoutParams(viewLp3)
        view3.setText(" ${rightText}")
        view3.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(24).toFloat())
        if (!TextUtils.isEmpty(resource["clickDescColor"])) {
            view3.setTextColor(StringUtils.str2Hex(resource["clickDescColor"]).toInt())
        } else {
            view3.setTextColor(-0x99999a)
        }

        parent.addView(checkBox)
        flowLayout.addView(view1)
        flowLayout.addView(middleTextView)
        flowLayout.addView(view3)
        parent.addView(flowLayout)

        return parent

    }

    /**
     * Builds the equal-width refuse/cancel and accept buttons. needRecordADState is captured for
     * the accept handler's onAccept call.
     */
    private fun createTwoButton(needRecordADState: Boolean): LinearLayout {
        val group = LinearLayout(getContext())
        val bgLayoutParams =
            LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, getPx(80))
        bgLayoutParams.topMargin = getPx(if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            39
        } else {
            60
        })
        bgLayoutParams.leftMargin = getPx(14)
        bgLayoutParams.rightMargin = getPx(14)
        bgLayoutParams.bottomMargin = getPx(50)
        group.setLayoutParams(bgLayoutParams)
        val leftButton = Button(getContext())
        // On API 21+ this removes Button's default state-list animator, so pressing does not
        // animate its elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            leftButton.setStateListAnimator(null)
        }
        val leftBtnLayoutParams =
            LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                1.0f
            )
        leftBtnLayoutParams.rightMargin = getPx(14)
        leftButton.setLayoutParams(leftBtnLayoutParams)
        val leftTextRes = if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            "cancel"
        } else {
            "refuse"
        }
        leftButton.setText(UPTools.getString(leftTextRes))

        val resource = UserAgreementHandler.instance.gameResource
        if (!TextUtils.isEmpty(resource["refuseBottomColor"])) {
            leftButton.setTextColor(StringUtils.str2Hex(resource["refuseBottomColor"]).toInt())
        } else {
            leftButton.setTextColor(0xff00c3ff.toInt())
        }
        leftButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        leftButton.setGravity(Gravity.CENTER)
        val pressDrawable = DrawableUtils.getNineDrawable(
            getContext(),
            "sdk/image/common/btn_frame_pressed.9.png"
        )
        val unPressDrawable = DrawableUtils.getNineDrawable(
            getContext(),
            Icon.path(type,"btn_frame.9.png")
        )

        // When the shared pressed nine-patch is missing, the button keeps only its normal frame
        // and gets no pressed state.
        val drawable = if (pressDrawable == null) {
            unPressDrawable
        } else {
            DrawableUtils.newSelector(unPressDrawable, pressDrawable)
        }
        leftButton.setBackgroundDrawable(drawable)
        leftButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                listener?.onRefuse()
            }
        })

        group.addView(leftButton)

        //right btn
        val rightBtn = Button(getContext())
        acceptButton = rightBtn
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rightBtn.setStateListAnimator(null)
        }

        val rightBtnLp = LinearLayout.LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.MATCH_PARENT,
            1.0f
        )
        rightBtnLp.leftMargin = getPx(14)
        rightBtn.setLayoutParams(rightBtnLp)

        // In the new layout the button starts with the unselected text color, because no box is
        // ticked yet.
        if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            if (!TextUtils.isEmpty(resource["acceptBottomUnselectedColor"])) {
                rightBtn.setTextColor(StringUtils.str2Hex(resource["acceptBottomUnselectedColor"]).toInt())
            } else {
                rightBtn.setTextColor(0xffffffff.toInt())
            }
        } else {
            if (!TextUtils.isEmpty(resource["acceptBottomColor"])) {
                rightBtn.setTextColor(StringUtils.str2Hex(resource["acceptBottomColor"]).toInt())
            } else {
                rightBtn.setTextColor(0xffffffff.toInt())
            }
        }

        rightBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(28).toFloat())
        rightBtn.setGravity(Gravity.CENTER)
        val pressDrawableRight =
            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_pressed.9.png")
        val unPressDrawableRight = DrawableUtils.getNineDrawable(getContext(), Icon.path(type, "btn.9.png"))
        var resultRightDrawable: Drawable? = null
        if (pressDrawableRight == null) {
            resultRightDrawable = unPressDrawableRight
        } else {
            resultRightDrawable = DrawableUtils.newSelector(unPressDrawableRight, pressDrawableRight)
        }
        // The new layout starts with the unclickable background. checkAgreeButtonState switches it
        // once both required boxes are ticked.
        acceptButtonUnclickableDrawable =
            DrawableUtils.getNineDrawable(getContext(), "sdk/image/common/btn_unclick2.9.png")
        acceptButtonClickableDrawable = resultRightDrawable


        rightBtn.setBackgroundDrawable(if(UserAgreementHandler.instance.isNewVerUserAgreement){acceptButtonUnclickableDrawable} else {acceptButtonClickableDrawable})
        rightBtn.setText(UPTools.getString("accept"))
        rightBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The button is never disabled, so this check is what enforces consent. If either
                // required box is unticked it shows a toast and returns. If either box is null,
                // the check is skipped.
                if (UserAgreementHandler.instance.isNewVerUserAgreement) {
                    if (uaCheckBox != null && paCheckBox != null) {
                        if (!uaCheckBox!!.isSelected()) {
                            ToastUtils.showLong(getContext(), UPTools.getString("user_agreement_agree_tips"))
                            return
                        }
                        if (!paCheckBox!!.isSelected()) {
                            ToastUtils.showLong(getContext(), UPTools.getString("user_agreement_agree_tips"))
                            return
                        }
                    }
                    // A missing AD box counts as accepted. With no AD row, the call is
                    // onAccept(false, true). With the AD row present but unticked, it is
                    // onAccept(true, false).
                    listener?.onAccept(needRecordADState, adCheckBox == null || adCheckBox!!.isSelected())
                } else {
                    listener?.onAccept(false, false)
                }
            }
        })

        group.addView(rightBtn)
        return group
    }


    private fun setFont() {
        try {
            // The font path is the parent folder plus the handler's language plus ".ttf"; for
            // language "en" that is parent + "en.ttf". Any exception is logged and swallowed, so a
            // font failure does not stop the card from being built.
            Tools.applyFont(
                this,
                getFontParentPath(getContext()) + UserAgreementHandler.instance.language + ".ttf",
                Tools.createTypeface(
                    getContext(),
                    getFontParentPath(getContext()) + UserAgreementHandler.instance.language + ".ttf"
                ),
                listOf(CONTENT_ID)
            )
        } catch (e: Exception) {
            LogUtils.d(e.message)
        }
    }

    fun isPortrait(): Boolean {
        val width = ScreenUtils.getScreenWidth(getContext())
        val height = ScreenUtils.getScreenHeight(getContext())
        // A square screen counts as portrait because the comparison uses >=.
        return height >= width
    }

    private var listener: ActionListener? = null

    /**
     * Callbacks for the card. onAccept passes whether the AD choice should be recorded and the AD
     * box state. onRefuse comes from the left button. The to* methods come from the link texts.
     */
    interface ActionListener {
        fun onAccept(needRecordADState: Boolean, adState: Boolean)

        fun onRefuse()

        fun toUserAgreement()

        fun toPrivateAgreement()

        fun toMinorsAgreement()

        fun toADAgreement()

    }

    fun setActionListener(listener: ActionListener?) {
        this.listener = listener
    }

    // Scales a size given for a 750px short screen edge to the real display.
    private fun getPx(px: Int) = with(getContext()) {
        // Metrics are read fresh on each call. Taking the smaller edge makes the result the same
        // in either orientation. On a 1080x2340 display, getPx(46) = 46/750*1080 = 66.24,
        // truncated to 66.
        val dm = DisplayMetrics()
        val windowManager = getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val display = windowManager.getDefaultDisplay()
        display.getRealMetrics(dm)
        (px / 750f * Math.min(dm.widthPixels, dm.heightPixels)).toInt()
    }


    /**
     * Only the new layout reacts. The tapped box is toggled first; if it is the "all" box, its new
     * state is copied onto every other existing box. checkAllState then recomputes "all" from the
     * others, so unticking a single row also clears "all". Finally the accept button is restyled.
     */
    override fun onClick(v: View) {
        if (UserAgreementHandler.instance.isNewVerUserAgreement) {
            v.isSelected = !v.isSelected
            if (v.id == ID_ALL_CHECKBOX) {
                if (allCheckBox != null) {
                    if (uaCheckBox != null) {
                        uaCheckBox!!.isSelected = allCheckBox!!.isSelected()
                    }
                    if (paCheckBox != null) {
                        paCheckBox!!.isSelected = allCheckBox!!.isSelected()
                    }
                    if (adCheckBox != null) {
                        adCheckBox!!.isSelected = allCheckBox!!.isSelected()
                    }
                }
            }
            checkAllState()
            checkAgreeButtonState()
        }
    }

    /**
     * Sets "all" to the AND of whichever of the UA, privacy and AD boxes exist; absent boxes are
     * skipped. With all three ticked, unticking AD makes "all" false. With no row boxes at all,
     * "all" becomes true.
     */
    private fun checkAllState() {
        if (allCheckBox != null) {
            var isChecked = true
            if (uaCheckBox != null) {
                isChecked = uaCheckBox!!.isSelected()
            }
            if (paCheckBox != null) {
                isChecked = if (isChecked) {
                    paCheckBox!!.isSelected()
                } else {
                    false
                }
            }
            if (adCheckBox != null) {
                isChecked = if (isChecked) {
                    adCheckBox!!.isSelected()
                } else {
                    false
                }
            }
            allCheckBox!!.isSelected = isChecked
        }
    }

    /**
     * Only the UA and privacy boxes decide the accept look; the optional AD box is ignored. The
     * text color key follows the same state and falls back to the fixed color when the key is
     * empty.
     */
    private fun checkAgreeButtonState() {
        if (uaCheckBox == null || paCheckBox == null) {
            return
        }
        val agree = uaCheckBox!!.isSelected() && paCheckBox!!.isSelected()
        if (acceptButton != null) {
            acceptButton!!.setBackgroundDrawable(if (agree) {
                acceptButtonClickableDrawable
            } else {
                acceptButtonUnclickableDrawable
            })
        }
        val resource = UserAgreementHandler.instance.gameResource

        val colorKey = if (agree) {
            "acceptBottomColor"
        } else {
            "acceptBottomUnselectedColor"
        }
        if (!TextUtils.isEmpty(resource[colorKey])) {
            acceptButton?.setTextColor(StringUtils.str2Hex(resource[colorKey]).toInt())
        } else {
            acceptButton?.setTextColor(0xffffffff.toInt())
        }
    }

}
