// Stand-in for Alibaba real-person verification (com.alibaba.security.realidentity): the outcome of a verification.
package com.alibaba.security.realidentity;

public class RPResult {
    /** The verification failed to run (no init, no token). */
    static final int CODE_FAILURE = -1;
    /** The verification ran and the person was not verified. */
    static final int CODE_NOT_VERIFIED = 2;

    public final int code;
    public final String message;

    RPResult(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
