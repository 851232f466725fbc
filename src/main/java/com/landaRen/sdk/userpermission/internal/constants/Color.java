/*
 * ARGB color constants; the high byte is alpha, so 0xff is opaque and TRANSPARENT, with alpha
 * zero, draws nothing.
 */
package com.landaRen.sdk.userpermission.internal.constants;

public interface Color {

    int BLACK_333333=0xff333333;
    int BLACK_666666=0xff666666;
    int BLUE_00BCF5=0xff00bcf5;
    int BLUE_00C3FF=0xff00c3ff;
    int GRAY_CCCCCC=0xffcccccc;
    int WHITE=0xffffffff;
    int WHITE_F1F1F1=0xfff1f1f1;
    int WHITE_F9F9F9=0xfff9f9f9;
    int TRANSPARENT=0x00ffffff;
}
