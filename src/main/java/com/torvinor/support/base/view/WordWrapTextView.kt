package com.torvinor.support.base.view

import android.content.Context
import android.widget.TextView
import com.landaRen.support.utils.StringUtils

/**
 * A TextView that breaks its lines at the view's width between any two characters, so text
 * without spaces (Chinese, long words) fills each line instead of leaving ragged gaps.
 */
class WordWrapTextView(context: Context) : TextView(context) {

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        val wrapped = StringUtils.autoSplitText(this)
        if (wrapped != text.toString()) {
            text = wrapped
        }
    }
}
