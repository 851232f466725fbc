/*
 * A single fully transparent color: zero alpha over white RGB bits.
 */
package com.landaRen.sdk.webview;

@SuppressWarnings("all")
public interface Color {

    int TRANSPARENT=0x00ffffff;
}
