/*
 * Pairs a modified flag with a ProtocolEntity; protocol stays null and modified false unless set
 * by parsing.
 */
package com.landaRen.sdk.userpermission.internal.entity;

public class GetProtocolEntity {

    private boolean modified;
    private ProtocolEntity protocol;

    public boolean isModified() {
        return modified;
    }

    public ProtocolEntity getProtocol() {
        return protocol;
    }


}
