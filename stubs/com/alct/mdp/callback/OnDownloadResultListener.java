// Stand-in for the ALCT MDP SDK (com.alct.mdp): result of a query; the payload is the query's response object.
package com.alct.mdp.callback;

public interface OnDownloadResultListener {
    void onSuccess(Object response);

    void onFailure(String errorCode, String errorMessage);
}
