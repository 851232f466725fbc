/*
 * Holds one boolean protocol flag, read-only, false until a parser sets it.
 */
package com.landaRen.sdk.userpermission.internal.entity;

public class GetConfigEntity {

    private boolean protocol;

    public boolean isProtocol() {
        return protocol;
    }
}
