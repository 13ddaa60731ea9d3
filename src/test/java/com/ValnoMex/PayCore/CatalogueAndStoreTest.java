/*
 * Checks the catalogue calls of BillingManager and ItemsClient against a local billing server, and
 * how they behave with wrong credentials, with no server, and with a reply cut short. It also
 * checks the PurchaseDatabase records that later lookups of purchases and subscriptions read. Each
 * test gets a newly started server and a BillingManager set up anew for it, with a network
 * operator set on the telephony shadow.
 */
package com.ValnoMex.PayCore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.ValnoMex.PayCore.exceptions.IllegalIDException;
import com.ValnoMex.PayCore.exceptions.NetworkException;
import com.ValnoMex.PayCore.exceptions.NoSubscriptionSubmittedException;
import com.ValnoMex.PayCore.info.Item;
import com.ValnoMex.PayCore.utils.HttpPostRequest;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import billingserver.BillingServer;

/**
 * The catalogue through BillingManager against the billing server stand-in; and the
 * purchase store the recovery of purchases rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueAndStoreTest {
	private BillingServer server;
	private Context context;

	@Before
	public void start() throws Exception {
		context = RuntimeEnvironment.getApplication();
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The carrier lookup later reports this operator code back as the MCC-MNC.
		shadowOf(telephony).setNetworkOperator("310260");
		shadowOf(telephony).setNetworkOperatorName("Sample Mobile");
		// startServer also clears BillingManager's singleton and inits it for the sample
		// application, so no manager carries over from an earlier test.
		server = PayCoreTestSupport.startServer();
	}

	@After
	public void stop() {
		server.stop();
	}

	@Test
	public void catalogueListsCategoriesItemsStatusesAndCarrier() throws Exception {
		BillingManager billing = BillingManager.getInstance();
		assertArrayEquals(new String[] { "Levels", "Extras", "Subscriptions" }, billing.getCategories());
		Item[] items = billing.getItems(new String[] { "Levels" });
		assertEquals(2, items.length);
		assertEquals("level-3", items[1].getItemId());
		// The tolerance allows for the price being a double, so 1.99 need not match exactly.
		assertEquals(1.99, items[1].getPrice(), 1e-9);
		assertEquals("USD", items[1].getCurrency());
		assertEquals("NotPurchased", billing.getItemsStatus(new String[] { "gold-pack" })[0].getItemStatus());
		Item carrier = billing.getCountryCarrierCodes()[0];
		assertEquals("310260", carrier.getMCCMNC());
		assertEquals("US", carrier.getCountry());
	}

	@Test
	public void wrongCredentialsGiveEmptyResultsAndNoServerANetworkException() throws Exception {
		ItemsClient client = new ItemsClient(context);
		// Wrong credentials are not an error here: categories come back as an empty array, and the
		// item and carrier lists come back as null.
		assertEquals(0, client.fetchCategories(PayCoreTestSupport.APPLICATION, "sp-demo", "wrong").length);
		assertNull(client.fetchItemsByCategories(PayCoreTestSupport.APPLICATION, "someone", "demo-pass",
				new String[] { "Levels" }).ItemList);
		assertNull(client.fetchCountryCarrierCodes(PayCoreTestSupport.APPLICATION, "sp-demo", "wrong").MCCMNC);

		// With the server gone, getCategories still answers an empty array, while getItems must
		// throw NetworkException.
		server.stop();
		assertEquals(0, BillingManager.getInstance().getCategories().length);
		try {
			BillingManager.getInstance().getItems(new String[] { "Levels" });
			fail("no server, yet items came");
		} catch (NetworkException expected) {
		}

		// A reply that breaks off before its declared length is an error, not a shorter body.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", exchange -> {
			// Declares a 100-byte body but sends only the 9 bytes of the partial JSON.
			exchange.sendResponseHeaders(200, 100);
			exchange.getResponseBody().write("{\"Token\":".getBytes("UTF-8"));
			exchange.getResponseBody().flush();
			// Stopping the server at once ends the connection short of the declared length, which
			// is the case postUrl must report as an IOException.
			exchange.getHttpContext().getServer().stop(0);
		});
		cut.start();
		try {
			new HttpPostRequest("http://127.0.0.1:" + cut.getAddress().getPort() + "/").postUrl();
			fail("a broken reply was read as complete");
		} catch (IOException expected) {
		}
	}

	@Test
	public void storeKeepsPurchasesAndTheSubscription() throws Exception {
		// The purchase is saved as PENDING under token ppu-1 and then moved to SUCCESS for the
		// same app and token, so the lookup below must see the later status.
		PurchaseDatabase.savePurchase(context, "tx-1", new Status(Status.Result.PENDING), "app", "ppu-1");
		PurchaseDatabase.storePurchaseStatus(context, "app", new Status(Status.Result.SUCCESS), "ppu-1");
		PaymentEntry entry = PurchaseDatabase.findSingleItem(context, "ppu-1", "any key");
		assertEquals("tx-1", entry.getLabel());
		assertEquals(Status.Result.SUCCESS, entry.getStatus().getResult());
		// The token lookup is bound to the app and returns the same record, compared by timestamp;
		// for any other app it answers null.
		assertEquals(entry.getTimestamp(), PurchaseDatabase.findSingleItemByToken(context, "ppu-1", "app").getTimestamp());
		assertNull(PurchaseDatabase.findSingleItemByToken(context, "ppu-1", "other app"));
		try {
			// An unknown token is an exception, not null, unlike the app-bound lookup above.
			PurchaseDatabase.findSingleItem(context, "ppu-2", "any key");
			fail("found a purchase never saved");
		} catch (IllegalIDException expected) {
		}

		try {
			PurchaseDatabase.getSubscriptionData(context, "key");
			fail("found a subscription never created");
		} catch (NoSubscriptionSubmittedException expected) {
		}
		// getSubscriptionData throws until createSubscription has stored a subscription under that
		// key.
		PurchaseDatabase.createSubscription(context, "monthly-news", "key");
		assertEquals("monthly-news", PurchaseDatabase.getSubscriptionData(context, "key").getId());
	}
}
