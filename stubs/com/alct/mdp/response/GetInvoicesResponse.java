// Stand-in for the ALCT MDP SDK (com.alct.mdp): the answer to getInvoices, one page of the driver's invoices.
package com.alct.mdp.response;

import com.alct.mdp.model.Invoice;

import java.util.List;

public class GetInvoicesResponse {
    private final List<Invoice> driverInvoices;

    public GetInvoicesResponse(List<Invoice> driverInvoices) {
        this.driverInvoices = driverInvoices;
    }

    public List<Invoice> getDriverInvoices() {
        return driverInvoices;
    }
}
