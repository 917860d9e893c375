/* Stand-in for Google Play's in-app billing service (the store's side of IInAppBillingService).
 * It answers unpaid: its catalogue and the purchases it holds come only from a test's own calls
 * (setSkuDetails, grant); otherwise no SKU has details, no purchase is owned, consume answers
 * ITEM_NOT_OWNED. getBuyIntent hands out the buy screen, an Activity Intent in Google Play's
 * package; what the user did there comes back as the activity result, which a test returns.
 * Purchases are signed by Google Play with the developer's key, which this store does not hold:
 * the purchases a test grants carry the signature that the test gives. */
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class PlayStore extends IInAppBillingService.Stub {
    private static final String BUY_ACTION = "com.android.vending.billing.PURCHASE";

    private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    // sku -> {type, details JSON}
    private static final Map<String, String[]> catalogue = new ConcurrentHashMap<>();
    // {type, purchase JSON, signature, sku, token}
    private static final List<String[]> owned = new CopyOnWriteArrayList<>();
    private static final List<String[]> history = new CopyOnWriteArrayList<>();

    private final Context context;

    public PlayStore(Context context) {
        this.context = context;
    }

    /** Tests only: puts a SKU of type "inapp" or "subs" in the catalogue. */
    public static void setSkuDetails(String type, String sku, String price, long micros, String currency)
            throws JSONException {
        JSONObject o = new JSONObject().put("productId", sku).put("type", type).put("price", price)
                .put("price_amount_micros", micros).put("price_currency_code", currency).put("title", sku);
        catalogue.put(sku, new String[] {type, o.toString()});
    }

    /** Tests only: the customer owns this purchase (its JSON and the signature the test made). */
    public static void grant(String type, String purchaseJson, String signature) throws JSONException {
        JSONObject o = new JSONObject(purchaseJson);
        String[] p = {type, purchaseJson, signature, o.optString("productId"), o.optString("purchaseToken")};
        owned.add(p);
        history.add(p);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && apiVersion <= 6 && ("inapp".equals(type) || "subs".equals(type))
                ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> skus = skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null || skus.size() > 20) return response(DEVELOPER_ERROR);
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String[] item = catalogue.get(sku);
            if (item != null && item[0].equals(type)) details.add(item[1]);
        }
        Bundle b = response(OK);
        b.putStringArrayList("DETAILS_LIST", details);
        return b;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        String[] item = catalogue.get(sku);
        if (item == null || !item[0].equals(type)) return response(ITEM_UNAVAILABLE);
        for (String[] p : owned) {
            if (p[3].equals(sku)) return response(ITEM_ALREADY_OWNED);
        }
        Intent screen = new Intent(BUY_ACTION).setPackage("com.android.vending")
                .putExtra("packageName", packageName).putExtra("sku", sku).putExtra("type", type)
                .putExtra("developerPayload", developerPayload);
        Bundle b = response(OK);
        b.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_UPDATE_CURRENT));
        return b;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // The continuation token is ignored and none is returned, while Google Play pages long
        // lists with INAPP_CONTINUATION_TOKEN.
        return purchaseList(owned, type);
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken,
                                     Bundle extraParams) {
        return purchaseList(history, type);
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (String[] p : owned) {
            if (p[0].equals("inapp") && p[4].equals(purchaseToken)) {
                owned.remove(p);
                return OK;
            }
        }
        return ITEM_NOT_OWNED;
    }

    private static Bundle purchaseList(List<String[]> from, String type) {
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (String[] p : from) {
            if (!p[0].equals(type)) continue;
            skus.add(p[3]);
            data.add(p[1]);
            signatures.add(p[2]);
        }
        Bundle b = response(OK);
        b.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return b;
    }

    private static Bundle response(int code) {
        Bundle b = new Bundle();
        b.putInt("RESPONSE_CODE", code);
        return b;
    }
}
