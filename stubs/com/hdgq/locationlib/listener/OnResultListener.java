// Stand-in for the transport ministry location reporting SDK (com.hdgq.locationlib): result listener of init/auth/start/stop/pause/restart.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    void onFailure(String errorCode, String errorMsg);
}
