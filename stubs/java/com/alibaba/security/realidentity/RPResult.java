// Stand-in for the face-verification SDK (see RPVerify): the verdicts it reports.
package com.alibaba.security.realidentity;

public enum RPResult {
    AUDIT_PASS, AUDIT_NOT
}
