/*
 * Shows the camera preview and decodes QR codes from its frames until the caller accepts one.
 * onCreate builds the views and asks for the camera permission. onResume and a granted permission
 * both open the camera through openCamera, which does nothing without permission or when the
 * camera is already open. The preview only starts once both the camera and the surface exist, so
 * openCamera and surfaceCreated each try to start it. onPreviewFrame decodes each frame, hands the
 * text to the config's ScanResult, and sets waiting until onValid closes the screen or onInvalid
 * resumes scanning; onPause releases the camera.
 */
package com.torvinor.module.platform.zxing.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.Camera
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.widget.LinearLayout
import android.widget.TextView
import com.google.zxing.BinaryBitmap
import com.google.zxing.PlanarYUVLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.torvinor.framework.utils.ComboLog
import com.torvinor.module.platform.zxing.bean.ZxingConfig
import java.io.IOException

/**
 * QR scanner screen: the back camera's preview frames are decoded until a code is found; its text
 * goes to the config's ScanResult, and scanning waits for the answer (valid: the screen closes).
 */
@Suppress("DEPRECATION")
class CaptureActivity : Activity(), SurfaceHolder.Callback, Camera.PreviewCallback {
    private lateinit var config: ZxingConfig
    private lateinit var notice: TextView
    private lateinit var setting: TextView
    private var camera: Camera? = null
    private var previewSize: Camera.Size? = null
    private var surface: SurfaceHolder? = null
    // true while a found code waits for the caller's answer
    private var waiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra, or one of another type, falls back to a default ZxingConfig that scans
        // the whole frame and has null words, so every text view starts empty.
        config = intent.getSerializableExtra("zxingConfig") as? ZxingConfig ?: ZxingConfig()
        val words = config.noticeWords
        val root = LinearLayout(this)
        root.orientation = LinearLayout.VERTICAL
        root.setBackgroundColor(Color.BLACK)
        val bar = LinearLayout(this)
        bar.addView(text(words?.cancel).apply { setOnClickListener { finish() } })
        // Width 0 with weight 1 gives the title all the bar's width the cancel button leaves; -2
        // is WRAP_CONTENT.
        bar.addView(text(words?.title), LinearLayout.LayoutParams(0, -2, 1f))
        root.addView(bar)
        val preview = SurfaceView(this)
        preview.holder.addCallback(this)
        // -1 is MATCH_PARENT; height 0 with weight 1 makes the preview fill the height between the
        // bar and the texts below it.
        root.addView(preview, LinearLayout.LayoutParams(-1, 0, 1f))
        notice = text(words?.noticeScan)
        root.addView(notice)
        setting = text(words?.goSetting)
        setting.setOnClickListener {
            // Opens this app's page in the system settings, where a refused camera permission can
            // still be granted.
            startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", packageName, null)))
        }
        setting.visibility = TextView.GONE
        root.addView(setting)
        setContentView(root)
        // Without the permission, the openCamera call from onResume returns early, and the camera
        // opens from onRequestPermissionsResult instead.
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
        }
    }

    private fun text(value: String?): TextView {
        return TextView(this).apply {
            text = value
            gravity = Gravity.CENTER
            setTextColor(Color.WHITE)
            setPadding(30, 30, 30, 30)
        }
    }

    override fun onResume() {
        super.onResume()
        openCamera()
    }

    override fun onPause() {
        closeCamera()
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // An empty result, as when the request is cancelled, counts as a refusal; the request code
        // is not checked.
        if (grantResults.firstOrNull() == PackageManager.PERMISSION_GRANTED) {
            openCamera()
        } else {
            notice.text = config.noticeWords?.noticePermission
            setting.visibility = TextView.VISIBLE
        }
    }

    private fun openCamera() {
        // Checking camera != null keeps onResume and the permission answer from opening the camera
        // twice.
        if (camera != null || checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return
        }
        camera = try {
            // Camera.open() opens the first back-facing camera and returns null when there is
            // none; every later camera?. call is then a no-op.
            Camera.open()
        } catch (e: RuntimeException) {
            ComboLog.e("open camera failed", e)
            null
        }
        // Read once per opening; onPreviewFrame needs it to know the layout of the frame buffer.
        previewSize = camera?.parameters?.previewSize
        camera?.setPreviewCallback(this)
        // The surface can already exist, for example when the permission is granted after it was
        // created; otherwise surfaceCreated starts the preview.
        surface?.let { startPreview(it) }
    }

    private fun startPreview(holder: SurfaceHolder) {
        try {
            camera?.setPreviewDisplay(holder)
            camera?.startPreview()
        } catch (e: IOException) {
            ComboLog.e("camera preview failed", e)
        }
    }

    private fun closeCamera() {
        // The callback is removed before stop and release so that no frame is delivered for a
        // released camera.
        camera?.setPreviewCallback(null)
        camera?.stopPreview()
        camera?.release()
        camera = null
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        surface = holder
        // If the camera is not open yet, nothing happens here and openCamera starts the preview
        // later.
        startPreview(holder)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        // Forgetting the holder keeps openCamera from attaching the camera to a destroyed surface.
        surface = null
    }

    /**
     * Frames come in NV21: the first width * height bytes are the luminance the decoder reads.
     */
    override fun onPreviewFrame(data: ByteArray?, camera: Camera?) {
        // Frames that come before previewSize is known are dropped.
        val size = previewSize ?: return
        if (waiting || data == null) {
            return
        }
        // For 1920x1080, side is 1080, and the centre square starts at left (1920-1080)/2 = 420
        // and top 0.
        val side = minOf(size.width, size.height)
        val source = if (config.isFullScreenScan) {
            PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false)
        } else {
            PlanarYUVLuminanceSource(data, size.width, size.height, (size.width - side) / 2, (size.height - side) / 2, side, side, false)
        }
        val text = try {
            // A ReaderException (no code found, or a bad checksum or format) skips only this
            // frame; the next frame is tried again.
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
        } catch (e: ReaderException) {
            return
        }
        // Set before onResult, so frames that come while the caller decides, even if it answers
        // later, are not decoded.
        waiting = true
        config.scanResult?.onResult(text, object : ZxingConfig.ScanFinish {
            override fun onValid() {
                // finish leads to onPause, which releases the camera.
                finish()
            }

            // waiting is cleared 1500 ms later on the main thread, and frames until then are
            // skipped.
            override fun onInvalid() {
                // the same code stays in sight a while, so scanning resumes a little later
                notice.postDelayed({ waiting = false }, RESUME_DELAY)
            }
        })
    }

    companion object {
        private const val REQUEST_CAMERA = 1
        private const val RESUME_DELAY = 1500L
    }
}
