package com.landaRen.sdk.platform.common.mvp;

/**
 * Marks the network side of a page: every ApiContract interface extends it.
 */
public interface BaseMvpModel {
}
