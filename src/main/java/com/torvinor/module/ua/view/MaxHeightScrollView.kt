/*
 * ScrollView whose measured height never exceeds maxHeight.
 */
package com.torvinor.module.ua.view

import android.content.Context
import android.view.View
import android.widget.ScrollView
import com.torvinor.framework.utils.ComboLog

class MaxHeightScrollView(context: Context, val maxHeight: Int) : ScrollView(context) {

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var heightMeasureSpec = heightMeasureSpec
        try {
            // The parent's height spec is discarded and replaced by AT_MOST maxHeight, so shorter
            // content wraps its height while taller content is clipped to maxHeight and scrolls.
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(maxHeight, View.MeasureSpec.AT_MOST)
        } catch (e: Exception) {
            ComboLog.d("MaxHeightScrollView", e)
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
