/*
 * Builds the face-check page, whose first notice depends on whether the check binds or verifies.
 * Below it come the name and ID number the check is for, a modify link, an agreement check box,
 * three agreement links, the verify button, and help and rule links. The constructor's name, ID
 * and bind flag reach getContentView through SimpleLayout as exts. Every link and button reports
 * to the listener set by setActionListener. updateUserInfo replaces the shown name and ID, and the
 * verify button sends whatever is shown at click time.
 */
package com.landaRen.sdk.platform.module.shiren

import android.content.Context
import android.util.TypedValue
import android.view.View
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.MainStyleButton
import com.landaRen.sdk.platform.common.view.SimpleLayout

/**
 * The face check page: the name and ID number the check is for (modifiable), the agreement box
 * with its three agreements, the verify button, help and rule links; back and close (cancel) are
 * the header's.
 */
class FaceVerifyLayout(context: Context, name: String, idNumber: String, isBind: Boolean) :
    SimpleLayout(context, true, true, name, idNumber, isBind) {
    private lateinit var tvName: TextView
    private lateinit var tvId: TextView
    private lateinit var agreement: CheckBox
    private var listener: ActionListener? = null

    /**
     * The verify click passes only the name and number, so the caller checks this itself;
     * agreement is lateinit, so reading it before the content exists throws.
     */
    val isAgreementChecked: Boolean
        get() = agreement.isChecked

    fun setActionListener(listener: ActionListener) {
        this.listener = listener
        setBackOnClickListener { listener.onBack() }
        setCloseOnClickListener { listener.onCancel() }
    }

    /**
     * The verify button reads both views when clicked, so values set here are the ones it sends.
     */
    fun updateUserInfo(name: String, id: String) {
        tvName.text = name
        tvId.text = id
    }

    // exts: [0] = name, [1] = ID number, [2] = whether the check binds a real person
    override fun getContentView(vararg exts: Any?): View {
        val column = getContentColumn(null)
        // exts[2] must be a Boolean and exts[0] and exts[1] must be Strings, in constructor order,
        // or the casts throw. The negative literals are ARGB colours: -0x99999a is 0xFF666666
        // (grey), -0xcccccd is 0xFF333333 and -0xff3c01 is 0xFF00C3FF (blue).
        column.addView(text(MDKTools.getString(if (exts[2] as Boolean) "real_people_bind_notice" else "real_people_verify_notice"), -0x99999a))
        tvName = text(exts[0] as String, -0xcccccd)
        column.addView(tvName)
        tvId = text(exts[1] as String, -0xcccccd)
        column.addView(tvId)
        column.addView(text(MDKTools.getString("real_people_modify"), -0xff3c01) { listener?.onModify() })
        agreement = CheckBox(context)
        agreement.text = MDKTools.getString("real_people_agreement")
        agreement.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_20).toFloat())
        column.addView(agreement)
        val links = LinearLayout(context)
        links.addView(text(MDKTools.getString("real_people_user_agreement"), -0xff3c01) { listener?.onShowUserAgreement() })
        links.addView(text(MDKTools.getString("real_people_face_agreement"), -0xff3c01) { listener?.onShowFaceAgreement() })
        links.addView(text(MDKTools.getString("real_people_minor_privacy"), -0xff3c01) { listener?.onShowMinorPrivacy() })
        column.addView(links)
        val verify = MainStyleButton(context)
        verify.text = MDKTools.getString("real_people_verify")
        verify.layoutParams = LinearLayout.LayoutParams(-1, getPx(78)).apply { topMargin = getPx(30) }
        verify.setOnClickListener { listener?.onVerify(tvName.text.toString(), tvId.text.toString()) }
        column.addView(verify)
        val bottom = LinearLayout(context)
        bottom.addView(text(MDKTools.getString("real_people_help"), -0xff3c01) { listener?.onHelp() })
        bottom.addView(text(MDKTools.getString("real_people_rule"), -0xff3c01) { listener?.onShowRule() })
        column.addView(bottom)
        return column
    }

    private fun text(text: String, color: Int, click: (() -> Unit)? = null): TextView {
        val view = TextView(context)
        view.text = text
        view.setTextColor(color)
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, getPx(Text.SIZE_22).toFloat())
        view.setPadding(0, getPx(10), getPx(20), getPx(10))
        // A line without a click action gets no listener, so plain text lines stay non-clickable.
        click?.let { view.setOnClickListener { it() } }
        return view
    }

    interface ActionListener {
        fun onVerify(name: String, number: String)
        fun onModify()
        fun onHelp()
        fun onShowRule()
        fun onShowUserAgreement()
        fun onShowFaceAgreement()
        fun onShowMinorPrivacy()
        fun onCancel()
        fun onBack()
    }
}
