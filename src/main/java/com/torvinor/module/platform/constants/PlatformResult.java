/*
 * Negative result codes for the login, logout, pay, exit and init flows, all derived from one base
 * so they stay below it.
 */
package com.torvinor.module.platform.constants;

public interface PlatformResult {
    /**
     * Each code subtracts a distinct offset from -100, giving -101 through -117;
     * PAY_PRICE_TIER_FAILED, for example, is -100 - 17 = -117.
     */
    int BASE = -100;

    int LOGIN_FAILED = BASE - 1;
    int LOGIN_CANCEL = BASE - 2;
    int LOGIN_ERROR = BASE - 3;

    int LOGOUT_FAILED = BASE - 4;
    int LOGOUT_CANCEL = BASE - 5;
    int LOGOUT_ERROR = BASE - 6;

    int PAY_FAILED = BASE - 7;
    int PAY_CANCEL = BASE - 8;
    int PAY_ERROR = BASE - 9;

    int EXIT_FAILED = BASE - 10;
    int EXIT_NO_DIALOG = BASE - 11;
    int EXIT_CANCEL = BASE - 12;
    int EXIT_ERROR = BASE - 13;

    int INIT_FAILED = BASE - 14;
    int INIT_ERROR = BASE - 15;

    int PAY_UNKONWEN = BASE - 16;
    int PAY_PRICE_TIER_FAILED = BASE - 17;
}
