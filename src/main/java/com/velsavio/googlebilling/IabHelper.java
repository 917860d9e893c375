/*
 * Binding comes first: startSetup must succeed and set mSetupDone before any purchase, query or
 * consume, or checkSetupDone throws IllegalStateException. The bound service, the subscription
 * flag and the single busy flag are shared by the caller's thread and the worker threads of
 * queryInventoryAsync and consumeAsync. A purchase spans two calls. launchPurchaseFlow stores the
 * request code, item type and listener and keeps the busy flag set while the buy screen is up, and
 * handleActivityResult, fed from the activity's result callback, releases it. Worker threads hand
 * results to listeners through Velsavio.queueEvent, so a game activity must be registered with
 * Velsavio first.
 */
package com.velsavio.googlebilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.framework.Velsavio;

import org.json.JSONException;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * Talks to Google Play's in-app billing service (version 3 of its interface, version 6 for the
 * purchase history): binds it, checks that in-app items and subscriptions are supported, queries
 * the catalogue, the purchases and the history, launches the buy screen and reads its activity
 * result, consumes. One asynchronous operation runs at a time; a second one throws
 * IabAsyncInProgressException. Listeners are called on the main thread.
 *
 * Every purchase is checked against the public key given to the constructor: its JSON must carry a
 * valid SHA1withRSA signature, or the purchase is refused (the buy result fails with
 * IABHELPER_VERIFICATION_FAILED, and the inventory leaves it out).
 */
public class IabHelper {
    private static final String TAG = "IabHelper";

    /**
     * Response codes of the service itself; only these two are named, while getResponseDesc has
     * texts for codes 0 to 8.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    /**
     * The helper's own codes count down from this base, so they never meet the service's
     * non-negative codes; getResponseDesc turns base minus code into a table index.
     */
    public static final int IABHELPER_ERROR_BASE = -1000;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;
    public static final int IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE = -1009;
    public static final int IABHELPER_INVALID_CONSUMPTION = -1010;

    /**
     * Item types sent to the service and stored in each Purchase; only ITEM_TYPE_INAPP can be
     * consumed.
     */
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    // Names of the billing service's bundle keys and of its bind action
    public static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
    /**
     * setPackage with this name limits the bind intent to Google Play's package, so no other app
     * answering the same action is bound.
     */
    public static final String VENDING_PACKAGE = "com.android.vending";
    /**
     * getResponseCodeFromBundle reads RESPONSE_CODE from every service answer and from the buy
     * screen's result extras.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_GET_SKU_DETAILS_LIST = "DETAILS_LIST";
    public static final String RESPONSE_BUY_INTENT = "BUY_INTENT";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
    public static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
    /**
     * Present when the service has more pages; queryPurchases passes it back until it comes back
     * empty.
     */
    public static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";
    public static final String GET_SKU_DETAILS_ITEM_LIST = "ITEM_ID_LIST";

    // The service answers getSkuDetails for at most this many SKUs a call
    private static final int SKU_DETAILS_BATCH = 20;

    /**
     * Called once per startSetup, either from the connection callback or at once when binding
     * cannot start.
     */
    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    /**
     * The inventory is null whenever the result is a failure.
     */
    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    /**
     * The purchase is null on every failure except a failed signature check, where the parsed
     * purchase is passed along.
     */
    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Called on the main thread with the same purchase that was given to consumeAsync.
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * Thrown by each async entry point before any work starts, while another operation holds the
     * busy flag.
     */
    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * This is the application context when there is one; it is used for the package name, the
     * package manager and the service binding.
     */
    private final Context mContext;
    /**
     * This is the base64 public key for verifyPurchase; when it is empty, every purchase fails
     * verification.
     */
    private final String mSignatureBase64;
    private boolean mDebugLog = false;

    /**
     * Set on connection and cleared on disconnection; every service call goes through it.
     */
    private IInAppBillingService mService;
    private boolean mSetupDone = false;
    /**
     * Set during setup by a second isBillingSupported check. When false, subscription purchases
     * fail at once and inventory queries skip subscriptions.
     */
    private boolean mSubscriptionsSupported = false;

