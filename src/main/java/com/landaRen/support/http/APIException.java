/*
 * Carries the retcode and message of a failed server answer. Named retcode constants and one test
 * method for each condition let callers branch without comparing raw numbers.
 */
package com.landaRen.support.http;

/**
 * A failed SDK API answer: the server's retcode and message.
 */
public class APIException extends RuntimeException {
    public static final int TOKEN_INVALID = -100;
    public static final int LOGIN_AI = -108;
    public static final int PAY_AI = 122;
    public static final int GUEST_FULL = -3101;
    public static final int EMAIL_REGISTERED = -3102;
    public static final int BIND_REPEATED = -3103;
    public static final int PAY_RISK = -3104;
    public static final int PHONE_NOT_REGISTERED = -3105;
    public static final int EMAIL_NOT_REGISTERED = -3106;

    private final int code;
    private final String describle;

    public APIException(int code, String describle) {
        // The text is passed to super, so getMessage returns the same text as getDescrible.
        super(describle);
        this.code = code;
        this.describle = describle;
    }

    public int getCode() {
        return code;
    }

    public String getDescrible() {
        return describle;
    }

    public boolean isTokenInvalid() {
        return code == TOKEN_INVALID;
    }

    /** The play-time (anti-indulgence) limit refused the login or the pay. */
    public boolean isAi() {
        // Both LOGIN_AI and PAY_AI count, so login and pay refusals are handled alike.
        return code == LOGIN_AI || code == PAY_AI;
    }

    public boolean isGuestFull() {
        return code == GUEST_FULL;
    }

    public boolean isEmailReg() {
        return code == EMAIL_REGISTERED;
    }

    /** A password login named a phone (or email) no account has. */
    public boolean isPhoneNoReg() {
        // Matches PHONE_NOT_REGISTERED only; EMAIL_NOT_REGISTERED is tested by isEmailNoReg.
        return code == PHONE_NOT_REGISTERED;
    }

    public boolean isEmailNoReg() {
        return code == EMAIL_NOT_REGISTERED;
    }

    public boolean isBindRepeated() {
        return code == BIND_REPEATED;
    }

    public boolean isPayRisk() {
        return code == PAY_RISK;
    }
}
