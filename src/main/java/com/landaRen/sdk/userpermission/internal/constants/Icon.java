/*
 * Names the image files for these screens as bare file names, unlike webview.Icon, which prefixes
 * its folder; path resolves a name through the support library's shared icon lookup.
 */
package com.landaRen.sdk.userpermission.internal.constants;

public class Icon {

    public static final String BASE = "sdk/image/ua/";

    public static String path(String childFolder, String icon) {
        return com.torvinor.support.base.Icon.INSTANCE.getIcon(icon);
    }

    public static final String LOGO = "logo.png";

    public static final String BG = "bg.png";
    /**
     * The .9.png names follow the Android nine-patch convention, where stretchable areas are
     * marked in the image itself; the plain names are the fixed-size versions.
     */
    public static final String BG_NINE = "bg.9.png";

    public static final String BTN = "btn.9.png";
    public static final String BTN_FRAME = "btn_frame.9.png";
    public static final String BTN_PRESSED = "btn_pressed.9.png";
    public static final String BTN_ENSURE = "btn_ensure.png";
    public static final String BTN_CHECK = "btn_check.png";
    public static final String BTN_REFUSE = "btn_refuse.png";
    public static final String SELECTED = "selected.png";
    public static final String UNSELECTED = "unselected.png";
    public static final String VOICE = "voice.png";
    public static final String DELETE = "delete.png";
    public static final String CONTENT_BG = "content_bg.png";
    public static final String CONTENT_9_BG = "content_bg.9.png";
    public static final String NOTICE_BG = "notice_bg.png";
    public static final String NOTICE_9_BG = "notice_bg.9.png";

}
