// Stand-in for the ALCT MDP SDK (com.alct.mdp): a driver invoice, issued for a shipment that was signed for and has its POD.
package com.alct.mdp.model;

/** Plain data; the project serialises it with Gson, so the field names are what Dart reads. */
public class Invoice {
    private final String driverInvoiceCode;
    private final String shipmentCode;
    private final boolean confirmed;

    public Invoice(String driverInvoiceCode, String shipmentCode, boolean confirmed) {
        this.driverInvoiceCode = driverInvoiceCode;
        this.shipmentCode = shipmentCode;
        this.confirmed = confirmed;
    }
}
