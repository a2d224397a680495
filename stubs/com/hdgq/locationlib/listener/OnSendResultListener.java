// Stand-in for the transport ministry location reporting SDK (com.hdgq.locationlib): result listener of send.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;

import java.util.List;

public interface OnSendResultListener {
    void onSuccess(List<ShippingNoteInfo> list);

    /** On failure the list carries the notes concerned, e.g. with the interval still to wait. */
    void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> list);
}
