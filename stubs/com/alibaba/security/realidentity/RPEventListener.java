// Stand-in for Alibaba real-person verification (com.alibaba.security.realidentity): receives the end of a verification.
package com.alibaba.security.realidentity;

public abstract class RPEventListener {
    /**
     * @param result the outcome
     * @param code   the outcome's code as text
     * @param reason a short reason tag for the outcome
     */
    public abstract void onFinish(RPResult result, String code, String reason);
}
