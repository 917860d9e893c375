/*
 * Drives the Google Play path of MCInAppPurchases with a billing fake, PlayStore, which the tests
 * install so that binding to the Play billing service resolves. A test RSA key pair, made in the
 * first test, signs purchase data. Its public half is passed to registerProvider, so signed
 * results are accepted and unsigned ones refused. Buy-screen answers are fed back as activity
 * results, and callbacks are read from the engine log through next() and until(), which keep
 * running frames with short pauses. The tests run in name order and rely on the catalogue, grants
 * and purchases left by earlier ones.
 */
package com.velsavio.inapppurchases;

import static com.velsavio.GameHost.*;
import static com.velsavio.inapppurchases.MCInAppPurchases.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.util.Base64;
import com.android.vending.billing.PlayStore;
import com.velsavio.framework.Velsavio;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GoogleBillingTest {
    /**
     * Key pair and its Base64 public key, made once in a_withoutPlayStoreNothingIsReady and kept
     * in statics for the later tests.
     */
    static KeyPair keys;
    static String key;
    int seen;

    /**
     * Purchase data as a JSON string with orderId "o-" + sku, productId sku, purchaseState 0 and
     * purchaseToken "t-" + sku, so each field can be recognised in the callbacks.
     */
    static String json(String sku) {
        return "{\"orderId\":\"o-" + sku + "\",\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"t-" + sku + "\"}";
    }

    /**
     * Signs with SHA1withRSA over the UTF-8 bytes using the test private key, then encodes as
     * Base64 without line breaks; a result signed here matches the public key handed to
     * registerProvider.
     */
    static String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encodeToString(s.sign(), Base64.NO_WRAP);
    }

    // The device gets Google Play: its billing service answers the bind.
    static void installPlay() {
        Application app = RuntimeEnvironment.getApplication();
        // The bind intent names the Play package, and both the package manager's resolve entry and
        // the bound service are keyed on this exact intent.
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        ResolveInfo ri = new ResolveInfo();
        ri.serviceInfo = new ServiceInfo();
        ri.serviceInfo.packageName = "com.android.vending";
        ri.serviceInfo.name = "Billing";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, ri);
        // Binding this intent hands back a new PlayStore built on the application.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"), new PlayStore(app));
    }

    /**
     * Runs up to 400 frames with a 5 ms sleep after each, about 2 s of sleep in all. It scans the
     * log from seen and moves seen past the first line with the prefix; otherwise the
     * AssertionError prints the whole log.
     */
    String next(String prefix) throws Exception {
        for (int i = 0; i < 400; i++) {
            frame();
            List<String> l = engine();
            for (int j = seen; j < l.size(); j++) {
                if (l.get(j).startsWith(prefix)) { seen = j + 1; return l.get(j); }
            }
            Thread.sleep(5);
        }
        throw new AssertionError(prefix + " not in " + engine());
    }

    /**
     * Polls the condition between frames on the same 400-step budget, then asserts it, so a
     * timeout fails the test instead of passing silently.
     */
    static void until(BooleanSupplier c) throws Exception {
        for (int i = 0; i < 400 && !c.getAsBoolean(); i++) { frame(); Thread.sleep(5); }
        assertTrue(c.getAsBoolean());
    }

    /**
     * Delivers a buy-screen result to the current activity under request code 10001.
     */
    static void buyResult(int code, Intent data) {
        shadowOf(Velsavio.getActivity()).callOnActivityResult(10001, code, data);
    }

    @Test
    public void a_withoutPlayStoreNothingIsReady() throws Exception {
        // The key is made here because this test runs first in name order.
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(1024);
        keys = g.generateKeyPair();
        key = Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
        start();
        assertEquals("", getItemPrice("coins"));
        assertEquals(0, getItemPriceAmountMicros("coins"));
        assertEquals("", getItemCurrencyCode("coins"));
        // An unknown provider name is refused at once, while "google" in lower case is accepted.
        assertFalse(registerProvider("Steam", new String[0], new String[0], key));
        assertTrue(registerProvider("google", new String[] {"coins"}, new String[0], key));
        // Without Play, the registration fails and lists the requested SKU back.
        assertEquals("onRegisterProviderResult(false, [\"coins\"])", next("onRegisterProviderResult"));
        requestPurchase("coins", false, false);
        // The purchase answers -1 with empty fields, and the restore below reports false with six
        // empty lists.
        assertEquals("onPurchaseResponse(-1, \"coins\", \"\", \"\", \"\", \"\", \"\")", next("onPurchaseResponse"));
        restorePurchases();
        assertEquals("onPurchasesRestoredResult(false, [], [], [], [], [], [])", next("onPurchasesRestoredResult"));
    }

    @Test
    public void b_registerStoresCatalogueAndOwnedPurchases() throws Exception {
        start();
        // installPlay runs after start but before any registration.
        installPlay();
        PlayStore.setSkuDetails("inapp", "coins", "$0.99", 990000, "USD");
        PlayStore.setSkuDetails("inapp", "sword", "€2,00", 2000000, "EUR");
        PlayStore.setSkuDetails("subs", "vip", "$4.99", 4990000, "USD");
        // sword carries a valid signature, shield an empty one.
        PlayStore.grant("inapp", json("sword"), sign(json("sword")));
        PlayStore.grant("inapp", json("shield"), "");
        assertTrue(registerProvider("GOOGLE", new String[] {"coins", "sword", "gems"}, new String[] {"vip"}, key));
        // Only gems, unknown to the store, is listed; coins, sword and vip all have details.
        assertEquals("onRegisterProviderResult(true, [\"gems\"])", next("onRegisterProviderResult"));
        assertEquals("$0.99", getItemPrice("coins"));
        assertEquals(4990000, getItemPriceAmountMicros("vip"));
        assertEquals("EUR", getItemCurrencyCode("sword"));
        // The consumable flag is stored for the in-app SKU coins in the
        // INAPP_PURCHASED_OWNED_EXTRAv3 preferences.
        assertTrue(Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0)
                .getBoolean("coins_IS_CONSUMABLE", false));
        assertTrue(isItemOwned("sword"));
        // shield is granted, but its empty signature does not verify, so it is not owned.
        assertFalse(isItemOwned("shield"));
        // an owned purchase not yet finished is sent again
        assertTrue(next("onPurchaseResponse").contains("(0, \"sword\", \"" + json("sword") + "\""));
    }

    @Test
    public void c_purchaseThroughBuyScreen() throws Exception {
        start();
        requestPurchase("coins", false, false);
        idle();
        // idle() lets the buy screen start, and its intent carries the SKU.
        assertEquals("coins", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra("sku"));
        buyResult(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json("coins")).putExtra("INAPP_DATA_SIGNATURE", sign(json("coins"))));
        String bought = next("onPurchaseResponse");
        // The tail holds the orderId, the purchaseToken and an empty string, all taken from
        // json("coins").
        assertTrue(bought, bought.startsWith("onPurchaseResponse(0, \"coins\",") && bought.endsWith("\"o-coins\", \"t-coins\", \"\")"));
        assertTrue(isItemOwned("coins"));
        requestPurchase("coins", false, false); // owned: answered from stored data
        assertEquals(bought, next("onPurchaseResponse"));
        // a result that is not signed by the key is refused
        requestPurchase("vip", false, true);
        idle();
        // This result has purchase data but no signature extra and no response code, and answers
        // code 2.
        buyResult(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", json("vip")));
        assertEquals("onPurchaseResponse(2, \"vip\", \"\", \"\", \"\", \"\", \"\")", next("onPurchaseResponse"));
        requestPurchase("vip", false, true);
        idle();
        // A cancelled buy screen answers code 1.
        buyResult(Activity.RESULT_CANCELED, new Intent());
        assertEquals("onPurchaseResponse(1, \"vip\", \"\", \"\", \"\", \"\", \"\")", next("onPurchaseResponse"));
    }

    @Test
    public void d_restoreAndPendingPurchases() throws Exception {
        start();
        PlayStore.grant("subs", json("vip"), sign(json("vip")));
        restorePurchases();
        String r = next("onPurchasesRestoredResult");
        // Restore lists sword from the catalogue test and vip granted here; coins, which only came
        // through the buy screen, is not among them.
        assertTrue(r, r.startsWith("onPurchasesRestoredResult(true, [\"sword\", \"vip\"], [")
                && r.endsWith("[\"o-sword\", \"o-vip\"], [\"t-sword\", \"t-vip\"], [\"\", \"\"])"));
        // Both restored purchases are unfinished, so asking for pending ones sends a code 0
        // response for each.
        requestPendingPurchases();
        frame();
        assertTrue(engine().stream().anyMatch(l -> l.startsWith("onPurchaseResponse(0, \"vip\"")));
        assertTrue(engine().stream().anyMatch(l -> l.startsWith("onPurchaseResponse(0, \"sword\"")));
    }

    @Test
    public void e_finishPurchaseConsumesOrCompletes() throws Exception {
        start(); // preferences start empty: the engine registers again at each start
        registerProvider("Google", new String[] {"coins", "sword"}, new String[] {"vip"}, key);
        next("onRegisterProviderResult(true");
        requestPurchase("coins", false, false);
        idle();
        // coins is bought again through the buy screen, now without a response code extra, and
        // still answers 0.
        buyResult(Activity.RESULT_OK, new Intent().putExtra("INAPP_PURCHASE_DATA", json("coins"))
                .putExtra("INAPP_DATA_SIGNATURE", sign(json("coins"))));
        next("onPurchaseResponse(0, \"coins\"");
        finishPurchase("coins"); // the store holds no such purchase: it answers not owned
        // Ownership drops only after some frames, so until() polls for it.
        until(() -> !isItemOwned("coins"));
        // sword is granted in the store and consumed here, which ends its ownership.
        finishPurchase("sword");
        until(() -> !isItemOwned("sword"));
        finishPurchase("vip"); // a subscription is completed, not consumed
        restorePurchases();
        // vip stays in the store, so restore still lists it, and its COMPLETED_PROCESS flag is
        // set.
        assertTrue(next("onPurchasesRestoredResult").startsWith("onPurchasesRestoredResult(true, [\"vip\"]"));
        assertTrue(Velsavio.getActivity().getSharedPreferences("INAPP_PURCHASED_OWNED_EXTRAv3", 0)
                .getBoolean("vip_COMPLETED_PROCESS", false));
        // Only callbacks added after this point are checked: once everything is finished, no
        // purchase response is sent again.
        int before = engine().size();
        requestPendingPurchases();
        frame();
        assertFalse(engine().subList(before, engine().size()).stream().anyMatch(l -> l.startsWith("onPurchaseResponse")));
    }

    /**
     * After the previous test, sword and vip are no longer owned but stay in history, and gems,
     * never bought, is in neither.
     */
    @Test
    public void f_ownedAndHistory() throws Exception {
        start();
        restorePurchases();
        next("onPurchasesRestoredResult");
        assertFalse(isItemOwned("sword"));
        assertTrue(isItemInHistory("sword"));
        assertFalse(isItemOwned("vip"));
        assertTrue(isItemInHistory("vip"));
        assertFalse(isItemInHistory("gems"));
    }
}
