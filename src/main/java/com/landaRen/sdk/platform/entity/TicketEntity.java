package com.landaRen.sdk.platform.entity;

import android.text.TextUtils;

/**
 * Answer of actionTicket: the action ticket later calls carry.
 */
public class TicketEntity {

    private String ticket;

    public String getTicket() {
        return ticket;
    }

    /**
     * The server issued a ticket.
     */
    public boolean isSuccess() {
        return !TextUtils.isEmpty(ticket);
    }
}
