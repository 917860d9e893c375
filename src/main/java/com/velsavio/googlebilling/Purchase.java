/*
 * Built from the JSON text the billing service returns, after a buy screen or while listing
 * purchases. The constructor parses it once and keeps both the raw string and its signature, so
 * verification and consuming by token work on the data as received.
 */
package com.velsavio.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the signed JSON, its signature and the fields
 * read from it. The purchase state is 0 purchased, 1 cancelled, 2 refunded.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mOrderId;
    private final String mSku;
    private final int mPurchaseState;
    private final String mDeveloperPayload;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Only malformed JSON throws; missing fields do not.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives an empty string for a missing field and optInt gives 0, so a purchase
        // without purchaseState reads as purchased.
        mOrderId = o.optString("orderId");
        mSku = o.optString("productId");
        mPurchaseState = o.optInt("purchaseState");
        mDeveloperPayload = o.optString("developerPayload");
        // The token comes from "token" when present, otherwise from "purchaseToken", otherwise it
        // is empty, which consumeAsync rejects with IABHELPER_MISSING_TOKEN.
        mToken = o.optString("token", o.optString("purchaseToken"));
    }

    public String getItemType() { return mItemType; }
    public String getOrderId() { return mOrderId; }
    public String getSku() { return mSku; }
    public int getPurchaseState() { return mPurchaseState; }
    public String getDeveloperPayload() { return mDeveloperPayload; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    /**
     * Used in consume messages; it prints the full purchase JSON.
     */
    @Override
    public String toString() { return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson; }
}
