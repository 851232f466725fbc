/*
 * Receives dialog events; load also reports an empty project id through onRefuse.
 */
package com.landaRen.sdk.userpermission.internal;

public interface LoadCallback {
    /**
     * show
     */
    void onShow();

    /**
     * 接受
     */
    void onAccept();

    /**
     * 拒绝
     */
    void onRefuse();
}
