/*
 * Connects the Amazon Appstore purchasing service to MCInAppPurchases. register must run first: it
 * registers this object as the purchasing listener and sets up the lists that the product-data
 * callback uses. Product data is requested in batches; each callback caches prices, then asks for
 * the next batch, and after the last one signals the registration result with the unavailable
 * SKUs. Purchases are guarded by per-SKU pending flags in a private preferences file, which also
 * keeps receipt IDs so finishPurchase can report fulfilment. Listener callbacks queue their
 * results onto the main threading context before calling the signal methods.
 */
package com.velsavio.inapppurchases.providers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.inapppurchases.ProviderWrapper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AmazonWrapper implements ProviderWrapper, PurchasingListener {
	
	/**
	 * Preferences file holding "<sku>_IS_PENDING" flags and "<sku>_RECEIPT_ID" strings.
	 */
	private static String settingsTag = "InAppPurchasesInfo";
	/**
	 * Holds only the latest requested SKU. Failed and already-purchased responses have no receipt
	 * to read, so they report this value instead.
	 */
	private String requestedProductId = null;
	private boolean inited = false;

	/**
	 * State for one registration pass, replaced by each register call: SKUs not yet requested,
	 * SKUs reported unavailable, and whether any batch failed.
	 */
	private List<String> remainingSkus = null;
	private List<String> failedSkus = null;
	private boolean productDataFailed = false;
	
	// Requests product data for the next batch of at most 100 pending SKUs; returns false when none remain.
	private boolean checkRemainingSkus() {
		if ( remainingSkus.size() != 0 ) {
			HashSet<String> skusGet = new HashSet<>();
	        // Taking from the head drains the list in order, e.g. 250 SKUs go out as 100, 100 and
	        // 50 over three product-data callbacks. The HashSet drops duplicates within a batch.
	        for ( int i = 0; i < 100 && remainingSkus.size() != 0; i++ ) {
	            String sku = remainingSkus.remove(0);
	            skusGet.add(sku);
	        }
	        PurchasingService.getProductData(skusGet);
	        return true;
		}

	return false;
	}
	
    /**
     * The listener is registered only once, but each call builds new lists. A register call during
     * an unfinished pass drops the SKUs the earlier pass had not yet requested. Products and
     * subscriptions share one list.
     */
    public void register(List<String> skus, List<String> subscriptionSkus) {
	    if ( !inited ) {
		    PurchasingService.registerListener(Velsavio.getActivity(), this);
		    inited = true;
	    }

	    remainingSkus = new ArrayList<>(skus);
	    remainingSkus.addAll(subscriptionSkus);

	    failedSkus = new ArrayList<>();
	    productDataFailed = false;

	    checkRemainingSkus();
    }
    
    /**
     * The managed and subscription flags are ignored; the product type comes from Amazon's
     * receipt.
     */
    public void requestPurchase(final String productId, boolean managed, boolean subscription) {
    	requestedProductId = productId;
    	
    	Log.i("AmazonWrapper", "requestPurchase - " + productId);
    	
    	SharedPreferences settings = Velsavio.getActivity().getSharedPreferences(settingsTag, Context.MODE_PRIVATE);
    	// The pending flag stops a second purchase of the same SKU until finishPurchase clears it.
    	// A failed purchase clears it as well.
    	boolean isPending = settings.getBoolean(productId + "_IS_PENDING", false);
    	
    	// A pending SKU sends no request, so no purchase response follows for this call.
    	if (isPending) {
    		Log.i("AmazonWrapper", "Purchase for product " + productId + " pending...");
    	} else {
	    	SharedPreferences.Editor editor = settings.edit();
			// The flag is set before the purchase call, so repeated requests made while the
			// purchase is in progress are dropped.
			editor.putBoolean(productId + "_IS_PENDING", true);
			editor.apply();
			
			PurchasingService.purchase(productId);
    	}
    }
    
    /**
     * Receipt IDs are stored under "<sku>_RECEIPT_ID", so the lookup finds one only when token is
     * the SKU. Fulfilment is reported only when a receipt ID is found, but the stored ID and the
     * pending flag are cleared either way.
     */
    public void finishPurchase(final String token) {
    	SharedPreferences settings = Velsavio.getActivity().getSharedPreferences(settingsTag, Context.MODE_PRIVATE);
    	String receiptId = settings.getString(token + "_RECEIPT_ID", "");
    	
    	if (receiptId.isEmpty()) {
    		Log.i("AmazonWrapper", "Failed to retrieve the receiptID for the last purchase!");
    	} else {
    		PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
    	}
    	
    	SharedPreferences.Editor editor = settings.edit();
		editor.putString(token + "_RECEIPT_ID", "");
    	editor.putBoolean(token + "_IS_PENDING", false);
		editor.apply();
    }
    
    /**
     * Passing true asks Amazon for the full receipt history rather than only the changes since the
     * last request.
     */
    public void restorePurchases() {
    	PurchasingService.getPurchaseUpdates(true);
    }

    public void requestPendingPurchases() {
    	PurchasingService.getPurchaseUpdates(false);
    }
    
    /**
     * User data is never requested here, so nothing arrives to handle.
     */
    @Override
    public void onUserDataResponse(UserDataResponse userDataResponse) {
    }
    
    @Override
    public void onProductDataResponse(ProductDataResponse productDataResponse) {
        Log.i("AmazonInAppPurchase", "onProductDataResponse: " + productDataResponse.toString());

        // Every returned product gets its price string from Amazon, while the micros amount and
        // currency code are set to the same fixed values for all products.
        final Map<String, Product> products = productDataResponse.getProductData();
        for(Map.Entry<String, Product> entry: products.entrySet()) {
            String sku = entry.getValue().getSku();
            MCInAppPurchases.setItemPrice(MCInAppPurchases.AMAZON_NAME, sku, entry.getValue().getPrice());
	        MCInAppPurchases.setItemPriceAmountMicros(MCInAppPurchases.AMAZON_NAME, sku, -1000000L);
	        MCInAppPurchases.setItemCurrencyCode(MCInAppPurchases.AMAZON_NAME, sku, "USD");
        }

        final ProductDataResponse.RequestStatus status = productDataResponse.getRequestStatus();
        // One unsuccessful batch marks the whole pass failed, even if later batches succeed.
        if ( status != ProductDataResponse.RequestStatus.SUCCESSFUL )
        	productDataFailed = true;

        // Unavailable SKUs accumulate across batches until the final signal.
        final Set<String> currFailedSkus = productDataResponse.getUnavailableSkus();
        if ( currFailedSkus != null && !currFailedSkus.isEmpty() ) {
            for ( String sku : currFailedSkus )
                failedSkus.add(sku);
        }

        // The next batch, or the final signal, runs on the main context. Example: two batches
        // where the second reports one unavailable SKU; after the second callback no SKUs remain,
        // so the signal is (true, [that SKU]).
        Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
            @Override
            public void run() {
				if ( !checkRemainingSkus() ) {
					final String[] failedSkusList = failedSkus.isEmpty() ?
							new String[0] : failedSkus.toArray(new String[0]);

					for (String sku : failedSkusList) {
						Log.i("AmazonInAppPurchase", "signalRegisterProviderResult failed: " + sku);
					}

					MCInAppPurchases.signalRegisterProviderResult(!productDataFailed, failedSkusList);
				}
            }
        });
    }
    
    @Override
    public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
        Log.i("AmazonInAppPurchase", "onPurchaseResponse " + purchaseResponse.getRequestStatus() + ":" + purchaseResponse);

	    final int responseStatus;
	    final String productId;
	    final String token;
	    final String userId;

		PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();
        // A receipt ID is stored under the SKU so finishPurchase can report fulfilment later. Only
        // entitled products are marked owned; consumables and subscriptions are not.
        if ( status == PurchaseResponse.RequestStatus.SUCCESSFUL ) {
            final Receipt receipt = purchaseResponse.getReceipt();

	        responseStatus = MCInAppPurchases.PURCHASE_SUCCESS;
	        productId = receipt.getSku();
	        token = receipt.getReceiptId();
	        userId = purchaseResponse.getUserData().getUserId();
	        Velsavio.getActivity().getSharedPreferences(settingsTag, Context.MODE_PRIVATE).edit().putString(productId + "_RECEIPT_ID", token).apply();

            if ( receipt.getProductType() == ProductType.ENTITLED )
	            MCInAppPurchases.setItemOwned(MCInAppPurchases.AMAZON_NAME, purchaseResponse.getReceipt().getSku(), true);
	    } else if ( status == PurchaseResponse.RequestStatus.ALREADY_PURCHASED ) {
	    	responseStatus = MCInAppPurchases.PURCHASE_SUCCESS;
	    	productId = requestedProductId;
	    	token = "";
	        userId = purchaseResponse.getUserData().getUserId();
	    } else {
		    Log.d("AmazonInAppPurchase", "onPurchaseResponse failed: " + requestedProductId);
		    // Clearing the pending flag lets the same SKU be requested again.
		    Velsavio.getActivity().getSharedPreferences(settingsTag, Context.MODE_PRIVATE).edit().putBoolean(requestedProductId + "_IS_PENDING", false).apply();

	        // INVALID_SKU maps to its own code; every other unsuccessful status is reported as a
	        // server failure.
	        responseStatus = (status == PurchaseResponse.RequestStatus.INVALID_SKU) ?
			        MCInAppPurchases.PURCHASE_INVALID_SKU :
			        MCInAppPurchases.PURCHASE_SERVER_FAILURE;

		    productId = requestedProductId;
		    token = null;
		    userId = null;
	    }

	    Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
		    @Override public void run() {
				// Verification slots carry the receipt ID, then the user ID; the last three are
				// always "".
				MCInAppPurchases.signalPurchaseResponse(responseStatus, productId,
					token, userId, "", "", "");
		    }
	    });
    }

    @Override
    public void onPurchaseUpdatesResponse(final PurchaseUpdatesResponse purchaseUpdatesResponse) {
	    final boolean success;
	    final String[] productIds, tokens, userIds;
	    final String[] dummyList1, dummyList2, dummyList3;

        if ( purchaseUpdatesResponse.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL ) {
            Log.i("AmazonInAppPurchase", "getPurchaseUpdatesRequestStatus :: successful");

	        success = true;

            List<Receipt> receipts = new ArrayList<>();
            
            // Each receipt overwrites the stored receipt ID for its SKU, so when several receipts
            // share a SKU the last one is kept.
            for(Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                String sku = receipt.getSku();
                
                Log.v("AmazonInAppPurchase", String.format("Receipt: type: %s sku: %s", receipt.getProductType(), sku));
                
                if ( receipt.getProductType() == ProductType.ENTITLED ) {
                	MCInAppPurchases.setItemOwned(MCInAppPurchases.AMAZON_NAME, sku, true);
                }
                
                receipts.add(receipt);
                
                SharedPreferences settings = Velsavio.getActivity().getSharedPreferences(settingsTag, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
				editor.putString(sku + "_RECEIPT_ID", receipt.getReceiptId());
				editor.apply();
            }

	        // Parallel arrays indexed alike, so position i in each describes receipt i.
	        productIds = new String[receipts.size()];
	        tokens = new String[receipts.size()];
	        userIds = new String[receipts.size()];
	        dummyList1 = new String[receipts.size()];
	        dummyList2 = new String[receipts.size()];
	        dummyList3 = new String[receipts.size()];

	        int index = 0;
            for ( Receipt receipt : receipts ) {
				productIds[index] = receipt.getSku();
				tokens[index] = receipt.getReceiptId();
				userIds[index] = purchaseUpdatesResponse.getUserData().getUserId();
				dummyList1[index] = "";
				dummyList2[index] = "";
				dummyList3[index] = "";
	            index++;
            }
        } else {
            Log.i("AmazonInAppPurchase", "getPurchaseUpdatesRequestStatus :: failed");

	        success = false;

            // On failure every array is null.
            productIds = tokens = userIds = dummyList1 = dummyList2 = dummyList3 = null;
        }
	    
	    Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
		    @Override public void run() {
				MCInAppPurchases.signalPurchasesRestoredResult(success, productIds,
					tokens, userIds, dummyList1, dummyList2, dummyList3);
		    }
	    });

        // Further pages are requested with reset false, and each page is signalled separately, so
        // one restore can produce several restore results.
        if(purchaseUpdatesResponse.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL &&
                purchaseUpdatesResponse.hasMore()) {
            Log.v("AmazonInAppPurchase", "has more");
            PurchasingService.getPurchaseUpdates(false);
        }
    }
}
