/* Stand-in for Amazon's In-App Purchasing API (com.amazon.device.iap.PurchasingService): the Amazon
 * Appstore as this device's one customer sees it. Each answer reaches the registered listener
 * on the main looper. It answers unpaid: only the products a test puts in the catalogue
 * (addProduct) exist, the other SKUs are unavailable; a purchase FAILED unless a test granted
 * that SKU (grant), and then it carries the grant's receipt; purchase updates hold only the
 * granted receipts. A fulfilled consumable's receipt is used up. At most 100 SKUs a product data
 * request, as Amazon allows. */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    private static final UserData USER = new UserData("amzn1.account.device-customer");
    private static final Map<String, Product> catalogue = new HashMap<>();
    // sku -> receipt of the customer's purchase
    private static final Map<String, Receipt> receipts = new LinkedHashMap<>();
    private static final Set<String> reported = new HashSet<>();
    private static PurchasingListener listener;
    private static int receiptCount = 0;

    private PurchasingService() {
    }

    /** Tests only: puts a product in the store's catalogue. */
    public static void addProduct(String sku, ProductType type, String price) {
        catalogue.put(sku, new Product(sku, type, price));
    }

    /** Tests only: the customer has bought this catalogue SKU, so it gets a receipt. */
    public static void grant(String sku) {
        receipts.put(sku, new Receipt("receipt-" + (++receiptCount) + "-" + sku, sku, catalogue.get(sku).getProductType()));
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Returns nothing here, while Amazon's getProductData, purchase and getPurchaseUpdates each
     * return a RequestId that the response carries back.
     */
    public static void getProductData(Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        boolean tooMany = skus.size() > 100;
        for (String sku : skus) {
            if (!tooMany && catalogue.containsKey(sku)) found.put(sku, catalogue.get(sku));
            else unavailable.add(sku);
        }
        final ProductDataResponse r = new ProductDataResponse(tooMany ? ProductDataResponse.RequestStatus.FAILED
                : ProductDataResponse.RequestStatus.SUCCESSFUL, found, unavailable);
        deliver(new Runnable() { public void run() { listener.onProductDataResponse(r); } });
    }

    public static void purchase(String sku) {
        Receipt receipt = receipts.get(sku);
        // An owned SKU is answered SUCCESSFUL again with its receipt, while Amazon answers
        // ALREADY_PURCHASED for an entitlement already held.
        PurchaseResponse.RequestStatus status = !catalogue.containsKey(sku) ? PurchaseResponse.RequestStatus.INVALID_SKU
                : receipt == null ? PurchaseResponse.RequestStatus.FAILED : PurchaseResponse.RequestStatus.SUCCESSFUL;
        if (receipt != null) reported.add(receipt.getReceiptId());
        final PurchaseResponse r = new PurchaseResponse(status, receipt, USER);
        deliver(new Runnable() { public void run() { listener.onPurchaseResponse(r); } });
    }

    /** reset true: every receipt; false: only those not handed out before. */
    public static void getPurchaseUpdates(boolean reset) {
        List<Receipt> list = new ArrayList<>();
        for (Receipt receipt : receipts.values()) {
            if (reset || !reported.contains(receipt.getReceiptId())) list.add(receipt);
            reported.add(receipt.getReceiptId());
        }
        final PurchaseUpdatesResponse r = new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                list, USER, false);
        deliver(new Runnable() { public void run() { listener.onPurchaseUpdatesResponse(r); } });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Receipt receipt : receipts.values()) {
            if (receipt.getReceiptId().equals(receiptId) && result == FulfillmentResult.FULFILLED
                    && receipt.getProductType() == ProductType.CONSUMABLE) {
                receipts.remove(receipt.getSku());
                return;
            }
        }
    }

    private static void deliver(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
