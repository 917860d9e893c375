/*
 * Parses one catalogue entry's JSON once, in the constructor, into final fields that the getters
 * return; the raw JSON is kept only for toString.
 */
package com.velsavio.googlebilling;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One item of the store's catalogue, read from the JSON that the billing service's
 * getSkuDetails returns.
 */
public class SkuDetails {
    private final String mSku;
    private final String mType;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;
    private final String mJson;

    public SkuDetails(String itemType, String json) throws JSONException {
        mJson = json;
        // Malformed JSON throws JSONException here, while a well-formed object with missing keys
        // yields "" from optString and 0 from optLong.
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        // When the JSON has no "type", the item type the caller queried with is used.
        mType = o.optString("type", itemType);
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    public String getType() { return mType; }
    public String getPrice() { return mPrice; }
    public long getPriceAmountMicros() { return mPriceAmountMicros; }
    public String getPriceCurrencyCode() { return mPriceCurrencyCode; }

    @Override
    public String toString() { return "SkuDetails:" + mJson; }
}
