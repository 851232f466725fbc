package com.landaRen.support.db;

/** A failed database operation. */
public class DbException extends RuntimeException {
    public DbException(Throwable cause) {
        super(cause);
    }
}
