/*
 * Full-screen, clickable overlay that shows a progress spinner centred inside it.
 */
package com.torvinor.framework.view

import android.content.Context
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.RelativeLayout

internal class FullScreenProgress(context: Context) : RelativeLayout(context) {
    private lateinit var progressBar: ProgressBar

    init {
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, so the overlay fills its parent while the
        // spinner keeps its natural size.
        val layoutParam = ViewGroup.LayoutParams(-1, -1)
        // Being clickable, the overlay takes the taps so they do not reach the views beneath it.
        isClickable = true
        this.layoutParams = layoutParam

        progressBar = ProgressBar(context)
        val layoutParams = RelativeLayout.LayoutParams(-2, -2)
        progressBar.layoutParams = layoutParams
        layoutParams.addRule(CENTER_IN_PARENT)
        addView(progressBar)
    }
}
