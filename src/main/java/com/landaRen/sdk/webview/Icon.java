/*
 * Builds full asset paths by prefixing BASE, so each constant can be passed directly as the asset
 * argument of the DrawableUtils loaders.
 */
package com.landaRen.sdk.webview;

@SuppressWarnings("all")
public interface Icon {

    String BASE = "sdk/webview/";

    String BG = BASE + "bg.png";

    String HEXAGONAL = BASE + "hexagonal.png";
    String NAVIGATION_BG = BASE + "navigation_bg.png";

    String LOADING = BASE + "loading.png";

    /**
     * Back, forward and reload each come in three variants and close in two, matching the
     * multi-image state-list builders in DrawableUtils.
     */
    String BACK = BASE + "back.png";
    String BACK_SELECTED = BASE + "back_selected.png";
    String BACK_UNCLICKED = BASE + "back_unclicked.png";

    String FORWARD = BASE + "forward.png";
    String FORWARD_SELECTED = BASE + "forward_selected.png";
    String FORWARD_UNCLICKED = BASE + "forward_unclicked.png";


    String RELOAD = BASE + "reload.png";
    String RELOAD_SELECTED = BASE + "reload_selected.png";
    String RELOAD_UNCLICKED = BASE + "reload_unclicked.png";

    String CLOSE = BASE + "close.png";
    String CLOSE_SELECTED = BASE + "close_selected.png";
}
