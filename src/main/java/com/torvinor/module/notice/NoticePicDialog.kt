/*
 * Shows one notice picture full screen on a dimmed backdrop, with a close button under it, and
 * reports how it was closed. The constructor builds the whole view tree, so the Glide download
 * starts as soon as the dialog is created, before show is called. The load result goes to
 * onLoadResult, and closing goes to the listener set by setCloseListener. Closing comes from the
 * close button, a failed load, or a tap on a gamegoto link. true tells the listener to move on and
 * false tells it to stop.
 */
package com.torvinor.module.notice

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.notice.constants.Icon
import com.landaRen.support.utils.DrawableUtils

class NoticePicDialog(
    activity: Activity,
    private val url: String,
    private val uniwebview: String,
    private val id: Int,
    private val onLoadResult: (Boolean, NoticePicDialog) -> Unit
) : BaseDialog(activity) {

    companion object {
        /**
         * View id of the picture, so the close button can be placed BELOW it in the
         * RelativeLayout.
         */
        const val ID_CONTENT = 0x00000002

    }

    /**
     * Checked by callback: while it stays false, every close reaches the close listener.
     */
    private var isCallback =false

    /**
     * Kept so showSafeInsetHeight can move the picture after the view is built.
     */
    private var noticeImageView: ImageView? = null

    /**
     * No-op by default, so a close that happens before a listener is set is silently dropped.
     */
    private var closeListener: (Boolean) -> Unit = {}

    fun setCloseListener(closeListener: (Boolean) -> Unit) {
        this.closeListener = closeListener
    }

    /**
     * The window is prepared before content is set, and system UI is hidden once the content
     * exists.
     */
    init {
        prepareWindow()

        setContentView(createContentView())

        hideSystemUI()
    }

    /**
     * The window is non-focusable while it is shown and system UI is hidden again, then focus is
     * allowed back. report true asks the server to mark this picture consumed, and callers that
     * only re-show a hidden dialog pass false.
     */
    fun show(report: Boolean) {
        window?.setFlags(
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        )
        super.show()

        hideSystemUI()

        window?.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)

        if (report)
            NoticePicHandler.instance.consumeAlertPic(id)
    }

    /**
     * Empty on purpose, so the back key cannot close the picture.
     */
    override fun onBackPressed() {}

    private fun createContentView(): View {

        return RelativeLayout(activity.applicationContext).also { re ->
            re.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

            // Black at alpha 0xCC, about 80 percent opaque. It is written as a Long because
            // 0xCC000000 exceeds Int.MAX_VALUE, and toInt wraps it to the negative ARGB int.
            re.setBackgroundColor(0xCC000000L.toInt())

            val img = createNoticeImage()

            noticeImageView = img

            re.addView(img)

            re.addView(createCloseImage())
        }
    }

    private fun createNoticeImage(): ImageView {
        return ImageView(activity).also { image ->
            image.id = ID_CONTENT
            // A fixed 664 by 747 box converted by getPx, centred horizontally and 221 down from
            // the top.
            val lp = RelativeLayout.LayoutParams(getPx(664), getPx(747))
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL)
            lp.topMargin = getPx(221)
            image.layoutParams = lp

            // FIT_XY stretches the image to fill the box, so the picture's aspect ratio is not
            // kept.
            image.scaleType = ImageView.ScaleType.FIT_XY

            // Both callbacks return false, so Glide still sets the drawable or runs its own
            // failure handling on the target.
            Glide.with(activity).load(url).listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>?,
                    isFirstResource: Boolean
                ): Boolean {
                    ComboLog.e("onLoadFailed:"+url, e)
                    // The owner hears of the failure first and drops this dialog. The dialog is
                    // dismissed, and callback(true) lets the sequence move on.
                    onLoadResult.invoke(false, this@NoticePicDialog)
                    dismiss()
                    callback(true)
                    return false
                }

                override fun onResourceReady(
                    resource: Drawable?,
                    model: Any?,
                    target: Target<Drawable>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
                ): Boolean {
                    onLoadResult.invoke(true, this@NoticePicDialog)
                    return false
                }
            }).into(image)

            // Every tap forwards the uniwebview link. Only gamegoto links also close the picture,
            // and they pass false so no further picture follows.
            image.setOnClickListener {
                NoticeHandler.instance.callNotify("notice_notify_uniwebview", uniwebview)
                if (uniwebview.startsWith("uniwebview://gamegoto")) {
                    callback(false)
                    NoticeHandler.instance.callNotify("notice_notify_uniwebview", "uniwebview://notice_pic_close")
                    dismiss()
                }
            }
        }
    }

    private fun createCloseImage(): ImageView {
        return ImageView(activity).also { image ->
            image.layoutParams = RelativeLayout.LayoutParams(getPx(58), getPx(58)).also {
                it.addRule(RelativeLayout.CENTER_HORIZONTAL)
                // Places the 58 by 58 close button 126 below the picture's bottom edge.
                it.addRule(RelativeLayout.BELOW, ID_CONTENT)
                it.topMargin = getPx(126)
            }

            image.setBackgroundDrawable(
                DrawableUtils.getDrawable(activity, Icon.getIconPath("notice_close.png"), getPx(58), getPx(58))
            )

            image.setOnClickListener {
                dismiss()
                callback(true)
            }
        }
    }

    /**
     * The inset is added to the current top margin, so two calls with 40 add 80 in total.
     */
    override fun showSafeInsetHeight(height: Int) {
        super.showSafeInsetHeight(height)
        noticeImageView?.let {
            val lp = it.layoutParams as RelativeLayout.LayoutParams
            lp.topMargin += height
            noticeImageView?.requestLayout()
        }
    }

    /**
     * Forwards the close result while isCallback is false.
     */
    private fun callback(result: Boolean) {
        if (!isCallback) {
            closeListener(result)
        }
    }
}
