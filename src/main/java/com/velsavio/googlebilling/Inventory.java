/*
 * Filled by IabHelper's worker thread during one query and then handed to the listener. The
 * SKU-keyed maps keep insertion order, and each list getter returns a new list, so adding to or
 * removing from a returned list leaves the inventory unchanged.
 */
package com.velsavio.googlebilling;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * What one inventory query found: catalogue details, the purchases owned now (keyed by SKU) and
 * the purchase history.
 */
public class Inventory {
    private final Map<String, SkuDetails> mSkuMap = new LinkedHashMap<String, SkuDetails>();
    private final Map<String, Purchase> mPurchaseMap = new LinkedHashMap<String, Purchase>();
    private final List<Purchase> mHistory = new ArrayList<Purchase>();

    /**
     * Package-private, so only code in this package builds one.
     */
    Inventory() {
    }

    public Purchase getPurchase(String sku) { return mPurchaseMap.get(sku); }

    public List<SkuDetails> getAllSkuDetails() { return new ArrayList<SkuDetails>(mSkuMap.values()); }
    public List<Purchase> getAllPurchases() { return new ArrayList<Purchase>(mPurchaseMap.values()); }
    public List<Purchase> getAllPurchasesHistory() { return new ArrayList<Purchase>(mHistory); }

    /**
     * One inventory holds both item types, so owned SKUs are filtered by type; querySkuDetails
     * starts from this list.
     */
    List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : mPurchaseMap.values()) {
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;
    }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }
    void addHistory(Purchase p) { mHistory.add(p); }
}
