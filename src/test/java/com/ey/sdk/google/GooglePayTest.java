/*
 * Drives the GooglePay channel in a Robolectric app against a BillingClient whose catalog, owned
 * purchases and response codes the tests set through static methods. Each test calls login, pay, a
 * query or a store method, then waits for what the channel reported to the Game listener, wrote to
 * the EasySDK log or started as an activity. listenTo hooks the listener in and waits for a ready
 * billing client, so it runs before any test call. reload and verifyServer swap in a fresh channel
 * with extra params, the latter pointing it at a local MockWebServer that answers purchase
 * verification.
 */
package com.ey.sdk.google;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.os.Looper;

import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;
import com.ey.sdk.AppTestBase;
import com.ey.sdk.base.listener.IChannelListener;
import com.ey.sdk.base.model.EasyOrder;
import com.ey.sdk.base.model.UserInfo;
import com.ey.sdk.base.service.SDKManager;
import com.ey.sdk.google.pay.GooglePay;

import java.net.InetAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class GooglePayTest extends AppTestBase {

    /** The game's listener: what the channel told it. */
    static class Game implements IChannelListener {
        /**
         * Copy-on-write lists, so waitFor can read them while reports are still being added.
         */
        final List<UserInfo> users = new CopyOnWriteArrayList<>();
        final List<String> queries = new CopyOnWriteArrayList<>();
        final List<EasyOrder> paid = new CopyOnWriteArrayList<>();
        final List<EasyOrder> failed = new CopyOnWriteArrayList<>();

        @Override
        public void onLoginResult(UserInfo userInfo) {
            users.add(userInfo);
        }

        @Override
        public void onQueryResult(String type, boolean success) {
            queries.add(type + ":" + success);
        }

        @Override
        public void onPaySuccess(EasyOrder order) {
            paid.add(order);
        }

        @Override
        public void onPayFailed(EasyOrder order, String msg) {
            failed.add(order);
        }
    }

    final Game game = new Game();

    GooglePay pay;

    @Before
    public void listen() {
        listenTo((GooglePay) SDKManager.getInstance().getChannel());
    }

    /** The game listens to the channel once its billing client is connected and the first product query is in. */
    void listenTo(GooglePay channel) {
        pay = channel;
        pay.channelListener = game;
        // The billing client is created and connected asynchronously, so at first it can be null
        // or not yet ready.
        waitFor(() -> pay.billingClient != null && pay.billingClient.isReady());
        // Idling the main looper runs the work the connection queued there before the test starts
        // calling the channel.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Loads the app's channel again with params of its own, as config loading does. */
    void reload(JSONObject params) throws Exception {
        // The old channel's scheduler is stopped first so its pending tasks cannot still report to
        // the game once a new channel is loaded.
        pay.scheduler.shutdownNow();
        // put adds the product IDs to the caller's params and returns the same object, so every
        // reloaded channel knows coins_100 and vip_month.
        loadPlugin("channel", GooglePay.class.getName(), params.put("productInapp", "coins_100").put("productSub", "vip_month"));
        listenTo((GooglePay) SDKManager.getInstance().getChannel());
    }

    MockWebServer verifyServer(String... bodies) throws Exception {
        MockWebServer server = new MockWebServer();
        for (String body : bodies) {
            // Each body answers one request, in the order enqueued.
            server.enqueue(new MockResponse().setBody(body));
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The trailing slash lets the channel's paths resolve under the server root, as
        // /verify/product and /verify/subscription.
        reload(new JSONObject().put("base_url", "http://127.0.0.1:" + server.getPort() + "/"));
        return server;
    }

    static void addCatalog() throws Exception {
        // 990000 micros is $0.99, which the channel reports as price 99, in hundredths of the
        // currency unit.
        BillingClient.addProduct(new ProductDetails("{productId:'coins_100',type:'inapp',name:'100 Coins',"
                + "description:'A bag of coins',oneTimePurchaseOfferDetails:{formattedPrice:'$0.99',"
                + "priceAmountMicros:990000,priceCurrencyCode:'USD'}}"));
        // One offer with two pricing phases: the channel takes the first, $1.99, as price and the
        // second, $4.99, as originalPrice.
        BillingClient.addProduct(new ProductDetails("{productId:'vip_month',type:'subs',name:'VIP',"
                + "description:'VIP for a month',subscriptionOfferDetails:[{offerToken:'offer-1',offerTags:['intro'],"
                + "pricingPhases:[{formattedPrice:'$1.99',priceAmountMicros:1990000,priceCurrencyCode:'EUR'},"
                + "{formattedPrice:'$4.99',priceAmountMicros:4990000,priceCurrencyCode:'EUR'}]}]}"));
    }

    static EasyOrder order(String productId) {
        EasyOrder order = new EasyOrder();
        order.setProductID(productId);
        // The cp order ID lets each report be matched to the order that caused it.
        order.setCpOrderID("cp-" + productId);
        return order;
    }

    static Purchase purchase(String token) throws Exception {
        return new Purchase("{orderId:'GPA.9',purchaseToken:'" + token + "',productIds:['coins_100'],purchaseState:1,"
                + "obfuscatedProfileId:'cp-9',productType:'inapp'}");
    }

    static boolean logged(String text) {
        // Reads Robolectric's captured log lines for the EasySDK tag, for outcomes that show only
        // in the log.
        return ShadowLog.getLogsForTag("EasySDK").stream().anyMatch(item -> item.msg.contains(text));
    }

    @Test
    public void loginSignsInWithTheDevicesGoogleAccount() {
        shadowOf(AccountManager.get(activity)).addAccount(new Account("player@gmail.com", "com.google"));

        pay.login(); // a first sign-in: the account has not signed in to this app before

        waitFor(() -> game.users.size() == 1);
        UserInfo user = game.users.get(0);
        assertEquals("player@gmail.com", user.getUid());
        // The name is the part of the account before '@'.
        assertEquals("player", user.getName());
        // The token is a JWT: its second dot-separated part, base64url-decoded, holds the claims,
        // which must name the server client ID the channel asked for.
        String claims = new String(Base64.getUrlDecoder().decode(user.getToken().split("\\.")[1]), UTF_8);
        assertTrue(claims, claims.contains("000000000000-draw-line-challenge.apps.googleusercontent.com"));
    }

    @Test
    public void loginWithoutAGoogleCredentialGivesAnEmptyUser() throws Exception {
        pay.login(); // no account on the device
        waitFor(() -> game.users.size() == 1);
        // A password credential is not a Google ID token, so handling it directly also gives an
        // empty user.
        GooglePay.handleGoogleLoginResponse(pay, new GetCredentialResponse(new PasswordCredential("player", "secret")));
        reload(new JSONObject().put("isReqGoogleLogin", false));
        pay.login();

        // Counted without a wait, so the third result is delivered before login returns.
        assertEquals(3, game.users.size());
        for (UserInfo user : game.users) {
            assertNull(user.getUid());
            assertNull(user.getToken());
        }
    }

    @Test
    public void payReportsTheOrderWithItsPriceOrWhyItFailed() throws Exception {
        addCatalog();
        BillingClient.setPurchaseResponseCode(BillingResponseCode.OK);
        pay.pay(order("coins_100"));
        waitFor(() -> game.paid.size() == 1);
        EasyOrder paid = game.paid.get(0);
        assertEquals("cp-coins_100", paid.getCpOrderID());
        assertEquals(99, paid.getPrice());
        assertEquals("USD", paid.getCurrency());
        assertTrue(paid.getState());

        BillingClient.setPurchaseResponseCode(BillingResponseCode.USER_CANCELED);
        pay.pay(order("coins_100"));
        waitFor(() -> game.failed.size() == 1);
        // A cancelled purchase is reported with code -100 rather than the billing response code.
        assertEquals("-100", game.failed.get(0).getCode());

        // A product missing from the catalog fails at once, with no wait, and keeps its product
        // ID.
        pay.pay(order("gems_5"));
        assertEquals(2, game.failed.size());
        assertEquals("gems_5", game.failed.get(1).getProductID());
        assertEquals(1, game.paid.size());
    }

    @Test
    public void boughtSubscriptionIsFoundByTheStatusQuery() throws Exception {
        addCatalog();
        BillingClient.setPurchaseResponseCode(BillingResponseCode.OK);
        pay.pay(order("vip_month"));
        waitFor(() -> game.paid.size() == 1);
        // 1990000 micros from the first pricing phase gives 199, in EUR.
        assertEquals(199, game.paid.get(0).getPrice());
        assertEquals("EUR", game.paid.get(0).getCurrency());

        pay.querySubStatus();

        waitFor(() -> game.queries.contains("sub:true"));
        JSONObject sub = new JSONObject(pay.getAllSubInfo()).getJSONObject("vip_month");
        assertEquals("vip_month", sub.getString("productId"));
        // Without a verify server answer there is no expiry time, so expireTime stays 0 while
        // expireVaild is true.
        assertEquals(0, sub.getLong("expireTime"));
        assertTrue(sub.getBoolean("expireVaild"));
    }

    @Test
    public void queriedProductsAreDescribedForTheGame() throws Exception {
        addCatalog();

        pay.queryProducts();

        waitFor(() -> game.queries.contains("inapp:true"));
        JSONArray products = new JSONArray(pay.getProductInfo());
        assertEquals(2, products.length());
        JSONObject coins = products.getJSONObject(0);
        JSONObject vip = products.getJSONObject(1);
        // The order of the two products is not fixed, so they are swapped when needed.
        if (!"coins_100".equals(coins.getString("id"))) {
            coins = vip;
            vip = products.getJSONObject(0);
        }
        assertEquals("$0.99", coins.getString("price"));
        assertEquals("", coins.getString("originalPrice"));
        assertFalse(coins.has("offerTags"));
        assertEquals("A bag of coins", coins.getString("des"));
        assertEquals("100 Coins", coins.getString("name"));
        // type is 1 for an in-app product and 2 for a subscription.
        assertEquals(1, coins.getInt("type"));
        assertEquals("USD", coins.getString("priceCurrencyCode"));
        assertEquals("vip_month", vip.getString("id"));
        assertEquals("$1.99", vip.getString("price"));
        assertEquals("$4.99", vip.getString("originalPrice"));
        assertEquals("intro", vip.getJSONArray("offerTags").getString(0));
        assertEquals(2, vip.getInt("type"));
        assertEquals("EUR", vip.getString("priceCurrencyCode"));
    }

    @Test
    public void resumeRestoresOwnedPurchasesAndReportsEachOnce() throws Exception {
        addCatalog();
        pay.pay(order("coins_100")); // the user leaves the purchase flow
        waitFor(() -> game.failed.size() == 1);
        BillingClient.addOwnedPurchase(purchase("token-new"));
        BillingClient.addOwnedPurchase(purchase("token-reported"));
        // token-reported is saved as already reported, so only token-new should reach onPaySuccess
        // on restore.
        GooglePay.savePurchasedToken(pay, "token-reported");

        // Pausing and resuming the activity makes the channel query owned purchases again.
        controller.pause().resume();

        // The log line shows the saved token was met, and the later count shows it was not
        // reported twice.
        waitFor(() -> game.paid.size() == 1 && logged("existPurchasedToken is true"));
        assertEquals("token-new", game.paid.get(0).getToken());
        assertEquals("cp-9", game.paid.get(0).getCpOrderID());
        assertEquals(99, game.paid.get(0).getPrice());
        AtomicReference<List<Purchase>> owned = new AtomicReference<>();
        // Querying owned in-app purchases again shows neither is still owned, the skipped one
        // included.
        pay.billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP).build(), (result, list) -> owned.set(list));
        waitFor(() -> owned.get() != null);
        assertTrue(owned.get().toString(), owned.get().isEmpty());
        assertEquals(1, game.paid.size());
    }

    @Test
    public void showReviewAlertRequestsAndLaunchesTheReviewFlow() {
        pay.showReviewAlert();

        waitFor(() -> logged("showReviewAlert success"));
    }

    @Test
    public void startAppStoreOpensThisAppsPlayPage() {
        // An empty argument opens the store page of the app's own package.
        pay.startAppStore("");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.lanmera.draw_line_challenge",
                intent.getDataString());
        assertEquals("com.android.vending", intent.getPackage());
    }

    @Test
    public void verifyServerPassesAnInappPurchaseOnceForItsToken() throws Exception {
        // code is a string here and a number in the subscription test, and both forms count as
        // success.
        String passed = "{\"code\":\"200\",\"data\":{\"purchaseState\":0,\"consumptionState\":0,\"acknowledgementState\":0}}";
        // Two passing answers are queued: one for the pay and one for the second delivery of the
        // same purchase.
        try (MockWebServer server = verifyServer(passed, passed)) {
            addCatalog();
            BillingClient.setPurchaseResponseCode(BillingResponseCode.OK);
            pay.pay(order("coins_100"));
            waitFor(() -> game.paid.size() == 1);
            EasyOrder paid = game.paid.get(0);
            assertEquals(99, paid.getPrice());
            RecordedRequest request = server.takeRequest();
            assertEquals("/verify/product", request.getPath());
            // The verify request is a form post with the product, the purchase token, this app's
            // package and a signature.
            String form = request.getBody().readUtf8();
            assertTrue(form, form.contains("productId=coins_100") && form.contains("token=" + paid.getToken())
                    && form.contains("packageName=com.lanmera.draw_line_challenge") && form.contains("signature="));

            // The store hands the same purchase in again.
            pay.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingResponseCode.OK).build(),
                    List.of(purchase(paid.getToken())));

            waitFor(() -> logged("existPurchasedToken is true"));
            // The repeated purchase is verified again, as the second request shows, yet the saved
            // token keeps onPaySuccess from firing twice.
            assertEquals(2, server.getRequestCount());
            assertEquals(1, game.paid.size());
        }
    }

    @Test
    public void verifyServerDecidesSubscriptionsAndTheirExpiry() throws Exception {
        // The first subscription pay is refused with code 403 and message expired, and the second
        // passes with an expiry_time.
        try (MockWebServer server = verifyServer("{\"code\":403,\"data\":\"expired\"}",
                "{\"code\":200,\"data\":{\"expiry_time\":1893456000000}}")) {
            addCatalog();
            BillingClient.setPurchaseResponseCode(BillingResponseCode.OK);
            pay.pay(order("vip_month"));
            waitFor(() -> game.failed.size() == 1);
            assertEquals("403", game.failed.get(0).getCode());
            assertEquals("expired", game.failed.get(0).getMsg());
            assertEquals("/verify/subscription", server.takeRequest().getPath());
            // A refused subscription leaves no subscription info, which getAllSubInfo gives as an
            // empty string.
            assertEquals("", pay.getAllSubInfo());

            pay.pay(order("vip_month"));

            waitFor(() -> game.paid.size() == 1);
            JSONObject sub = new JSONObject(pay.getAllSubInfo()).getJSONObject("vip_month");
            // The server's expiry_time becomes expireTime unchanged.
            assertEquals(1893456000000L, sub.getLong("expireTime"));
            assertTrue(sub.getBoolean("expireVaild"));
        }
    }

    @Test
    public void unsupportedProductQueryAsksForAStoreUpgradeOnTheNextPay() throws Exception {
        BillingClient.setProductDetailsResponseCode(BillingResponseCode.FEATURE_NOT_SUPPORTED);
        pay.pay(order("coins_100"));
        waitFor(() -> game.failed.size() == 1);
        // The unsupported product query shows no toast at once.
        assertEquals(0, ShadowToast.shownToastCount());

        addCatalog();
        BillingClient.setProductDetailsResponseCode(BillingResponseCode.OK);
        pay.pay(order("coins_100"));
        // The upgrade toast asked for by the earlier unsupported query is only seen after the main
        // looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Please upgrade Google Play Store to the latest version.", ShadowToast.getTextOfLatestToast());
    }
}
