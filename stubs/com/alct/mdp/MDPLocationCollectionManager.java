// Stand-in for the ALCT MDP SDK (com.alct.mdp): driver registration, the shipment steps (pickup, unload,
// sign, POD, images) and driver invoices, kept in memory. Nothing contacts a server.
package com.alct.mdp;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alct.mdp.callback.OnDownloadResultListener;
import com.alct.mdp.callback.OnResultListener;
import com.alct.mdp.model.Goods;
import com.alct.mdp.model.Identity;
import com.alct.mdp.model.Image;
import com.alct.mdp.model.Invoice;
import com.alct.mdp.model.Location;
import com.alct.mdp.response.GetInvoicesResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Rules: every call before {@link #initialize} fails ({@link #CODE_NOT_INITIALIZED}); every call
 * but register before a successful register fails ({@link #CODE_NOT_REGISTERED}); register needs
 * all four identity fields; a shipment must be picked up before unload, sign or pod; sign needs at
 * least one goods line; an image upload needs file data and an extension; a shipment that is
 * signed for and has its POD gives the registered driver an invoice "INV-" + shipment code, which
 * getInvoices lists (page size / 1-based page index) and confirmInvoice confirms once.
 * Callbacks are invoked synchronously on the calling thread.
 */
public class MDPLocationCollectionManager {
    private static final String TAG = "MDPLocationCollection";

    static final String CODE_NOT_INITIALIZED = "MDP1001";
    static final String CODE_NOT_REGISTERED = "MDP1002";
    static final String CODE_PARAM = "MDP1003";
    static final String CODE_NOT_PICKED_UP = "MDP1004";
    static final String CODE_NO_GOODS = "MDP1005";
    static final String CODE_BAD_IMAGE = "MDP1006";
    static final String CODE_UNKNOWN_INVOICE = "MDP1007";
    static final String CODE_ALREADY_CONFIRMED = "OB030102";

    private static class Shipment {
        /** Driver who picked the shipment up; null until picked up. */
        String driver;
        List<Goods> signedGoods;
        boolean pod;
    }

    private static class InvoiceRecord {
        String shipmentCode;
        String driver;
        boolean confirmed;
    }

    private static Context sAppContext;
    private static Identity sIdentity;
    private static final Map<String, Shipment> sShipments = new HashMap<>();
    private static final Map<String, InvoiceRecord> sInvoices = new LinkedHashMap<>();

    public static synchronized void initialize(Context context, String serverUrl) {
        if (context == null) {
            Log.e(TAG, "initialize: context is null");
            return;
        }
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A different application means a new process: start from a clean state.
        if (sAppContext != null && sAppContext != appContext) {
            sIdentity = null;
            sShipments.clear();
            sInvoices.clear();
        }
        sAppContext = appContext;
        Log.i(TAG, "initialize, server " + serverUrl);
    }

    public static synchronized void register(Context context, Identity identity, OnResultListener listener) {
        if (!initialized(listener)) {
            return;
        }
        if (identity == null || TextUtils.isEmpty(identity.getAppIdentity()) || TextUtils.isEmpty(identity.getAppKey())
                || TextUtils.isEmpty(identity.getDriverIdentity()) || TextUtils.isEmpty(identity.getEnterpriseCode())) {
            fail(listener, CODE_PARAM, "register needs appIdentity, appKey, driverIdentity and enterpriseCode");
            return;
        }
        sIdentity = identity;
        Log.i(TAG, "register driver " + identity.getDriverIdentity() + " of " + identity.getEnterpriseCode());
        succeed(listener);
    }

    public static synchronized void pickup(Context context, String shipmentCode, Location location, OnResultListener listener) {
        if (!ready(shipmentCode, listener)) {
            return;
        }
        Shipment shipment = sShipments.get(shipmentCode);
        if (shipment == null) {
            shipment = new Shipment();
            sShipments.put(shipmentCode, shipment);
        }
        shipment.driver = sIdentity.getDriverIdentity();
        Log.i(TAG, "pickup " + shipmentCode);
        succeed(listener);
    }

    public static synchronized void unload(Context context, String shipmentCode, Location location, OnResultListener listener) {
        Shipment shipment = pickedUp(shipmentCode, listener);
        if (shipment == null) {
            return;
        }
        Log.i(TAG, "unload " + shipmentCode);
        succeed(listener);
    }

    public static synchronized void sign(Context context, String shipmentCode, Location location, List<Goods> goods,
                                         OnResultListener listener) {
        Shipment shipment = pickedUp(shipmentCode, listener);
        if (shipment == null) {
            return;
        }
        if (goods == null || goods.isEmpty()) {
            fail(listener, CODE_NO_GOODS, "sign needs at least one goods line");
            return;
        }
        shipment.signedGoods = new ArrayList<>(goods);
        Log.i(TAG, "sign " + shipmentCode + ", " + goods.size() + " goods line(s)");
        issueInvoiceIfDue(shipmentCode, shipment);
        succeed(listener);
    }

    public static synchronized void pod(Context context, String shipmentCode, Location location, OnResultListener listener) {
        Shipment shipment = pickedUp(shipmentCode, listener);
        if (shipment == null) {
            return;
        }
        shipment.pod = true;
        Log.i(TAG, "pod " + shipmentCode);
        issueInvoiceIfDue(shipmentCode, shipment);
        succeed(listener);
    }

    public static synchronized void uploadUnloadImage(Context context, String shipmentCode, Image image, OnResultListener listener) {
        if (!ready(shipmentCode, listener) || !validImage(image, listener)) {
            return;
        }
        Log.i(TAG, "unload image for " + shipmentCode + " (" + image.getFileExt() + ")");
        succeed(listener);
    }

    public static synchronized void uploadPODImage(Context context, String shipmentCode, Image image, OnResultListener listener) {
        if (!ready(shipmentCode, listener) || !validImage(image, listener)) {
            return;
        }
        Log.i(TAG, "POD image for " + shipmentCode + " (" + image.getFileExt() + ")");
        succeed(listener);
    }

    /** Lists the registered driver's invoices in issue order; pageIndex starts at 1. */
    public static synchronized void getInvoices(Context context, int pageSize, int pageIndex, OnDownloadResultListener listener) {
        String error = sAppContext == null ? CODE_NOT_INITIALIZED : sIdentity == null ? CODE_NOT_REGISTERED
                : pageSize <= 0 || pageIndex < 1 ? CODE_PARAM : null;
        if (error != null) {
            String message = CODE_PARAM.equals(error) ? "pageSize must be positive and pageIndex start at 1" : message(error);
            Log.w(TAG, "failure " + error + ": " + message);
            if (listener != null) {
                listener.onFailure(error, message);
            }
            return;
        }
        List<Invoice> mine = new ArrayList<>();
        for (Map.Entry<String, InvoiceRecord> entry : sInvoices.entrySet()) {
            InvoiceRecord record = entry.getValue();
            if (record.driver.equals(sIdentity.getDriverIdentity())) {
                mine.add(new Invoice(entry.getKey(), record.shipmentCode, record.confirmed));
            }
        }
        long from = (long) (pageIndex - 1) * pageSize;
        List<Invoice> page = new ArrayList<>();
        for (long i = from; i < mine.size() && i < from + pageSize; i++) {
            page.add(mine.get((int) i));
        }
        if (listener != null) {
            listener.onSuccess(new GetInvoicesResponse(page));
        }
    }

    public static synchronized void confirmInvoice(Context context, String driverInvoiceCode, OnResultListener listener) {
        if (!initialized(listener) || !registered(listener)) {
            return;
        }
        InvoiceRecord record = driverInvoiceCode == null ? null : sInvoices.get(driverInvoiceCode);
        if (record == null || !record.driver.equals(sIdentity.getDriverIdentity())) {
            fail(listener, CODE_UNKNOWN_INVOICE, "unknown driver invoice " + driverInvoiceCode);
            return;
        }
        if (record.confirmed) {
            fail(listener, CODE_ALREADY_CONFIRMED, "driver invoice " + driverInvoiceCode + " is already confirmed");
            return;
        }
        record.confirmed = true;
        Log.i(TAG, "confirmInvoice " + driverInvoiceCode);
        succeed(listener);
    }

    private static void issueInvoiceIfDue(String shipmentCode, Shipment shipment) {
        String code = "INV-" + shipmentCode;
        if (shipment.signedGoods != null && shipment.pod && !sInvoices.containsKey(code)) {
            InvoiceRecord record = new InvoiceRecord();
            record.shipmentCode = shipmentCode;
            record.driver = shipment.driver;
            sInvoices.put(code, record);
            Log.i(TAG, "invoice " + code + " issued to driver " + shipment.driver);
        }
    }

    /** The picked-up shipment, or null after reporting why it can't be used. */
    private static Shipment pickedUp(String shipmentCode, OnResultListener listener) {
        if (!ready(shipmentCode, listener)) {
            return null;
        }
        Shipment shipment = sShipments.get(shipmentCode);
        if (shipment == null || shipment.driver == null) {
            fail(listener, CODE_NOT_PICKED_UP, "shipment " + shipmentCode + " has not been picked up");
            return null;
        }
        return shipment;
    }

    private static boolean ready(String shipmentCode, OnResultListener listener) {
        if (!initialized(listener) || !registered(listener)) {
            return false;
        }
        if (TextUtils.isEmpty(shipmentCode)) {
            fail(listener, CODE_PARAM, "shipment code is required");
            return false;
        }
        return true;
    }

    private static boolean validImage(Image image, OnResultListener listener) {
        if (image == null || TextUtils.isEmpty(image.getFileData()) || TextUtils.isEmpty(image.getFileExt())) {
            fail(listener, CODE_BAD_IMAGE, "image needs file data and a file extension");
            return false;
        }
        return true;
    }

    private static boolean initialized(OnResultListener listener) {
        if (sAppContext == null) {
            fail(listener, CODE_NOT_INITIALIZED, message(CODE_NOT_INITIALIZED));
            return false;
        }
        return true;
    }

    private static boolean registered(OnResultListener listener) {
        if (sIdentity == null) {
            fail(listener, CODE_NOT_REGISTERED, message(CODE_NOT_REGISTERED));
            return false;
        }
        return true;
    }

    private static String message(String code) {
        return CODE_NOT_INITIALIZED.equals(code) ? "SDK not initialized, call initialize first"
                : "driver not registered, call register first";
    }

    private static void succeed(OnResultListener listener) {
        if (listener != null) {
            listener.onSuccess();
        }
    }

    private static void fail(OnResultListener listener, String code, String message) {
        Log.w(TAG, "failure " + code + ": " + message);
        if (listener != null) {
            listener.onFailure(code, message);
        }
    }
}
