/*
 * Operations every store wrapper implements, so MCInAppPurchases can forward registration,
 * purchases, restores and fulfilment to it.
 */
package com.velsavio.inapppurchases;

import java.util.List;

public interface ProviderWrapper
{
    public void register(List<String> productSkus, List<String> subscriptionSkus);
    public void requestPurchase(String productID, boolean managed, boolean subscription);
    public void restorePurchases();
    public void requestPendingPurchases();
    public void finishPurchase(String token);
}