    /**
     * The busy flag and the name of the operation that holds it are changed only in the
     * synchronized flagStartAsync and flagEndAsync; the name appears in the exception message.
     */
    private boolean mAsyncInProgress = false;
    private String mAsyncOperation = "";

    // The purchase flow waiting for its activity result
    private int mRequestCode;
    /**
     * This item type is given to the Purchase built from the buy result.
     */
    private String mPurchasingItemType;
    /**
     * Non-null only while a buy screen is up; handleActivityResult uses it to tell whether a
     * result belongs to a running purchase.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        mContext = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        mSignatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    /**
     * Binds the billing service. Where no app answers the bind action in Google Play's package,
     * the listener is told BILLING_UNAVAILABLE at once.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // Once a setup has succeeded, another call throws. A failed setup leaves mSetupDone false,
        // so startSetup may be tried again.
        if (mSetupDone) throw new IllegalStateException("IAB helper is already set up.");

        logDebug("Starting in-app billing setup.");
        ServiceConnection serviceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
                if (mService == null) {
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                String packageName = mContext.getPackageName();
                try {
                    // In-app billing at interface version 3 is required; any other answer ends
                    // setup with that service code.
                    int response = mService.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Error checking for billing v3 support."));
                        return;
                    }
                    // Subscriptions are optional: an unsupported answer only clears the flag, and
                    // setup still succeeds.
                    mSubscriptionsSupported =
                            mService.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    logDebug("Subscriptions " + (mSubscriptionsSupported ? "" : "NOT ") + "available.");
                    // The flag is set before the success callback below, so the listener may start
                    // a query or a purchase right away.
                    mSetupDone = true;
                } catch (RemoteException e) {
                    // mSetupDone stays false here, so later operations still throw
                    // IllegalStateException.
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "RemoteException while setting up in-app billing."));
                    return;
                }
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                logDebug("Billing service disconnected.");
                // Only the service reference is dropped; mSetupDone is left as it is.
                mService = null;
            }
        };

        Intent serviceIntent = new Intent(BIND_ACTION);
        serviceIntent.setPackage(VENDING_PACKAGE);
        // With no Google Play service answering the bind action, no bind is tried, and a false
        // return from bindService is handled the same way. A successful bind reports nothing here;
        // the connection callback reports later.
        if (mContext.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !mContext.bindService(serviceIntent, serviceConn, Context.BIND_AUTO_CREATE)) {
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        // Both public entry points share one private flow and differ only in the item type.
        launchPurchaseFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener);
    }

    public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
                                               OnIabPurchaseFinishedListener listener)
            throws IabAsyncInProgressException {
        launchPurchaseFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener);
    }

    /**
     * Asks the service for the buy screen of the SKU and starts it for result; the purchase ends in
     * handleActivityResult. A refusal from the service ends it at once.
     */
    private void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                    OnIabPurchaseFinishedListener listener) throws IabAsyncInProgressException {
        // The setup check comes before the busy flag, so a call before setup throws without
        // marking anything busy.
        checkSetupDone("launchPurchaseFlow");
        flagStartAsync("launchPurchaseFlow");

        // This rejection comes after the flag is taken, so the flag is released before the
        // listener hears of it.
        if (itemType.equals(ITEM_TYPE_SUBS) && !mSubscriptionsSupported) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SUBSCRIPTIONS_NOT_AVAILABLE,
                    "Subscriptions are not available."), null);
            return;
        }

        try {
            logDebug("Constructing buy intent for " + sku + ", item type: " + itemType);
            // The developer payload is sent as an empty string.
            Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, itemType, "");
            // A bundle without RESPONSE_CODE counts as OK here.
            int response = getResponseCodeFromBundle(buyIntentBundle);
            if (response != BILLING_RESPONSE_RESULT_OK) {
                flagEndAsync();
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item"), null);
                return;
            }

            PendingIntent pendingIntent = buyIntentBundle.getParcelable(RESPONSE_BUY_INTENT);
            // These are stored before the screen starts because handleActivityResult matches the
            // later result against them; the busy flag stays set until then.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            mPurchasingItemType = itemType;
            act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            flagEndAsync();
            // The listener was already stored above, so it is cleared here; otherwise
            // handleActivityResult would take a later result with the same code for this failed
            // flow.
            mPurchaseListener = null;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            flagEndAsync();
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION,
                    "Remote exception while starting purchase flow"), null);
        }
    }

    /**
     * Reads the buy screen's result. Returns false for a request code that is not the running
     * purchase's.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;

        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Clearing the stored listener makes this answer once per purchase: a second result with
        // the same code returns false.
        mPurchaseListener = null;
        // The busy flag is released before any listener call, so the listener may start a consume
        // or another purchase.
        flagEndAsync();

        if (data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in IAB result"), null);
            return true;
        }

        // The response code comes from the result's extras; with no code there, it counts as OK.
        int responseCode = getResponseCodeFromBundle(data.getExtras());
        String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
        String dataSignature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);

        // The result is picked from both codes. RESULT_OK with a service OK builds and verifies
        // the purchase, and RESULT_OK with another code passes that code on (7 for an owned item,
        // for example). RESULT_CANCELED becomes IABHELPER_USER_CANCELLED, and any other result
        // code is unknown.
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            if (purchaseData == null) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR,
                        "IAB returned null purchaseData"), null);
                return true;
            }
            Purchase purchase;
            try {
                // Parsing comes before verification so that failure messages can name the SKU; a
                // parse failure gives IABHELPER_BAD_RESPONSE.
                purchase = new Purchase(mPurchasingItemType, purchaseData, dataSignature);
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE,
                        "Failed to parse purchase data."), null);
                return true;
            }
            // A failed signature still hands the parsed purchase to the listener, together with
            // the failure code.
            if (!verifyPurchase(purchaseData, dataSignature)) {
                Log.e(TAG, "Purchase signature verification FAILED for sku " + purchase.getSku());
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
                        "Signature verification failed for sku " + purchase.getSku()), purchase);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase response."), null);
        }
        return true;
    }

    /**
     * Queries, on a worker thread, the owned purchases, the catalogue details of the owned SKUs and
     * of the ones given, and the history if asked; the listener gets the inventory on the main
     * thread.
     */
    public void queryInventoryAsync(final boolean querySkuDetails, final boolean queryHistory,
                                    final List<String> moreItemSkus, final List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // The setup check and the busy flag are taken on the caller's thread, so a conflicting
        // call throws there and not on the worker.
        checkSetupDone("queryInventory");
        flagStartAsync("refresh inventory");
        new Thread(new Runnable() {
            public void run() {
                // The result starts as a success and is replaced by the first failure.
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                Inventory inv = new Inventory();
                try {
                    int r = queryItems(inv, ITEM_TYPE_INAPP, querySkuDetails, queryHistory, moreItemSkus);
                    // Subscriptions are queried only after in-app items succeed and only where
                    // setup found them supported; otherwise moreSubsSkus is not read.
                    if (r == BILLING_RESPONSE_RESULT_OK && mSubscriptionsSupported)
                        r = queryItems(inv, ITEM_TYPE_SUBS, querySkuDetails, queryHistory, moreSubsSkus);
                    if (r != BILLING_RESPONSE_RESULT_OK) result = new IabResult(r, "Error refreshing inventory.");
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }
                final IabResult fResult = result;
                // On failure the partly filled inventory is dropped, and the listener gets null.
                final Inventory fInv = result.isSuccess() ? inv : null;
                // The flag is cleared on the worker before the listener is queued, so the listener
                // may start the next operation.
                flagEndAsync();
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    public void run() {
                        listener.onQueryInventoryFinished(fResult, fInv);
                    }
                });
            }
        }, "iab-query").start();
    }

    private int queryItems(Inventory inv, String itemType, boolean querySkuDetails, boolean queryHistory,
                           List<String> moreSkus) throws RemoteException, JSONException {
        // Owned purchases come first because querySkuDetails reads the owned SKUs from the
        // inventory. History comes last, and the first non-OK code stops the chain.
        int r = queryPurchases(inv, itemType, false);
        if (r == BILLING_RESPONSE_RESULT_OK && querySkuDetails) r = querySkuDetails(inv, itemType, moreSkus);
        if (r == BILLING_RESPONSE_RESULT_OK && queryHistory) r = queryPurchases(inv, itemType, true);
        return r;
    }

    /**
     * Reads the owned purchases (or the history) page by page. A purchase whose signature does not
     * verify is left out.
     */
    private int queryPurchases(Inventory inv, String itemType, boolean history) throws RemoteException, JSONException {
        String continueToken = null;
        do {
            // History uses interface version 6 with an empty extra bundle, and owned purchases use
            // version 3. Both take the continuation token, which is null for the first page.
            Bundle bundle = history
                    ? mService.getPurchaseHistory(6, mContext.getPackageName(), itemType, continueToken, new Bundle())
                    : mService.getPurchases(3, mContext.getPackageName(), itemType, continueToken);
            int response = getResponseCodeFromBundle(bundle);
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> dataList = bundle.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
            ArrayList<String> signatureList = bundle.getStringArrayList(RESPONSE_INAPP_SIGNATURE_LIST);
            // Purchase data and signatures are two lists paired by index; a missing list counts as
            // a bad response.
            if (dataList == null || signatureList == null) return IABHELPER_BAD_RESPONSE;

            for (int i = 0; i < dataList.size(); i++) {
                String data = dataList.get(i);
                String signature = signatureList.get(i);
                // An unverified entry is skipped instead of failing the query, so the remaining
                // entries still arrive.
                if (!verifyPurchase(data, signature)) {
                    Log.w(TAG, "Purchase signature verification FAILED, not adding item: " + data);
                    continue;
                }
                Purchase purchase = new Purchase(itemType, data, signature);
                // History entries are appended. Owned purchases are keyed by SKU, so a repeated
                // SKU keeps the last one.
                if (history) inv.addHistory(purchase); else inv.addPurchase(purchase);
            }
            continueToken = bundle.getString(INAPP_CONTINUATION_TOKEN);
        } while (!TextUtils.isEmpty(continueToken));
        return BILLING_RESPONSE_RESULT_OK;
    }

    private int querySkuDetails(Inventory inv, String itemType, List<String> moreSkus) throws RemoteException, JSONException {
        // The list starts from the owned SKUs of this type and appends extras not already present,
        // keeping order: owned [a, b] with extras [b, c] asks for [a, b, c].
        ArrayList<String> skuList = new ArrayList<String>(inv.getAllOwnedSkus(itemType));
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (!skuList.contains(sku)) skuList.add(sku);
            }
        }
        // The SKUs go out in batches of SKU_DETAILS_BATCH, so 45 SKUs are sent as 0-19, 20-39 and
        // 40-44. With no SKUs the loop never runs and the result is OK.
        for (int start = 0; start < skuList.size(); start += SKU_DETAILS_BATCH) {
            Bundle query = new Bundle();
            query.putStringArrayList(GET_SKU_DETAILS_ITEM_LIST,
                    new ArrayList<String>(skuList.subList(start, Math.min(skuList.size(), start + SKU_DETAILS_BATCH))));
            Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), itemType, query);
            int response = getResponseCodeFromBundle(details);
            // A failing batch ends the query; queryInventoryAsync then discards the inventory,
            // including details from earlier batches.
            if (response != BILLING_RESPONSE_RESULT_OK) return response;
            ArrayList<String> responseList = details.getStringArrayList(RESPONSE_GET_SKU_DETAILS_LIST);
            if (responseList == null) return IABHELPER_BAD_RESPONSE;
            for (String json : responseList) {
                // The inventory keys details by SKU, so a SKU answered twice keeps the last
                // details.
                inv.addSkuDetails(new SkuDetails(itemType, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /**
     * Consumes an in-app item on a worker thread; the listener gets the service's answer on the
     * main thread (ITEM_NOT_OWNED when the store holds no such purchase).
     */
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        checkSetupDone("consume");
        flagStartAsync("consume");
        new Thread(new Runnable() {
            public void run() {
                IabResult result;
                // The checks run on the worker in order: item type, then token, then the service
                // call; the first two fail without contacting the service.
                if (!purchase.getItemType().equals(ITEM_TYPE_INAPP)) {
                    result = new IabResult(IABHELPER_INVALID_CONSUMPTION,
                            "Items of type '" + purchase.getItemType() + "' can't be consumed.");
                } else if (TextUtils.isEmpty(purchase.getToken())) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, "PurchaseInfo is missing token for sku: "
                            + purchase.getSku() + " " + purchase);
                } else {
                    try {
                        // The service's answer becomes the result code unchanged, so any non-zero
                        // code reaches the listener as a failure.
                        int response = mService.consumePurchase(3, mContext.getPackageName(), purchase.getToken());
                        result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
                                ? "Successful consume of sku " + purchase.getSku()
                                : "Error consuming sku " + purchase.getSku());
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION,
                                "Remote exception while consuming. PurchaseInfo: " + purchase);
                    }
                }
                final IabResult fResult = result;
                // As in the inventory query, the flag is released before the callback is queued.
                flagEndAsync();
                Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                    public void run() {
                        listener.onConsumeFinished(purchase, fResult);
                    }
                });
            }
        }, "iab-consume").start();
    }

    /**
     * True only when the JSON, the signature and the key are all present and the signature is a
     * valid SHA1withRSA signature of the JSON under the key (a base64 X.509 RSA public key).
     */
    private boolean verifyPurchase(String signedData, String signature) {
        // Any empty input, the key included, fails before any crypto work.
        if (TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature) || TextUtils.isEmpty(mSignatureBase64)) {
            Log.e(TAG, "Purchase verification failed: missing data.");
            return false;
        }
        try {
            // The key is parsed from base64 on every call; a malformed key throws and ends in the
            // catch below as false.
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            // The signature covers the UTF-8 bytes of the JSON string exactly as the service
            // returned it.
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed: " + e);
            return false;
        }
    }

    /**
     * Returns text of the form "code:description" for any response code, known or not.
     */
    public static String getResponseDesc(int code) {
        String[] iabMsgs = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
                + "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
        String[] helperMsgs = ("0:OK/-1001:Remote exception during initialization/-1002:Bad response received/"
                + "-1003:Purchase signature verification failed/-1004:Send intent failed/-1005:User cancelled/"
                + "-1006:Unknown purchase response/-1007:Missing token/-1008:Unknown error/"
                + "-1009:Subscriptions not available/-1010:Invalid consumption attempt").split("/");
        // Helper codes index their table by distance from the base. -1003 gives index 3,
        // "-1003:Purchase signature verification failed", and -1011 gives index 11, past the
        // eleven entries, so it reads "-1011:Unknown IAB Helper Error". Service codes index the
        // first table directly: 7 gives "7:Item Already Owned", while 9 or -5 give "code:Unknown".
        if (code <= IABHELPER_ERROR_BASE) {
            int index = IABHELPER_ERROR_BASE - code;
            if (index < helperMsgs.length) return helperMsgs[index];
            return code + ":Unknown IAB Helper Error";
        } else if (code < 0 || code >= iabMsgs.length) {
            return code + ":Unknown";
        }
        return iabMsgs[code];
    }

    // The service gives RESPONSE_CODE as an Integer or a Long; a missing one means OK.
    private static int getResponseCodeFromBundle(Bundle b) {
        // A null bundle is treated like a missing code.
        Object o = b == null ? null : b.get(RESPONSE_CODE);
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        // Any Number subclass is narrowed with intValue; any other type is logged and reported as
        // IABHELPER_BAD_RESPONSE.
        if (o instanceof Number) return ((Number) o).intValue();
        Log.e(TAG, "Unexpected type for bundle response code: " + o.getClass().getName());
        return IABHELPER_BAD_RESPONSE;
    }

    private void checkSetupDone(String operation) {
        if (!mSetupDone) throw new IllegalStateException("IAB helper is not set up. Can't perform operation: " + operation);
    }

    /**
     * Being synchronized makes the check and the set one step, since worker threads release the
     * flag while the caller's thread may be taking it.
     */
    private synchronized void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
        logDebug("Starting async operation: " + operation);
    }

    /**
     * Called on each path that ends an operation: early failures, the buy result and the end of
     * each worker.
     */
    private synchronized void flagEndAsync() {
        logDebug("Ending async operation: " + mAsyncOperation);
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    /**
     * Debug lines appear only after enableDebugLogging(true); errors and warnings are always
     * logged.
     */
    private void logDebug(String msg) {
        if (mDebugLog) Log.d(TAG, msg);
    }
}
