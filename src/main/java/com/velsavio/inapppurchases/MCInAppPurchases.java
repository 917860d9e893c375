/*
 * Caches store product data and ownership for the native game layer and forwards purchase calls to
 * the registered store wrapper. registerProvider creates a Google or Amazon wrapper once and hands
 * it the SKU lists. The public getters and actions with no provider argument use Google when it
 * exists, otherwise Amazon. Prices, currency codes, ownership and history live in
 * SharedPreferences files named per provider, which the wrappers fill through the setters. Wrapper
 * callbacks report back through the signal methods, which queue the native callbacks onto the
 * framework's main threading context.
 */
package com.velsavio.inapppurchases;

import android.app.Activity;
import android.content.SharedPreferences;

import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.inapppurchases.providers.AmazonWrapper;
import com.velsavio.inapppurchases.providers.GoogleWrapper;

import java.util.Arrays;
import java.util.List;

public class MCInAppPurchases {

	public static final String GOOGLE_NAME = "Google";
	public static final String AMAZON_NAME = "Amazon";
	
	/**
	 * Each format takes a provider name to build one preferences file name, e.g.
	 * ITEM_PRICES_FORMAT with "Amazon" gives "ITEM_PRICES_Amazon", so the same SKU keeps separate
	 * values per provider.
	 */
	private static final String IN_HISTORY_ITEMS_FORMAT = "IN_HISTORY_ITEMS_%s";
	private static final String ITEM_PRICES_FORMAT = "ITEM_PRICES_%s";
	private static final String ITEM_PRICEAMOUNTMICROS_FORMAT = "ITEM_PRICEAMOUNTMICROS_%s";
	private static final String ITEM_CURRENCYCODE_FORMAT = "ITEM_CURRENCYCODES_%s";
	private static final String OWNED_ITEMS_FORMAT = "OWNED_ITEMS_%s";

	/**
	 * Created lazily by registerProvider and kept for the process; whether each is null decides
	 * which store the provider-less methods use.
	 */
	private static GoogleWrapper _google = null;
	private static AmazonWrapper _amazon = null;

	/**
	 * Response codes passed to signalPurchaseResponse; the Amazon wrapper produces SUCCESS,
	 * INVALID_SKU and SERVER_FAILURE.
	 */
	public static int PURCHASE_SUCCESS = 0;
	public static int PURCHASE_CANCELED = 1;
	public static int PURCHASE_SERVER_FAILURE = 2;
	public static int PURCHASE_INVALID_SKU = 3;
	public static int PURCHASE_UNKNOWN_ERROR = -1;
	
	@Deprecated
	public static void init(Activity activity) {
	}

	/**
	 * Provider names match case-insensitively, so "google" and "GOOGLE" both pick Google. Both
	 * arrays are wrapped with Arrays.asList before the name check, so neither may be null.
	 * Repeated calls reuse the existing wrapper and only register again. An unknown name returns
	 * false and leaves both wrappers untouched.
	 */
	public static boolean registerProvider(String providerName, String[] skus, String[] subscriptionSkus, String key) {
		boolean result = true;
		final List<String> skusList = Arrays.asList(skus);
		final List<String> subscriptionSkusList = Arrays.asList(subscriptionSkus);

		if (providerName.equalsIgnoreCase(GOOGLE_NAME)) {
			if (_google == null) {
				_google = new GoogleWrapper(key);
			}

			_google.register(skusList, subscriptionSkusList);
		} else if (providerName.equalsIgnoreCase(AMAZON_NAME)) {
			if (_amazon == null) {
				_amazon = new AmazonWrapper();
			}

			_amazon.register(skusList, subscriptionSkusList);
		} else {
			result = false;
		}

		return result;
	}
	
    /**
     * Google wins when both providers are registered. With neither registered, nothing is read and
     * the cached default of "" is returned.
     */
    public static String getItemPrice(String sku) {
    	if (_google != null) {
    		return getItemPrice(GOOGLE_NAME, sku);
    	} else if (_amazon != null) {
    		return getItemPrice(AMAZON_NAME, sku);
    	}
    	
    	return "";
    }


	/**
	 * Returns 0 when no provider is registered, the same value the cache gives for an unknown SKU.
	 */
	public static long getItemPriceAmountMicros(String sku) {
		if (_google != null) {
			return getItemPriceAmountMicros(GOOGLE_NAME, sku);
		} else if (_amazon != null) {
			return getItemPriceAmountMicros(AMAZON_NAME, sku);
		}

		return 0;
	}

	public static String getItemCurrencyCode(String sku) {
		if (_google != null) {
			return getItemCurrencyCode(GOOGLE_NAME, sku);
		} else if (_amazon != null) {
			return getItemCurrencyCode(AMAZON_NAME, sku);
		}

		return "";
	}

    /**
     * The managed and subscription flags are passed on unchanged. With no provider registered, the
     * call does nothing and no response is signalled.
     */
    public static void requestPurchase(String productId, boolean managed, boolean subscription) {
    	if (_google != null) {
    		_google.requestPurchase(productId, managed, subscription);
    	} else if (_amazon != null) {
    		_amazon.requestPurchase(productId, managed, subscription);
    	}
    }
    
    public static void restorePurchases() {
    	if (_google != null) {
    		_google.restorePurchases();
    	} else if (_amazon != null) {
    		_amazon.restorePurchases();
    	}
    }
    
    public static void requestPendingPurchases() {
    	if (_google != null) {
    		_google.requestPendingPurchases();
    	} else if (_amazon != null) {
    		_amazon.requestPendingPurchases();
    	}
    }
    
