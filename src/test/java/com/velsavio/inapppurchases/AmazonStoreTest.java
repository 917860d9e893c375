/*
 * Drives the Amazon purchase path of MCInAppPurchases through a store fake, PurchasingService,
 * whose products, grants and receipt counter carry over from one test to the next. Because of
 * this, the methods run in name order and later tests expect what earlier ones bought. Each test
 * starts the game with start(), calls the static purchase API, and reads the engine's callback log
 * through next(), which advances a cursor so each expected callback is matched once.
 */
package com.velsavio.inapppurchases;

import static com.velsavio.GameHost.*;
import static com.velsavio.inapppurchases.MCInAppPurchases.*;
import static org.junit.Assert.*;

import android.content.SharedPreferences;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.velsavio.framework.Velsavio;
import java.util.ArrayList;
import java.util.List;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AmazonStoreTest {
    /**
     * Amazon user id in the quoted form it takes inside callback strings.
     */
    static final String USER = "\"amzn1.account.device-customer\"";
    /**
     * Index into the engine log just past the last line next() matched; lines before it are never
     * matched again.
     */
    int seen;

    /**
     * Runs up to 50 frames and, after each, scans only the log lines from seen onward. The first
     * line starting with prefix moves seen past it and is returned; if none appears, the
     * AssertionError shows the whole log.
     */
    String next(String prefix) {
        for (int i = 0; i < 50; i++) {
            frame();
            List<String> l = engine();
            for (int j = seen; j < l.size(); j++) {
                if (l.get(j).startsWith(prefix)) { seen = j + 1; return l.get(j); }
            }
        }
        throw new AssertionError(prefix + " not in " + engine());
    }

    @Test
    public void a_registerFetchesPricesInBatches() {
        start();
        PurchasingService.addProduct("gold", ProductType.CONSUMABLE, "$0.99");
        PurchasingService.addProduct("noads", ProductType.ENTITLED, "$2.99");
        PurchasingService.addProduct("club", ProductType.SUBSCRIPTION, "$4.99");
        List<String> skus = new ArrayList<>(List.of("gold", "noads"));
        for (int i = 0; i < 150; i++) skus.add("s" + i);
        // 152 SKUs plus one subscription are registered at once; the call returns true here, and
        // the result comes later as a callback.
        assertTrue(registerProvider("AMAZON", skus.toArray(new String[0]), new String[] {"club"}, ""));
        String r = next("onRegisterProviderResult");
        // The result lists only the SKUs the store does not know: the 150 s-numbered ones, never
        // gold.
        assertTrue(r, r.startsWith("onRegisterProviderResult(true, [\"s") && r.contains("\"s149\"") && !r.contains("gold"));
        // Splitting on commas gives the head "onRegisterProviderResult(true" plus one piece per
        // unknown SKU, so 1 + 150 = 151.
        assertEquals(151, r.split(",").length);
        assertEquals("$0.99", getItemPrice("gold"));
        // The subscription's amount is expected as -1000000 micros, not a value read from its
        // "$4.99" price string.
        assertEquals(-1000000L, getItemPriceAmountMicros("club"));
        assertEquals("USD", getItemCurrencyCode("noads"));
    }

    /** An unpaid purchase is not pending: the next one of the same SKU reaches the store. */
    @Test
    public void b_purchase() {
        start();
        requestPurchase("gold", false, false);
        // Before any grant the purchase answers code 2, with null receipt and null user.
        assertEquals("onPurchaseResponse(2, \"gold\", null, null, \"\", \"\", \"\")", next("onPurchaseResponse"));
        PurchasingService.grant("gold");
        requestPurchase("gold", false, false);
        // After the grant, the same SKU succeeds with the fake's first receipt and the device
        // user.
        assertEquals("onPurchaseResponse(0, \"gold\", \"receipt-1-gold\", " + USER + ", \"\", \"\", \"\")", next("onPurchaseResponse"));
        requestPurchase("nosuch", false, false);
        // An unknown SKU answers code 3.
        assertEquals("onPurchaseResponse(3, \"nosuch\", null, null, \"\", \"\", \"\")", next("onPurchaseResponse"));
        // The consumable is not reported as owned after its purchase, while the entitlement bought
        // below is.
        assertFalse(isItemOwned("gold"));
        PurchasingService.grant("noads");
        requestPurchase("noads", true, false);
        assertTrue(next("onPurchaseResponse").startsWith("onPurchaseResponse(0, \"noads\""));
        assertTrue(isItemOwned("noads"));
    }

    @Test
    public void c_restoreAndPendingPurchases() {
        start();
        restorePurchases();
        // Restore lists both grants from b_purchase in grant order, with one receipt, one user and
        // three empty strings per item.
        assertEquals("onPurchasesRestoredResult(true, [\"gold\", \"noads\"], [\"receipt-1-gold\", \"receipt-2-noads\"], ["
                + USER + ", " + USER + "], [\"\", \"\"], [\"\", \"\"], [\"\", \"\"])", next("onPurchasesRestoredResult"));
        PurchasingService.grant("club");
        requestPendingPurchases(); // only what the store has not reported yet
        // club was granted after the restore, so it is the only item reported, with receipt 3 from
        // the shared counter.
        assertTrue(next("onPurchasesRestoredResult").startsWith("onPurchasesRestoredResult(true, [\"club\"], [\"receipt-3-club\"]"));
    }

    @Test
    public void d_finishPurchaseNotifiesFulfilment() {
        start();
        restorePurchases();
        next("onPurchasesRestoredResult");
        // Receipts are also kept in the "InAppPurchasesInfo" preferences under SKU_RECEIPT_ID
        // keys.
        SharedPreferences info = Velsavio.getActivity().getSharedPreferences("InAppPurchasesInfo", 0);
        assertEquals("receipt-1-gold", info.getString("gold_RECEIPT_ID", ""));
        finishPurchase("gold");
        // finishPurchase clears the receipt to "" and stores IS_PENDING as false; the defaults "x"
        // and true would show if either key were missing.
        assertEquals("", info.getString("gold_RECEIPT_ID", "x"));
        assertFalse(info.getBoolean("gold_IS_PENDING", true));
        restorePurchases(); // the consumable was used up
        assertTrue(next("onPurchasesRestoredResult").startsWith("onPurchasesRestoredResult(true, [\"noads\", \"club\"]"));
    }

    /**
     * Sorts after d_finishPurchaseNotifiesFulfilment, so gold is already used up and the new grant
     * takes receipt 4.
     */
    @Test
    public void d_purchaseFinishedRightAfterItWasBoughtIsFulfilled() {
        start();
        PurchasingService.grant("gold");
        requestPurchase("gold", false, false);
        assertTrue(next("onPurchaseResponse").startsWith("onPurchaseResponse(0, \"gold\", \"receipt-4-gold\""));
        // Finishing right after the purchase response, with no restore in between, still drops
        // gold from the next restore.
        finishPurchase("gold");
        restorePurchases(); // the consumable was used up
        assertTrue(next("onPurchasesRestoredResult").startsWith("onPurchasesRestoredResult(true, [\"noads\", \"club\"], "));
    }

    /**
     * Amazon answers hold until a Google provider is registered; after that, the price of gold is
     * empty and noads is no longer owned.
     */
    @Test
    public void e_ownedAndHistoryGoogleFirst() {
        start();
        restorePurchases();
        next("onPurchasesRestoredResult");
        assertTrue(isItemOwned("noads"));
        assertTrue(isItemInHistory("noads"));
        // club is in the restore yet not owned, and the used-up gold is not even in history.
        assertFalse(isItemOwned("club"));
        assertFalse(isItemInHistory("gold"));
        registerProvider("Google", new String[] {"gold"}, new String[0], "");
        assertEquals("", getItemPrice("gold"));
        assertFalse(isItemOwned("noads"));
    }
}
