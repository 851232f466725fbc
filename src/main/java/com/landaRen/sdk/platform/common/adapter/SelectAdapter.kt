/*
 * Shows the saved accounts in a RecyclerView, followed by one extra row that starts a new login.
 * Each account row is a SelectView: a tap sends the account to listener, and the right-side click
 * sends the row position and the account to deleteListener. The footer is a TextView styled in
 * code. Row kind depends only on position, so getItemCount and getItemViewType must agree on the
 * one extra slot after the data.
 */
package com.landaRen.sdk.platform.common.adapter

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import com.torvinor.support.base.Text
import com.landaRen.sdk.platform.common.utils.MDKTools
import com.landaRen.sdk.platform.common.view.SelectView
import com.landaRen.sdk.platform.config.SdkConfig
import com.landaRen.sdk.platform.constants.Icon
import com.landaRen.sdk.platform.entity.Account
import com.landaRen.sdk.platform.module.login.LoginManager
import com.landaRen.support.bg.RoundCorner
import com.landaRen.support.utils.DrawableUtils
import com.landaRen.support.utils.LogUtils
import com.landaRen.support.utils.ScreenUtils
import com.landaRen.support.utils.StringUtils
import com.landaRen.support.utils.Tools

class SelectAdapter(private val context: Context, private val data: List<Account>?, private val listener: (Account) -> Unit, private val deleteListener: (Int, Account) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        const val NORMAL = 1
        const val FOOT = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NORMAL) {
            SelectViewHolder(SelectView(context))
        } else {
            OtherSelectViewHolder(createOtherLogin())
        }

    }

    /**
     * With 3 accounts, positions 0 to 2 are NORMAL and position 3 is FOOT; with null data, the
     * only position, 0, is FOOT.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position == (data?.size ?: 0)) {
            FOOT
        } else {
            NORMAL
        }
    }

    /**
     * The +1 reserves the footer slot, so the list shows at least the footer even when data is
     * null or empty.
     */
    override fun getItemCount(): Int {
        return (data?.size ?: 0) + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is SelectViewHolder) {
            // The non-null assertion relies on NORMAL rows existing only when data has items, and
            // position indexes data directly.
            val account = data!![position]
            holder.view.setOnClickListener {
                listener(data[position])
            }

            // The position passed on is the one captured when the row was bound.
            holder.view.setRightClickListener {
                deleteListener(position, account)
            }
            holder.view.setContent(account.getTipsAccount(true), account.loginNotice, account.icon)
        } else if (holder is OtherSelectViewHolder) {
            holder.view.text = MDKTools.getString("another_account")
            holder.view.setOnClickListener {
                // The init config picks the flow: phone login when isNormal() is true, otherwise
                // account login.
                if (SdkConfig.getInstance().initConfig.isNormal()) {
                    LoginManager.getInstance().phoneLogin(null)
                } else {
                    LoginManager.getInstance().accountLogin(null)
                }
            }
        }
    }

    private fun createOtherLogin(): TextView {
        return TextView(context).apply {
            layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getDesignPx(context, 82f))
            val background = DrawableUtils.getNineDrawable(context, Icon.getIconPath("sdk/image/mdk/normal/select_bg.9.png"))
            // When the nine-patch image cannot be loaded, a RoundCorner drawable built from white
            // and a light grey colour is used instead.
            if (background != null) {
                setBackgroundDrawable(background)
            } else {
                setBackgroundDrawable(RoundCorner(context, Color.WHITE, 0, ScreenUtils.getDesignPx(context, 1f), 0xFFE6E6E6.toInt()))
            }
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenUtils.getDesignPx(context, Text.SIZE_22).toFloat())
            setTextColor(0xFF00C3FF.toInt())
            // Font errors are only logged, so the footer still shows with the default typeface.
            try {
                val typeface = Tools.createTypeface(context, SdkConfig.getInstance().fontsPath)
                Tools.applyFont(this, SdkConfig.getInstance().fontsPath, typeface)
            } catch (e: Exception) {
                LogUtils.d(e.message)
            }
            // The game resource map, keyed by this adapter's class name, can replace the text
            // colour set above; a missing or empty "otherLoginColor" keeps it.
            val map = SdkConfig.getInstance().getCurrentGameResource(this@SelectAdapter.javaClass.name)
            if (!TextUtils.isEmpty(map["otherLoginColor"])) {
                setTextColor(StringUtils.str2Hex(map["otherLoginColor"]).toInt())
            }
        }
    }

    /**
     * These holders keep typed view references so onBindViewHolder can tell the two row kinds
     * apart with an is-check.
     */
    class SelectViewHolder(val view: SelectView) : RecyclerView.ViewHolder(view)
    class OtherSelectViewHolder(val view: TextView) : RecyclerView.ViewHolder(view)
}
