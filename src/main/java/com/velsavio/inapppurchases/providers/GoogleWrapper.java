/*
 * Adapts the Google billing helper (IabHelper) to the ProviderWrapper interface and reports every
 * outcome through the static signal methods of MCInAppPurchases. The first register call creates
 * and sets up the helper. register then queries inventory, and later calls launch purchase flows,
 * consume consumables and restore purchases. Per-product state lives in one SharedPreferences file
 * under keys made of the SKU plus a suffix such as _DATA_UNIQUE, _IS_CONSUMABLE or _IS_PENDING;
 * syncInventory and purchaseFinishedCallback write it, and the purchase, finish and pending paths
 * read it. Helper calls are queued onto the Android UI thread, and mBusy marks an asynchronous
 * operation in flight, which every completion listener clears. Products whose owned purchase has
 * not finished processing are kept in pendingSkus and re-reported as successful purchases until
 * finishPurchase or a consume clears them.
 */
package com.velsavio.inapppurchases.providers;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.velsavio.framework.AbstractActivityListener;
import com.velsavio.framework.Velsavio;
import com.velsavio.framework.ThreadingContext;
import com.velsavio.googlebilling.IabHelper;
import com.velsavio.googlebilling.IabResult;
import com.velsavio.googlebilling.Inventory;
import com.velsavio.googlebilling.Purchase;
import com.velsavio.googlebilling.SkuDetails;
import com.velsavio.inapppurchases.MCInAppPurchases;
import com.velsavio.inapppurchases.ProviderWrapper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import org.json.JSONException;

/**
 * Receives activity results through AbstractActivityListener, but only after setup succeeds and
 * the instance is added as a Velsavio listener.
 */
public class GoogleWrapper extends AbstractActivityListener implements ProviderWrapper {
    private static final String TAG = GoogleWrapper.class.getSimpleName();

    // (arbitrary) request code for the purchase flow
    private static final int RC_REQUEST = 10001;

    // The helper object
    private IabHelper mHelper;

    /**
     * Handed to IabHelper when the helper is created; set once by the constructor.
     */
    private String _publicKey;
    /**
     * Product of the most recent purchase flow; purchaseFinishedCallback reports failures under
     * this id because a failed result may carry no Purchase. mBusy lets only one flow run at a
     * time, so one field is enough.
     */
    private String mInAppProductId;

    public GoogleWrapper(String publicKey) {
        this._publicKey = publicKey;

    }

    /**
     * Set by setWaitScreen(true) and dismissed by setWaitScreen(false).
     */
    private ProgressDialog mProgressDialog;
    /**
     * Filled by syncInventory from SkuDetails, split by item type; restorePurchases queries with
     * copies of both sets, and the register listener reads the in-app set to decide consumability.
     */
    private Set<String> registeredSkus = new HashSet<String>();
    private Set<String> registeredSubscriptions = new HashSet<String>();

    /**
     * Products with an owned purchase still awaiting finishPurchase or a successful consume; every
     * access synchronizes on the set itself.
     */
    private Set<String> pendingSkus = new HashSet<String>();

    /**
     * Set only after setup succeeds and never reset, so setup runs at most once successfully per
     * instance, and restore and purchase requests fail until then.
     */
    private boolean mHelperReady = false;

    /**
     * True from the start of an asynchronous inventory query, purchase flow or consume until its
     * listener runs; the queued tasks of restore, purchase and finish check it before doing
     * anything.
     */
    private boolean mBusy = false;
    private Queue<Runnable> queue = new ArrayDeque<Runnable>();