    /**
     * The token is handed to the wrapper as given; each wrapper decides what key it expects.
     */
    public static void finishPurchase(String token) {
    	if (_google != null) {
    		_google.finishPurchase(token);
    	} else if (_amazon != null) {
    		_amazon.finishPurchase(token);
    	}
    }
    
    public static boolean isItemOwned(String productId) {
    	if (_google != null) {
    		return isItemOwned(GOOGLE_NAME, productId);
    	} else if (_amazon != null) {
    		return isItemOwned(AMAZON_NAME, productId);
    	}
    	
    	return false;
    }

	/**
	 * An owned item counts as in history even when its history flag was never written.
	 */
	public static boolean isItemInHistory(String productId) {
		if ( isItemOwned(productId) ) {
			return true;
		}

		if (_google != null) {
			return isItemInHistory(GOOGLE_NAME, productId);
		} else if (_amazon != null) {
			return isItemInHistory(AMAZON_NAME, productId);
		}

		return false;
	}

	/**
	 * Every preference read and write goes through the framework's current activity, so one must
	 * be available before any cached value is used.
	 */
	private static Activity getActivity() {
		return Velsavio.getActivity();
	}

	public static String getItemPrice(String provider, String sku) {
		// Mode 0 is Context.MODE_PRIVATE. An unknown SKU returns "".
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(ITEM_PRICES_FORMAT, provider), 0);
		return prefs.getString(sku, "");
	}
	
	public static void setItemPrice(String provider, String sku, String price) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(ITEM_PRICES_FORMAT, provider), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(sku, price);
		// apply() updates the in-memory values at once and writes to disk in the background, so an
		// immediate getItemPrice already sees the new price.
		editor.apply();
	}

	public static long getItemPriceAmountMicros(String provider, String sku) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(ITEM_PRICEAMOUNTMICROS_FORMAT, provider), 0);
		return prefs.getLong(sku, 0);
	}

	public static void setItemPriceAmountMicros(String provider, String sku, long price) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(ITEM_PRICEAMOUNTMICROS_FORMAT, provider), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(sku, price);
		editor.apply();
	}

	public static String getItemCurrencyCode(String provider, String sku) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(ITEM_CURRENCYCODE_FORMAT, provider), 0);
		return prefs.getString(sku, "");
	}

	public static void setItemCurrencyCode(String provider, String sku, String currencyCode) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(ITEM_CURRENCYCODE_FORMAT, provider), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(sku, currencyCode);
		editor.apply();
	}

	public static boolean isItemOwned(String provider, String sku) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(OWNED_ITEMS_FORMAT, provider), 0);
		return prefs.getBoolean(sku, false);
	}
	
	/**
	 * Marking an item owned also records it in history. Clearing ownership leaves the history flag
	 * as it is, so isItemInHistory still returns true for items that were once owned.
	 */
	public static void setItemOwned(String provider, String sku, boolean owned) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(OWNED_ITEMS_FORMAT, provider), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(sku, owned);
		editor.apply();

		if ( owned )
			setItemInHistory(provider, sku, true);
	}
	
	public static boolean isItemInHistory(String provider, String sku) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(IN_HISTORY_ITEMS_FORMAT, provider), 0);
		return prefs.getBoolean(sku, false);
	}

	public static void setItemInHistory(String provider, String sku, boolean owned) {
		SharedPreferences prefs = getActivity().getSharedPreferences(String.format(IN_HISTORY_ITEMS_FORMAT, provider), 0);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(sku, owned);
		editor.apply();
	}

	/**
	 * Each signal method captures its arguments in a Runnable queued on the main threading
	 * context. The native callback therefore runs there, not on the thread that signalled.
	 */
	public static void signalRegisterProviderResult(final boolean success, final String[] skus) {
		Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
			@Override public void run() {
				onRegisterProviderResult(success, skus);
			}
		});
	}

	/**
	 * The five verification strings are opaque slots; the Amazon wrapper fills the first two with
	 * receipt ID and user ID and the rest with "".
	 */
	public static void signalPurchaseResponse(final int response, final String productId,
	                                          final String verificationData1, final String verificationData2,
	                                          final String verificationData3, final String verificationData4,
	                                          final String verificationData5) {
		Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
			@Override public void run() {
				onPurchaseResponse(response, productId, verificationData1, verificationData2, verificationData3,
						verificationData4, verificationData5);
			}
		});
	}

	/**
	 * Parallel arrays: index i of each array describes the same restored purchase. On failure the
	 * Amazon wrapper passes null for all of them.
	 */
	public static void signalPurchasesRestoredResult(final boolean success,
	                                                 final String[] productId, final String[] verificationData1,
	                                                 final String[] verificationData2, final String[] verificationData3,
	                                                 final String[] verificationData4, final String[] verificationData5) {
		Velsavio.queueEvent(ThreadingContext.Main, new Runnable() {
			@Override public void run() {
				onPurchasesRestoredResult(success, productId, verificationData1, verificationData2, verificationData3,
						verificationData4, verificationData5);
			}
		});
	}

	public static native String[] getConsumableSkus(String[] packages);

	/**
	 * Private native callbacks, reached only through the signal methods above; their bodies are
	 * bound through JNI at runtime.
	 */
	private static native void onRegisterProviderResult(boolean success, String[] skus);
	private static native void onPurchaseResponse(int response, String productId, String verificationData1,
	                                              String verificationData2, String verificationData3,
	                                              String verificationData4, String verificationData5);
	private static native void onPurchasesRestoredResult(boolean success,
	                                                     String[] productId, String[] verificationData1,
	                                                     String[] verificationData2, String[] verificationData3,
	                                                     String[] verificationData4, String[] verificationData5);
}
