// Stand-in for the face-verification SDK (see RPVerify): hears the verdict.
package com.alibaba.security.realidentity;

public interface RPEventListener {
    void onFinish(RPResult result, String code, String msg);
}