    /**
     * With managedPurchase false, purchaseFinishedCallback stores the product as consumable unless
     * it is a subscription.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            purchaseFinishedCallback(result, purchase, false);
        }
    };

    /**
     * With managedPurchase true, purchaseFinishedCallback stores the product as not consumable.
     */
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListenerManaged = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            purchaseFinishedCallback(result, purchase, true);
        }
    };

    /**
     * Lets the helper complete a purchase flow started with RC_REQUEST, which returns through the
     * activity result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // A false return means the result was not for the helper's pending flow; such results are
        // only logged above.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }

    /**
     * Runs on the UI thread. The first successful call creates the helper and runs setup, and
     * later calls query inventory directly; either way the outcome reaches
     * QueryInventoryFinishedListener, which signals the register result.
     */
    @Override
    public void register(List<String> skus, List<String> subscriptions) {

        // Final copies let the anonymous Runnable capture the parameters.
        final List<String> newSkus = skus;
        final List<String> newSubscriptions = subscriptions;

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Built before the branch so both paths and both exception handlers share one
                // listener that knows which in-app SKUs were requested.
                QueryInventoryFinishedListener mGotInventoryListener = new QueryInventoryFinishedListener(newSkus);
                if (!mHelperReady) {

                    // Create the helper, passing it our context and the public key to verify signatures with
                    Log.d(TAG, "Creating IAB helper.");

                    mHelper = new IabHelper(Velsavio.getActivity(), _publicKey);

                    mHelper.enableDebugLogging(false);

                    // Start setup. This is asynchronous and the specified listener
                    // will be called once setup completes.
                    Log.d(TAG, "Starting setup.");
                    // Setup completes asynchronously, so the inventory query must start inside
                    // this callback and not after startSetup returns.
                    mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                        public void onIabSetupFinished(IabResult result) {
                            Log.d(TAG, "Setup finished.");

                            // On setup failure every requested in-app SKU is reported failed, and
                            // mHelperReady stays false, so the next register tries setup again.
                            if (!result.isSuccess()) {
                                complain("Problem setting up in-app billing: " + result);
                                onRegisterProviderResult(false, newSkus);
                                return;
                            }

                            Log.d(TAG, "Setup successful.");
                            mHelperReady = true;

                            // Added only after setup succeeds, so onActivityResult reaches a
                            // helper that exists.
                            Velsavio.addListener(GoogleWrapper.this);

                            // IAB is fully set up. Now, let's get an inventory of stuff we own.

                            mBusy = true;
                            try {
                                mHelper.queryInventoryAsync(true, true, newSkus, newSubscriptions, mGotInventoryListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                complain("IabAsyncInProgressException occurred during register: " + e.getMessage());
                                // A null result and inventory make the listener report failure and
                                // clear mBusy, so the caller still gets a register result.
                                mGotInventoryListener.onQueryInventoryFinished(null, null);
                            }
                        }
                    });
                } else {
                    // The helper is already set up, so the query starts at once; this path does
                    // not check mBusy first.
                    mBusy = true;
                    try {
                        mHelper.queryInventoryAsync(true, true, newSkus, newSubscriptions, mGotInventoryListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        complain("IabAsyncInProgressException during register: " + e.getMessage());
                        mGotInventoryListener.onQueryInventoryFinished(null, null);
                    }
                }
            }
        });
    }


    /**
     * Finishes a register call: it syncs the inventory on success, stores consumability for each
     * returned SKU, signals which requested SKUs got no details, and then replays pending
     * purchases.
     */
    private class QueryInventoryFinishedListener implements IabHelper.QueryInventoryFinishedListener {
        Collection<String> skus;

        QueryInventoryFinishedListener(Collection<String> skus) {
            this.skus = skus;
        }

        // Listener that's called when we finish querying the items and subscriptions we own
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            // Reflects only whether the query itself succeeded; SKUs missing from the result are
            // reported separately in the failed set.
            boolean success = false;

            // Is it a failure?
            if (result == null || result.isFailure()) {
                complain("Failed to query inventory: " + result);
            } else {
                Log.d(TAG, "Query inventory was successful.");

                success = true;
                syncInventory(inventory);
                Log.d(TAG, "Initial inventory query finished.");
            }

            // Starts from every requested SKU and removes each that came back with SkuDetails; for
            // example, a request for {a, b, c} with details for a and c leaves {b}. With a null
            // inventory all requested SKUs stay failed.
            Set<String> failed = new HashSet<String>(skus);

            SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
            SharedPreferences.Editor editorExtra = settingsExtra.edit();

            // On success syncInventory has already added the returned SKUs to registeredSkus, so
            // the consumable list is derived from every in-app SKU known so far.
            List<String> mSkusTemp = Arrays.asList(MCInAppPurchases.getConsumableSkus(CollectionToArray(registeredSkus)));

            if (inventory != null && inventory.getAllSkuDetails() != null) {
                for (SkuDetails skuDetail : inventory.getAllSkuDetails()) {
                    // The stored consumable flag is what finishPurchase later reads to decide
                    // whether to consume.
                    boolean consumable = mSkusTemp.contains(skuDetail.getSku());
                    editorExtra.putBoolean(skuDetail.getSku() + "_IS_CONSUMABLE", consumable);
                    failed.remove(skuDetail.getSku());
                }
            }

            editorExtra.apply();
            // Cleared before signalling so the register result is not delivered while the wrapper
            // still counts as busy.
            mBusy = false;

            onRegisterProviderResult(success, failed);
            // Re-reports every product that syncInventory marked pending, so unfinished purchases
            // reach the caller after each register.
            requestPendingPurchases();
        }
    }

    /**
     * When the helper is not ready, failure is signalled at once with null lists, which become
     * empty arrays. Otherwise it queries all registered SKUs and subscriptions and reports the
     * matching purchases as six parallel arrays, where index i describes the same purchase in
     * each.
     */
    @Override
    public void restorePurchases() {

        if (!mHelperReady) {
            Log.w(TAG, "requestRestore not ready - ");
            onPurchasesRestoredResult(false, null, null, null, null, null, null);
        } else {
            IabHelper.QueryInventoryFinishedListener mRestorePurchasesListener = new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result,
                                                     Inventory inventory) {
                    boolean success = false;

                    if (result == null || result.isFailure()) {
                        complain("Failed to query inventory: " + result);
                    } else {
                        Log.d(TAG, "Query inventory was successful.");
                        success = true;
                        syncInventory(inventory);

                        Log.d(TAG, "Inventory query finished.");
                    }

                    List<String> sInAppIds = new ArrayList<String>();
                    List<String> sInAppData = new ArrayList<String>();
                    List<String> sInAppSignature = new ArrayList<String>();
                    List<String> sInAppOrderId = new ArrayList<String>();
                    List<String> sInAppToken = new ArrayList<String>();
                    List<String> sInAppDevPayload = new ArrayList<String>();


                    if (inventory != null && inventory.getAllPurchases() != null) {

                        for (Purchase p : inventory.getAllPurchases()) {
                            // Purchases in any other state are left out, the same filter
                            // syncInventory applies.
                            if (p.getPurchaseState() == 0) {
                                sInAppIds.add(p.getSku());
                                sInAppData.add(p.getOriginalJson());
                                sInAppSignature.add(p.getSignature());
                                sInAppOrderId.add(p.getOrderId());
                                sInAppToken.add(p.getToken());
                                sInAppDevPayload.add(p.getDeveloperPayload());
                            }
                        }
                    }
                    // Cleared before signalling, as in the register listener.
                    mBusy = false;
                    onPurchasesRestoredResult(success, sInAppIds, sInAppData, sInAppSignature, sInAppOrderId, sInAppToken, sInAppDevPayload);
                }
            };

            Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
                @Override
                public void run() {
                    // The query starts only when no other operation is in flight; otherwise this
                    // task returns without querying or signalling.
                    if (!mBusy) {
                        Log.d(TAG, "Restoring purchases.");

                        mBusy = true;
                        try {
                            // Copies are passed because syncInventory adds to both registered sets
                            // while the callback runs.
                            mHelper.queryInventoryAsync(true, true, new ArrayList<String>(registeredSkus), new ArrayList<String>(registeredSubscriptions), mRestorePurchasesListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            complain("IabAsyncInProgressException during restorePurchases: " + e.getMessage());
                            // A null result makes the listener signal failure with empty arrays
                            // and clear mBusy.
                            mRestorePurchasesListener.onQueryInventoryFinished(null, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * Reports each product in pendingSkus as PURCHASE_SUCCESS with the purchase data stored for
     * it; keys that were never written come back as empty strings. The lock is held while each
     * response is signalled.
     */
    @Override
    public void requestPendingPurchases() {

        // return every pending ones
        synchronized (pendingSkus) {
            for (String productId : pendingSkus) {
                Log.i(TAG, "onPendingPurchasesResult pending: " + productId);
                SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
                String data = settingsExtra.getString(productId + "_DATA_UNIQUE", "");
                String signature = settingsExtra.getString(productId + "_SIGNATURE_UNIQUE", "");
                String orderId = settingsExtra.getString(productId + "_ORDER_ID_UNIQUE", "");
                String token = settingsExtra.getString(productId + "_TOKEN_UNIQUE", "");
                String developerPayload = settingsExtra.getString(productId + "_DEV_PAYLOAD_UNIQUE", "");

                // Pending products are reported on each call until finishPurchase or a consume
                // removes them from the set.
                onPurchaseResponse(MCInAppPurchases.PURCHASE_SUCCESS, productId, data, signature,
                        orderId, token, developerPayload); // send / re-send the purchase data for pending purchases
            }
        }
    }

    /**
     * Runs on the UI thread and does nothing while busy. If MCInAppPurchases already counts the
     * product as owned, the stored purchase data is sent again as a success and no flow is
     * launched; otherwise the subscription or in-app flow starts and purchaseFinishedCallback
     * reports the result.
     */
    @Override
    public void requestPurchase(final String productId, final boolean managed, final boolean isSubscription) {

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (!mBusy) {
                    // Recorded before the flow starts so purchaseFinishedCallback can name the
                    // product when the result has no Purchase.
                    mInAppProductId = productId;
                    Log.i(TAG, "requestPurchase - " + productId);

                    // Not ready is reported as PURCHASE_UNKNOWN_ERROR with empty purchase fields,
                    // and mBusy is left unset.
                    if (!mHelperReady) {
                        Log.w(TAG, "requestPurchase not ready - " + productId);
                        onPurchaseResponse(MCInAppPurchases.PURCHASE_UNKNOWN_ERROR, productId, "", "", "", "", "");
                    } else {

                        SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
                        SharedPreferences.Editor editorExtra = settingsExtra.edit();
                        // Consumable only when neither managed nor a subscription: managed=false
                        // and isSubscription=false gives true, and any other combination gives
                        // false.
                        editorExtra.putBoolean(productId + "_IS_CONSUMABLE", !managed && !isSubscription);
                        editorExtra.putBoolean(productId + "_IS_SUBSCRIPTION", isSubscription);
                        // Marked pending before the outcome is known; finishPurchase or a
                        // successful consume clears it. The product is not added to pendingSkus
                        // here.
                        editorExtra.putBoolean(productId + "_IS_PENDING", true);
                        editorExtra.apply();

                        if (MCInAppPurchases.isItemOwned("Google", productId)) {
                            Log.i(TAG, "requestPurchaseAct restore: " + mInAppProductId);
                            String data = settingsExtra.getString(productId + "_DATA_UNIQUE", "");
                            String signature = settingsExtra.getString(productId + "_SIGNATURE_UNIQUE", "");
                            String orderId = settingsExtra.getString(productId + "_ORDER_ID_UNIQUE", "");
                            String token = settingsExtra.getString(productId + "_TOKEN_UNIQUE", "");
                            String developerPayload = settingsExtra.getString(productId + "_DEV_PAYLOAD_UNIQUE", "");

                            onPurchaseResponse(MCInAppPurchases.PURCHASE_SUCCESS, productId, data, signature,
                                    orderId, token, developerPayload);
                        } else {

                            // Set only on the launch path; the owned shortcut reports without
                            // going busy.
                            mBusy = true;

                            setWaitScreen(true);

                            IabHelper.OnIabPurchaseFinishedListener listener;
                            // The chosen listener tells purchaseFinishedCallback whether the
                            // purchase is managed, which decides the stored consumable flag.
                            if (managed) {
                                listener = mPurchaseFinishedListenerManaged;
                            } else {
                                listener = mPurchaseFinishedListener;
                            }

                            try {
                                if (isSubscription)
                                    mHelper.launchSubscriptionPurchaseFlow(Velsavio.getActivity(), productId, RC_REQUEST, listener);
                                else
                                    mHelper.launchPurchaseFlow(Velsavio.getActivity(), productId, RC_REQUEST, listener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                complain("IabAsyncInProgressException during requestPurchase: " + e.getMessage());
                                // A null result makes purchaseFinishedCallback report
                                // PURCHASE_UNKNOWN_ERROR, hide the wait screen and clear mBusy.
                                listener.onIabPurchaseFinished(null, null);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the UI thread and does nothing while busy. An owned product flagged consumable is
     * consumed, and mConsumeFinishedListener then clears its pending state. Any other product is
     * finished by preference flags alone and removed from pendingSkus.
     */
    @Override
    public void finishPurchase(final String productId) {

        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                if (!mBusy) {
                    boolean needsConsume = false;
                    // Needs to consume?
                    if (MCInAppPurchases.isItemOwned("Google", productId)) {
                        SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
                        // The flag comes from requestPurchase, purchaseFinishedCallback or the
                        // register listener, whichever wrote it last; a missing key means not
                        // consumable.
                        needsConsume = settingsExtra.getBoolean(productId + "_IS_CONSUMABLE", false);
                        if (needsConsume) {
                            try {
                                String data = settingsExtra.getString(productId + "_DATA_UNIQUE", "");
                                String signature = settingsExtra.getString(productId + "_SIGNATURE_UNIQUE", "");
                                // The Purchase is rebuilt from the stored original JSON and
                                // signature; a parse failure throws before mBusy is set or the
                                // wait screen shows.
                                Purchase purchase = new Purchase("inapp", data, signature);
                                mBusy = true;

                                setWaitScreen(true);

                                try {
                                    mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                                } catch (IabHelper.IabAsyncInProgressException e) {
                                    complain("IabAsyncInProgressException during finishPurchase: " + e.getMessage());
                                    // A null result makes the listener log an error, hide the wait
                                    // screen and clear mBusy, leaving the product owned and
                                    // pending.
                                    mConsumeFinishedListener.onConsumeFinished(purchase, null);
                                }
                            } catch (JSONException e) {
                                // needsConsume is already true here, so the flag update below is
                                // skipped and the product stays pending.
                                e.printStackTrace();
                            }
                        }
                    }

                    if (!needsConsume) {
                        SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
                        SharedPreferences.Editor editorExtra = settingsExtra.edit();
                        editorExtra.putBoolean(productId + "_IS_PENDING", false);
                        // _COMPLETED_PROCESS stops later syncInventory runs from marking this
                        // product pending again.
                        editorExtra.putBoolean(productId + "_COMPLETED_PROCESS", true);
                        editorExtra.apply();

                        synchronized (pendingSkus) {
                            pendingSkus.remove(productId);
                        }
                    }

                }
            }
        });
    }

    /**
     * Maps the billing result to a status, persists the purchase data on success, and always hides
     * the wait screen and clears mBusy before signalling the response.
     */
    private void purchaseFinishedCallback(IabResult result, Purchase purchase, boolean managedPurchase) {
        Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

        int status = MCInAppPurchases.PURCHASE_UNKNOWN_ERROR;
        // Failures keep this id and empty purchase fields, because the Purchase may be absent.
        String productId = mInAppProductId;
        String data = "";
        String signature = "";
        String orderId = "";
        String token = "";
        String developerPayload = "";

        if (result == null || result.isFailure()) {
            complain("Error purchasing: " + result);
            Log.d(TAG, "purchaseFinishedCallback failed: " + mInAppProductId);

            // A null result comes only from the local exception fallbacks and maps to unknown
            // error. A failure whose purchase has a state other than 1 maps to server failure, and
            // any other failure, including one with no purchase, maps to canceled.
            if (result == null) {
                status = MCInAppPurchases.PURCHASE_UNKNOWN_ERROR;
            } else if (purchase != null && purchase.getPurchaseState() != 1) {
                status = MCInAppPurchases.PURCHASE_SERVER_FAILURE;
            } else {
                status = MCInAppPurchases.PURCHASE_CANCELED;
            }
        } else {
            Log.d(TAG, "purchaseFinishedCallback success: " + mInAppProductId);
            status = MCInAppPurchases.PURCHASE_SUCCESS;
            // On success the product id comes from the Purchase and not from mInAppProductId.
            productId = purchase.getSku();
            data = purchase.getOriginalJson();
            signature = purchase.getSignature();
            orderId = purchase.getOrderId();
            token = purchase.getToken();
            developerPayload = purchase.getDeveloperPayload();

            SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);

            // Written by requestPurchase before the flow, or by an earlier syncInventory; it
            // defaults to false.
            boolean isSubscription = settingsExtra.getBoolean(productId + "_IS_SUBSCRIPTION", false);

            SharedPreferences.Editor editorExtra = settingsExtra.edit();
            editorExtra.putString(productId + "_DATA_UNIQUE", data);
            editorExtra.putString(productId + "_SIGNATURE_UNIQUE", signature);
            editorExtra.putString(productId + "_ORDER_ID_UNIQUE", orderId);
            editorExtra.putString(productId + "_TOKEN_UNIQUE", token);
            editorExtra.putString(productId + "_DEV_PAYLOAD_UNIQUE", developerPayload);

            // Overwrites the flag requestPurchase wrote, using the managed value carried by
            // whichever listener fired.
            editorExtra.putBoolean(productId + "_IS_CONSUMABLE", !managedPurchase && !isSubscription);
            editorExtra.apply();

            // Only non-subscriptions are marked owned, which is the state requestPurchase and
            // finishPurchase branch on.
            if (!isSubscription)
                MCInAppPurchases.setItemOwned("Google", productId, true);
        }

        // The wait screen is hidden on every outcome, including failures where none was shown.
        setWaitScreen(false);
        mBusy = false;

        // The product stays _IS_PENDING in preferences until finishPurchase, but it is not put in
        // pendingSkus until a later syncInventory sees it.
        onPurchaseResponse(status, productId, data, signature, orderId, token, developerPayload);
    }

    // Called when consumption is complete
    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        // Always clears mBusy and hides the wait screen; only a successful consume clears
        // ownership together with the pending flag and the pendingSkus entry.
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Response code 8 clears ownership by itself, without the pending cleanup done for a
            // success.
            if (result != null && result.getResponse() == 8)
                MCInAppPurchases.setItemOwned("Google", purchase.getSku(), false);

            if (result != null && result.isSuccess()) {
                Log.d(TAG, "Consumption successful. Provisioning.");

                // With ownership cleared, the next requestPurchase for this product launches a new
                // flow and does not replay the old data.
                MCInAppPurchases.setItemOwned("Google", purchase.getSku(), false);
                SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
                SharedPreferences.Editor editorExtra = settingsExtra.edit();
                editorExtra.putBoolean(purchase.getSku() + "_IS_PENDING", false);
                editorExtra.apply();

                synchronized (pendingSkus) {
                    pendingSkus.remove(purchase.getSku());
                }
            } else {
                // Covers null results from the exception path as well as billing errors; the
                // product keeps its pending state.
                complain("Error while consuming: " + result);
            }
            Log.d(TAG, "End consumption flow.");
            setWaitScreen(false);
            mBusy = false;
        }
    };

    /**
     * Copies the query results into local and shared state: stored data, pending marks and
     * ownership for each purchase in state 0, then the registered sets and prices from SkuDetails,
     * then history flags. A null inventory is only logged.
     */
    private void syncInventory(Inventory inventory) {

        if (inventory == null) {
            Log.e(TAG, "syncInventory error: Inventory is null");

        } else {

            SharedPreferences settingsExtra = Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0);
            SharedPreferences.Editor editorExtra = settingsExtra.edit();

            List<Purchase> products = inventory.getAllPurchases();
            String sku;

            // loop purchases
            for (int i = 0; i < products.size(); i++) {

                // Only purchases in this state are stored and flagged; the same test filters
                // restorePurchases.
                if (products.get(i).getPurchaseState() == 0) {
                    sku = products.get(i).getSku();
                    // The purchase is looked up again by SKU, so its item type can decide whether
                    // it is a subscription.
                    Purchase p = inventory.getPurchase(sku);

                    // always stored for restores
                    boolean isSubscription = p.getItemType().equalsIgnoreCase("subs");

                    // save purchases
                    editorExtra.putString(sku + "_DATA_UNIQUE", p.getOriginalJson());
                    editorExtra.putString(sku + "_SIGNATURE_UNIQUE", p.getSignature());
                    editorExtra.putString(sku + "_ORDER_ID_UNIQUE", p.getOrderId());
                    editorExtra.putString(sku + "_TOKEN_UNIQUE", p.getToken());
                    editorExtra.putString(sku + "_DEV_PAYLOAD_UNIQUE", p.getDeveloperPayload());
                    editorExtra.putBoolean(sku + "_IS_SUBSCRIPTION", isSubscription);

                    // pending unless its processing was already completed
                    boolean userPending = settingsExtra.getBoolean(sku + "_IS_PENDING", false);
                    // A purchase ends up pending unless finishPurchase recorded completion. For
                    // example, _IS_PENDING false with _COMPLETED_PROCESS false becomes pending,
                    // and _IS_PENDING true with _COMPLETED_PROCESS true also stays pending.
                    boolean completedProcess = settingsExtra.getBoolean(sku + "_COMPLETED_PROCESS", false);

                    // Reads come from the saved preferences, so the edits made in this loop are
                    // not seen before the apply below.
                    if (!completedProcess) {
                        userPending = true;
                        editorExtra.putBoolean(sku + "_IS_PENDING", userPending);
                    }

                    if (userPending) {
                        synchronized (pendingSkus) {
                            pendingSkus.add(sku);
                        }
                    }

                    // Subscriptions are stored and can be pending, but are never marked owned
                    // here.
                    if (!isSubscription)
                        // apply ownership
                        MCInAppPurchases.setItemOwned("Google", sku, true);
                }
            }

            // One apply commits every stored purchase and flag from the loop.
            editorExtra.apply();

            List<SkuDetails> skuDetails = inventory.getAllSkuDetails();

            // Each SKU with details is added to the subscription or in-app set by its type and
            // gets its display price, price in micros and currency code recorded.
            for (int i = 0; i < skuDetails.size(); i++) {
                sku = skuDetails.get(i).getSku();
                if (skuDetails.get(i).getType().equalsIgnoreCase("subs")) {
                    registeredSubscriptions.add(sku);
                } else {
                    registeredSkus.add(sku);
                }
                // set price
                MCInAppPurchases.setItemPrice("Google", sku, skuDetails.get(i).getPrice());
                MCInAppPurchases.setItemPriceAmountMicros("Google", sku, skuDetails.get(i).getPriceAmountMicros());
                MCInAppPurchases.setItemCurrencyCode("Google", sku, skuDetails.get(i).getPriceCurrencyCode());
            }

            // load history
            List<Purchase> history = inventory.getAllPurchasesHistory();
            // Every history entry marks its SKU as once bought, including purchases in any state.
            for (Purchase pHistory : history) {
                sku = pHistory.getSku();
                // apply history
                MCInAppPurchases.setItemInHistory("Google", sku, true);
            }
        }
    }

    /**
     * A null or empty collection becomes an empty array, so the signal never receives null.
     */
    private void onRegisterProviderResult(final boolean success, Collection<String> failedSkus) {

        String[] failedSkusStr = CollectionToArray(failedSkus);
        MCInAppPurchases.signalRegisterProviderResult(success, failedSkusStr);
    }

    /**
     * The five verification lists arrive in the order restorePurchases builds them: original JSON,
     * signature, order id, token and developer payload.
     */
    private void onPurchasesRestoredResult(final boolean success, List<String> iapItems, List<String> verificationData1, List<String> verificationData2,
                                           List<String> verificationData3, List<String> verificationData4, List<String> verificationData5) {

        String[] iapItemArray = CollectionToArray(iapItems);
        String[] verificationData1Array = CollectionToArray(verificationData1);
        String[] verificationData2Array = CollectionToArray(verificationData2);
        String[] verificationData3Array = CollectionToArray(verificationData3);
        String[] verificationData4Array = CollectionToArray(verificationData4);
        String[] verificationData5Array = CollectionToArray(verificationData5);

        // A failed or not-ready restore sends six empty arrays along with success false.
        MCInAppPurchases.signalPurchasesRestoredResult(success, iapItemArray, verificationData1Array, verificationData2Array,
                verificationData3Array, verificationData4Array, verificationData5Array);
    }

    /**
     * Single exit point for purchase results; every path in this class signals purchases through
     * it.
     */
    private void onPurchaseResponse(int status, String productId, String purchaseData, String purchaseSignature,
                                    String purchaseOrderId, String purchaseToken, String purchaseDevPayload) {

        MCInAppPurchases.signalPurchaseResponse(status, productId, purchaseData, purchaseSignature, purchaseOrderId, purchaseToken, purchaseDevPayload);
    }

    /**
     * Returns a new zero-length array for null or empty input and never returns null; otherwise
     * the elements are in the collection's iteration order.
     */
    private String[] CollectionToArray(Collection<String> collection) {

        String[] result = new String[0];
        // Checking size avoids allocating an array sized for an empty collection.
        if (collection != null && collection.size() != 0) {
            result = new String[collection.size()];
            result = collection.toArray(result);
        }
        return result;
    }

    // Enables or disables the "please wait" screen.
    private void setWaitScreen(final boolean set) {
        // Queued onto the UI thread, so callers on other threads or inside billing callbacks can
        // use it; shows and dismisses run in the order they were queued.
        Velsavio.queueEvent(ThreadingContext.AndroidUi, new Runnable() {
            @Override
            public void run() {
                // Each show replaces the dialog reference; the dismiss branch needs a non-null
                // reference, because the failure paths may hide the screen before any dialog was
                // shown.
                if (set) {
                    mProgressDialog = ProgressDialog.show(Velsavio.getActivity(),
                            "Processing Transaction", "Please Wait");
                } else if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                }
            }
        });
    }

    // Logs a billing error
    private void complain(String message) {
        // Only logs; each caller still signals its own failure result.
        Log.e(TAG, "**** InAppActivity Error: " + message);
    }
}
