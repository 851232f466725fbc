package com.torvinor.framework.base;

/**
 * result code define
 */
public interface ComboResult {
    /**
     * success code
     */
    public static final int SUCCESS = 0;
    /**
     * Failure codes are negative, next to SUCCESS at 0.
     */
    public static final int NO_SUCH_MOTHED = -10;
    public static final int UNKNOWN = -11;
}
