package com.landaRen.sdk.platform.callback;

/**
 * Pay outcomes for a pay started with an order made elsewhere (payWithPlat, createOrder).
 */
public interface CloudPayCallback extends PayCallback {
}
