/*
 * Callback contract handing back a list of Invoice objects and a boolean flag.
 */
package com.pelmelix.flutter.mdp_flutter_plugin.listener;

import com.alct.mdp.model.Invoice;

import java.util.List;

public interface GetInvoicesListener {
    void onResult(List<Invoice> list, boolean z);
}
