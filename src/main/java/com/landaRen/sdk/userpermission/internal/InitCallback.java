/*
 * Lets the host app supply the device id that request headers carry.
 */
package com.landaRen.sdk.userpermission.internal;

public interface InitCallback {
    /**
     * 获取deviceId
     *
     * @return deviceId
     */
    String getDeviceId();

}
