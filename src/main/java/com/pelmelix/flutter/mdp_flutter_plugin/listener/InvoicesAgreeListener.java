/*
 * Callback contract that receives a list of string codes in a single call.
 */
package com.pelmelix.flutter.mdp_flutter_plugin.listener;

import java.util.List;

public interface InvoicesAgreeListener {
    void onResult(List<String> successCodeList);
}
