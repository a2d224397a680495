// Stand-in for the ALCT MDP SDK (com.alct.mdp): result of a command without payload.
package com.alct.mdp.callback;

public interface OnResultListener {
    void onSuccess();

    void onFailure(String errorCode, String errorMessage);
}
