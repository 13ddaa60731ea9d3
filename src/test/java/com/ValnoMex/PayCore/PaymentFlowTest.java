/*
 * Drives single purchases and subscriptions through the payment dialogs the way a user would,
 * against a local billing server that is started before each test and stopped after it. Each flow
 * calls proceed, presses a method button in the main dialog by its position, presses Buy in the
 * confirmation, and waits for the status the listener is given. Whether the server's transaction
 * was marked paid decides between PENDING and SUCCESS. Later tests check the waiting helpers with
 * background threads, density scaling, and a subscription's status through unsubscribe.
 */
package com.ValnoMex.PayCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.telephony.SmsManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ValnoMex.PayCore.exceptions.NoSubscriptionSubmittedException;
import com.ValnoMex.PayCore.exceptions.UnPurchasedException;
import com.ValnoMex.PayCore.payment.PayPalStatus;
import com.ValnoMex.PayCore.payment.ResultDelegate;
import com.ValnoMex.PayCore.payment.listeners.OnUnsubscribeFinishListener;
import com.ValnoMex.PayCore.utils.DPConvertor;
import com.ValnoMex.PayCore.utils.Lock;
import com.ValnoMex.PayCore.views.FPAppView;
import com.ValnoMex.PayCore.views.InAppDialog;
import com.ValnoMex.PayCore.views.MainDialog;
import com.ValnoMex.PayCore.views.ProgressedWebView;
import com.paypal.android.MEP.PayPalActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSmsManager;

import www.conduit.app.AppTestSupport;

import billingserver.BillingServer;

