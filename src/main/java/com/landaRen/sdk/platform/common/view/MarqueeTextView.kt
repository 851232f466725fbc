/*
 * A TextView that, once laid out, scrolls its text as an endless marquee when the text is wider
 * than the padded width, and otherwise right-aligns it.
 */
package com.landaRen.sdk.platform.common.view

import android.content.Context
import android.text.TextUtils
import android.view.Gravity
import android.widget.TextView

class MarqueeTextView(context: Context) : TextView(context) {

     init {
          this.isFocusable = true
          this.isFocusableInTouchMode = true
          // Deferred with post so width is already measured; the check runs only once, so text set
          // later is not re-evaluated.
          post {
               val text = text.toString()
               val paint = paint
               val textMaxWidth = width - paddingLeft - paddingRight
               if (textMaxWidth < paint.measureText(text)) {
                    requestFocus()
                    ellipsize = TextUtils.TruncateAt.MARQUEE
                    marqueeRepeatLimit = -1
               } else {
                    gravity = Gravity.RIGHT
               }
          }
     }
}
