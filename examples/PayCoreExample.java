/*
 * Robolectric walkthrough of the purchase library. It starts a local billing server and queries
 * categories, items, item statuses and carrier codes through the BillingManager singleton. It then
 * buys one item by driving the dialogs by hand. The purchase runs on other threads, so the test
 * waits for the result listener before printing the final status, and the server is stopped
 * whatever happens.
 */
import android.app.Activity;
import android.app.Dialog;

import com.ValnoMex.PayCore.BillingManager;
import com.ValnoMex.PayCore.PayCoreTestSupport;
import com.ValnoMex.PayCore.SinglePurchase;
import com.ValnoMex.PayCore.info.Item;
import com.ValnoMex.PayCore.views.InAppDialog;
import com.ValnoMex.PayCore.views.MainDialog;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import billingserver.BillingServer;
import www.conduit.app.AppTestSupport;

/**
 * The README's start of the library: does the app's part against the billing server stand-in,
 * lists the catalogue and runs one purchase to the stand-in's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class PayCoreExample {

	@Test
	public void example() throws Exception {
		BillingServer server = PayCoreTestSupport.startServer();
		try {
			BillingManager billing = BillingManager.getInstance();
			String[] categories = billing.getCategories();
			System.out.println("Categories: " + Arrays.toString(categories));
			for (Item item : billing.getItems(categories)) {
				System.out.println("Item " + item.getItemId() + ": " + item.getPrice() + " " + item.getCurrency());
			}
			// Status is asked only for these two ids, whatever the catalogue listed.
			for (Item item : billing.getItemsStatus(new String[] { "level-2", "gold-pack" })) {
				System.out.println("Status of " + item.getItemId() + ": " + item.getItemStatus());
			}
			// Only the first carrier entry is printed.
			Item carrier = billing.getCountryCarrierCodes()[0];
			System.out.println("Carrier: " + carrier.getCarrier() + ", country " + carrier.getCountry() + ", MCC-MNC "
					+ carrier.getMCCMNC());

			Activity activity = PayCoreTestSupport.activity();
			SinglePurchase purchase = billing.createSinglePurchase("level-2");
			PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
			System.out.println("Buying level-2...");
			purchase.proceed(activity, result);
			Dialog main = PayCoreTestSupport.nextDialog(MainDialog.class, null);
			System.out.println("Main dialog shows " + PayCoreTestSupport.methodButtons(main).size() + " choices; choosing SMS");
			// The first method button is taken as the SMS choice; the printed label relies on that
			// order.
			PayCoreTestSupport.methodButtons(main).get(0).performClick();
			Dialog confirmation = PayCoreTestSupport.nextDialog(InAppDialog.class, main);
			System.out.println("Confirming: terms ticked, Buy pressed");
			PayCoreTestSupport.buy(confirmation);
			// proceed returns at once and the status arrives later through the listener, so the
			// test polls until it is set.
			AppTestSupport.waitFor(() -> result.status != null);
			System.out.println("Purchase ended: " + result.status.getResult() + " (" + result.status.getResultDescription() + ")");
			// Shows whether the last dialog opened is still on screen after the flow ended.
			System.out.println("Latest dialog still showing: " + ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Stopped in finally so a failed step does not leave the server running.
			server.stop();
		}
	}
}