/**
 * Single purchases and subscriptions through the payment dialogs, as a
 * user presses them, against the billing server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentFlowTest {
	/**
	 * Positions in methodButtons' drawn order; position 3, the free offers' help icon, is pressed
	 * by number where it is used.
	 */
	private static final int SMS = 0;
	private static final int API = 1;
	private static final int PAYPAL = 2;
	private static final int SIGN_UP = 4;

	private BillingServer server;
	private Activity activity;
	private BillingManager billing;

	@Before
	public void start() throws Exception {
		server = PayCoreTestSupport.startServer();
		activity = PayCoreTestSupport.activity();
		billing = BillingManager.getInstance();
	}

	@After
	public void stop() {
		server.stop();
	}

	/** Starts the payment and chooses a method in its main dialog; answers the confirmation. */
	private Dialog choose(Payment payment, PayCoreTestSupport.Result result, int method) throws Exception {
		payment.proceed(activity, result);
		// No dialog is excluded, so the first MainDialog shown is taken.
		MainDialog main = PayCoreTestSupport.nextDialog(MainDialog.class, null);
		PayCoreTestSupport.methodButtons(main).get(method).performClick();
		// Passing the main dialog as previous makes the wait skip it and return the confirmation
		// that opens over it.
		return PayCoreTestSupport.nextDialog(InAppDialog.class, main);
	}

	private Status finish(PayCoreTestSupport.Result result) throws Exception {
		// waitFor gives up after about ten seconds; if no status has arrived by then, null is
		// returned and the caller's assertion fails.
		AppTestSupport.waitFor(() -> result.status != null);
		return result.status;
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void smsPurchaseSendsTheSmsAndStaysPendingUntilPaid() throws Exception {
		SinglePurchase purchase = billing.createSinglePurchase("level-2");
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		PayCoreTestSupport.buy(choose(purchase, result, SMS));
		// The server never marked this transaction paid, so the SMS flow ends PENDING after
		// sending the SMS.
		assertEquals(Status.Result.PENDING, finish(result).getResult());
		assertEquals("5555", lastSms().getDestinationAddress());
		assertEquals("BUY", lastSms().getText());
		assertEquals(Status.Result.PENDING, purchase.getStatus().getResult());
		try {
			// A purchase that is still pending does not count as bought when it is looked up by
			// item.
			billing.getSinglePurchase("level-2");
			fail("an unpaid item was found");
		} catch (UnPurchasedException expected) {
		}
	}

	@Test
	public void paidPurchaseIsStoredFoundAndCannotBeBoughtAgain() throws Exception {
		SinglePurchase purchase = billing.createSinglePurchase("gold-pack");
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		Dialog confirmation = choose(purchase, result, SMS);
		// The server opened a transaction when the method was chosen; marking it paid before Buy
		// is pressed makes the flow end in SUCCESS.
		server.markPaid(server.lastTransactionId());
		PayCoreTestSupport.buy(confirmation);
		assertEquals(Status.Result.SUCCESS, finish(result).getResult());
		String ppu = purchase.getId();
		assertEquals("ppu-" + server.lastTransactionId(), ppu);
		assertNotNull(purchase.getCreationTime());
		assertEquals(server.lastTransactionId(), PurchaseDatabase.findSingleItem(activity, ppu, null).getLabel());
		// Looking up by token and item hands back the very object that was paid, while the lookup
		// by item alone below rebuilds one from the store with the same id and status.
		assertSame(purchase, billing.getSinglePurchase(ppu, "gold-pack"));
		SinglePurchase recovered = billing.getSinglePurchase("gold-pack");
		assertEquals(ppu, recovered.getId());
		assertEquals(Status.Result.SUCCESS, recovered.getStatus().getResult());
		assertEquals("Purchased", billing.getItemsStatus(new String[] { "gold-pack" })[0].getItemStatus());

		PayCoreTestSupport.Result again = new PayCoreTestSupport.Result();
		SinglePurchase second = billing.createSinglePurchase("gold-pack");
		second.proceed(activity, again);
		// Passing the current latest alert as previous makes the wait accept only a new alert, not
		// an older one.
		AlertDialog refusal = PayCoreTestSupport.nextDialog(AlertDialog.class, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("The item was already bought", shadowOf(refusal).getMessage().toString());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The refused second attempt reports ITEMALREADYBOUGHT to its listener, yet its own status
		// reads SUCCESS from the stored purchase.
		assertEquals(Status.Result.ITEMALREADYBOUGHT, finish(again).getResult());
		assertEquals(Status.Result.SUCCESS, second.getStatus().getResult());
	}

	@Test
	public void cancellingTheMainDialogIsDeniedByTheUser() throws Exception {
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		billing.createSinglePurchase("level-3").proceed(activity, result);
		MainDialog main = PayCoreTestSupport.nextDialog(MainDialog.class, null);
		// The free offers' help text is loaded as it is, so a '#' or '%' in it stays text.
		PayCoreTestSupport.methodButtons(main).get(3).performClick();
		Dialog help = PayCoreTestSupport.nextDialog(InAppDialog.class, main);
		WebView text = PayCoreTestSupport.find(help.getWindow().getDecorView(), WebView.class).get(0);
		assertEquals("Complete an offer and get the item for free.", shadowOf(text).getLastLoadDataWithBaseURL().data);
		help.dismiss();
		// Pressing the view with this id closes the main dialog and reports DENIED_BY_USER.
		main.findViewById(121232).performClick();
		assertEquals(Status.Result.DENIED_BY_USER, finish(result).getResult());
		assertTrue(!main.isShowing());
	}

	@Test
	public void captchaMustBeTypedAndIsCheckedByTheServer() throws Exception {
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		Dialog confirmation = choose(billing.createSinglePurchase("level-2"), result, API);
		// A captcha picture that failed to load is loaded anew by refresh.
		int refreshed = 0;
		// Finds the captcha pair as a button and an ImageView that share the same parent; clearing
		// the picture first shows that the refresh loads a new bitmap.
		for (Button refresh : PayCoreTestSupport.find(confirmation.getWindow().getDecorView(), Button.class)) {
			for (ImageView picture : PayCoreTestSupport.find((View) refresh.getParent(), ImageView.class)) {
				if (refresh.getParent() == picture.getParent()) {
					picture.setImageDrawable(null);
					refresh.performClick();
					AppTestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable
							&& ((BitmapDrawable) picture.getDrawable()).getBitmap() != null);
					assertNotNull(((BitmapDrawable) picture.getDrawable()).getBitmap());
					refreshed++;
				}
			}
		}
		// Exactly one button sits beside a picture, so the captcha refresh is found once.
		assertEquals(1, refreshed);
		// Buy with the captcha field empty is stopped on the device by an alert, and the
		// confirmation stays open.
		PayCoreTestSupport.buy(confirmation);
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(refusal.isShowing());
		assertEquals("Type the text of the picture", shadowOf(refusal).getMessage().toString());
		refusal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(confirmation.isShowing());

		// Typed text is checked by the server, which answers FAIL with its own description.
		PayCoreTestSupport.find(confirmation.getWindow().getDecorView(), EditText.class).get(0).setText("0000");
		PayCoreTestSupport.buy(confirmation);
		Status status = finish(result);
		assertEquals(Status.Result.FAIL, status.getResult());
		assertEquals("Wrong captcha text", status.getResultDescription());
	}

	@Test
	public void payPalFailsUnpaidAndStoresAnApprovedPurchase() throws Exception {
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		// Without approval the checkout ends in FAIL.
		payPal(billing.createSinglePurchase("level-2"), result, false);
		assertEquals(Status.Result.FAIL, finish(result).getResult());

		SinglePurchase approved = billing.createSinglePurchase("level-2");
		PayCoreTestSupport.Result paid = new PayCoreTestSupport.Result();
		payPal(approved, paid, true);
		assertEquals(Status.Result.SUCCESS, finish(paid).getResult());
		// An approved payment gets the same ppu id scheme as the SMS purchase and is kept in
		// memory for lookup.
		assertEquals("ppu-" + server.lastTransactionId(), approved.getId());
		assertSame(approved, billing.getSinglePurchase(approved.getId(), "level-2"));
	}

	/** Pays 0.99 through PayPal's checkout screen, which the test may approve. */
	private void payPal(Payment payment, PayCoreTestSupport.Result result, boolean approve) throws Exception {
		PayCoreTestSupport.buy(choose(payment, result, PAYPAL));
		AppTestSupport.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent checkout = shadowOf(activity).getNextStartedActivity();
		assertEquals(PayPalActivity.class.getName(), checkout.getComponent().getClassName());
		// Only the amount, the first space-separated word of the payment extra, is checked.
		assertEquals("0.99", checkout.getStringExtra("payment").split(" ")[0]);
		if (approve) {
			// Both sides must agree for SUCCESS: the server marks the transaction paid, and the
			// static flag makes the checkout activity that is built next approve.
			server.markPaid(server.lastTransactionId());
			PayPalActivity.approveNext = true;
		}
		// The system shows the checkout screen the app asked for.
		Robolectric.buildActivity(PayPalActivity.class, checkout).setup();
	}

	@Test
	public void freeOfferShowsItsPageThenConfirms() throws Exception {
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		billing.createSinglePurchase("level-3").proceed(activity, result);
		MainDialog main = PayCoreTestSupport.nextDialog(MainDialog.class, null);
		PayCoreTestSupport.methodButtons(main).get(SIGN_UP).performClick();
		Dialog offer = PayCoreTestSupport.nextDialog(InAppDialog.class, main);
		// The sign-up page is left through its Done button, which opens a confirmation over the
		// offer dialog.
		PayCoreTestSupport.find(offer.getWindow().getDecorView(), android.widget.Button.class).stream()
				.filter(button -> button.getText().toString().equals("Done")).findFirst().get().performClick();
		PayCoreTestSupport.buy(PayCoreTestSupport.nextDialog(InAppDialog.class, offer));
		// The offer flow ends PENDING, as no transaction was marked paid.
		assertEquals(Status.Result.PENDING, finish(result).getResult());
	}

	@Test
	public void waitsLastUntilTheirEventAndNoLonger() throws Exception {
		// A PayPal answer that came before the wait for it is not missed.
		ResultDelegate delegate = new ResultDelegate();
		// The cancel comes before getResult is called, so getResult must return at once, mapped to
		// DENIED_BY_USER.
		delegate.onPaymentCanceled("CANCELED");
		PayPalStatus[] answer = new PayPalStatus[1];
		ended(waiting(() -> answer[0] = delegate.getResult()));
		assertEquals(Status.Result.DENIED_BY_USER, answer[0].getResult());

		// Every caller waiting for an image goes on once it is in, and later callers at once.
		Lock image = new Lock();
		Thread first = waiting(() -> waitFor(image));
		Thread second = waiting(() -> waitFor(image));
		// One unlock releases both waiting threads; the third wait, which starts after it, must
		// not block at all.
		image.unlock();
		ended(first);
		ended(second);
		ended(waiting(() -> waitFor(image)));

		// A page load is waited for until the page, followed from a link, has loaded.
		ProgressedWebView web = new ProgressedWebView(activity);
		WebViewClient client = shadowOf(web).getWebViewClient();
		Thread reader = waiting(web::waitUntilFinishLoading);
		// Following a link starts a new load, so the reader must still be blocked 300 ms later,
		// until onPageFinished is called.
		client.shouldOverrideUrlLoading(web, "http://127.0.0.1:1/next");
		Thread.sleep(300);
		assertTrue(reader.isAlive());
		client.onPageFinished(web, "http://127.0.0.1:1/next");
		ended(reader);
	}

	private static Thread waiting(Runnable call) {
		Thread thread = new Thread(call);
		// Daemon threads keep a waiter that never ends from holding the JVM open after the test
		// fails.
		thread.setDaemon(true);
		thread.start();
		return thread;
	}

	/** The thread has ended within two seconds. */
	private static void ended(Thread thread) throws InterruptedException {
		// Waits at most 2000 ms, then fails the test if the thread is still running.
		thread.join(2000);
		assertFalse(thread.isAlive());
	}

	/** Waits for the image as ImageFetchManager does, ten seconds at most. */
	private static void waitFor(Lock image) {
		try {
			// The timeout is in milliseconds; an interrupt is rethrown unchecked, because Runnable
			// cannot throw it.
			image.lock(10000);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	@Config(qualifiers = "xhdpi")
	public void extraHighDensityScalesUpAndAnEmptyAppListTakesAListener() throws Exception {
		// The converter is a cached singleton, so it is cleared to be built again with this test's
		// xhdpi density, and cleared again at the end so other tests do not get the scaled
		// instance.
		java.lang.reflect.Field converter = DPConvertor.class.getDeclaredField("instance");
		converter.setAccessible(true);
		converter.set(null, null);
		try {
			// 320 dpi is a third more than high density, whose factor is 1.
			assertEquals(40, DPConvertor.getInstance(activity).getPixels(30));
			// With no providers the view is only a TextView, and setting a null click listener on
			// it must not throw.
			FPAppView apps = new FPAppView(activity, new Responses.AdsProvider[0], new Bitmap[0]);
			apps.setOnItemClickListener(null);
			assertTrue(apps.getView() instanceof TextView);
		} finally {
			converter.set(null, null);
		}
	}

	@Test
	public void subscriptionRunsItsFlowReportsItsStatusAndUnsubscribes() throws Exception {
		try {
			// No subscription exists until createSubscription, so getSubscription throws.
			billing.getSubscription();
			fail("a subscription was found before one was made");
		} catch (NoSubscriptionSubmittedException expected) {
		}
		Subscription subscription = billing.createSubscription("monthly-news");
		PayCoreTestSupport.Result result = new PayCoreTestSupport.Result();
		PayCoreTestSupport.buy(choose(subscription, result, SMS));
		assertEquals(Status.Result.PENDING, finish(result).getResult());
		// Paying by SMS leaves the subscription INVALID until the server's transaction is paid;
		// after markPaid the same call reports VALID with no new payment flow.
		assertEquals(Status.Result.INVALID, billing.getSubscription().getStatus().getResult());

		server.markPaid(server.lastTransactionId());
		assertEquals(Status.Result.VALID, billing.getSubscription().getStatus().getResult());

		final Status[] unsubscribed = new Status[1];
		// Unsubscribing sends a STOP SMS with the item id, reports SUCCESS and leaves the
		// subscription CHURNED, while it still carries its item id.
		billing.getSubscription().unsubscribe(activity, new OnUnsubscribeFinishListener() {
			@Override
			public void onUnsubscribeFinish(Status status) {
				unsubscribed[0] = status;
			}
		});
		AppTestSupport.waitFor(() -> unsubscribed[0] != null);
		assertEquals(Status.Result.SUCCESS, unsubscribed[0].getResult());
		assertEquals("7777", lastSms().getDestinationAddress());
		assertEquals("STOP monthly-news", lastSms().getText());
		assertEquals(Status.Result.CHURNED, billing.getSubscription().getStatus().getResult());
		assertEquals("monthly-news", billing.getSubscription().getItemId());
	}
}
