package com.torvinor.module.platform.zxing.bean;

import java.io.Serializable;

/**
 * What the scanner screen is started with (intent extra "zxingConfig"): the scan area, where the
 * decoded text goes, and the screen's words.
 */
public class ZxingConfig implements Serializable {
    /**
     * true: the whole camera frame is searched; false: only the square in its middle.
     */
    private boolean fullScreenScan = true;
    private ScanResult scanResult;
    private UINoticeWords noticeWords;

    public boolean isFullScreenScan() {
        return fullScreenScan;
    }

    public void setFullScreenScan(boolean fullScreenScan) {
        this.fullScreenScan = fullScreenScan;
    }

    public ScanResult getScanResult() {
        return scanResult;
    }

    public void setScanResult(ScanResult scanResult) {
        this.scanResult = scanResult;
    }

    public UINoticeWords getNoticeWords() {
        return noticeWords;
    }

    public void setNoticeWords(UINoticeWords noticeWords) {
        this.noticeWords = noticeWords;
    }

    /**
     * Gets the text of each code found; the scanner waits until scanFinish says whether it was one
     * to act on (the screen closes) or not (scanning goes on).
     */
    public interface ScanResult extends Serializable {
        void onResult(String data, ScanFinish scanFinish);
    }

    public interface ScanFinish {
        void onValid();

        void onInvalid();
    }
}
