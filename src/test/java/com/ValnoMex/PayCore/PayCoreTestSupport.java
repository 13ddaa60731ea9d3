package com.ValnoMex.PayCore;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import com.ValnoMex.PayCore.payment.listeners.OnPaymentProceedListener;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import billingserver.BillingServer;
import www.conduit.app.AppTestSupport;

/**
 * Plays the caller's part for PayCore: the billing server stand-in on the URL the build sets,
 * the app's BillingManager, and a user pressing the payment dialogs.
 */
public final class PayCoreTestSupport {
	public static final String SERVICE_PROVIDER = "sp-demo";
	public static final String PASSWORD = "demo-pass";
	public static final String APPLICATION = "sample-app";

	private PayCoreTestSupport() {
	}

	/**
	 * The stand-in with the sample catalogue, and BillingManager set up for it with this test's
	 * application (the app would init it once, at its start).
	 */
	public static BillingServer startServer() throws Exception {
		// The base URL comes from the system property the build sets.
		BillingServer server = new BillingServer(System.getProperty("paycore.baseUrl"),
				BillingServer.readCatalogue("stubs/billingserver/catalogue.json")).start();
		// BillingManager keeps one instance in a static field. It is cleared so each test's init
		// builds a new one.
		java.lang.reflect.Field instance = BillingManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		BillingManager.init(RuntimeEnvironment.getApplication(), SERVICE_PROVIDER, PASSWORD, APPLICATION);
		return server;
	}

	public static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Collects the views of a type, in the order they are drawn. */
	public static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The shown dialog of that type, once one other than the previous is up. */
	public static <T extends Dialog> T nextDialog(Class<T> type, Dialog previous) throws InterruptedException {
		// Progress dialogs and the previous dialog are passed over until a new dialog of the type
		// is showing.
		AppTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != previous && type.isInstance(ShadowDialog.getLatestDialog())
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing());
		return type.cast(ShadowDialog.getLatestDialog());
	}

	/**
	 * What can be pressed in the main dialog besides Cancel: with the sample catalogue the SMS,
	 * API and PayPal methods, the free offers' help icon and the sign-up offer.
	 */
	public static List<View> methodButtons(Dialog mainDialog) {
		List<View> buttons = new ArrayList<View>();
		for (View view : find(mainDialog.getWindow().getDecorView(), View.class)) {
			// Buttons are left out so Cancel is not among them. PaymentFlowTest picks methods by
			// index in this order.
			if (view.hasOnClickListeners() && !(view instanceof Button)) {
				buttons.add(view);
			}
		}
		return buttons;
	}

	/** Ticks the terms and presses Buy, which must be on screen, in a confirmation dialog. */
	public static void buy(Dialog confirmation) {
		for (CheckBox terms : find(confirmation.getWindow().getDecorView(), CheckBox.class)) {
			terms.setChecked(true);
		}
		// Lets the dialog react to the ticked terms before Buy is looked for.
		AppTestSupport.idle();
		for (Button button : find(confirmation.getWindow().getDecorView(), Button.class)) {
			// Buy is the button tagged with an Integer.
			if (button.getTag() instanceof Integer) {
				// A hidden or collapsed Buy fails the test instead of being clicked.
				org.junit.Assert.assertTrue("Buy is not shown", button.isShown() && button.getHeight() > 0);
				button.performClick();
			}
		}
	}

	/** Remembers the status the payment's listener is told. */
	public static final class Result implements OnPaymentProceedListener {
		/**
		 * Volatile, as the listener may be called off the test thread while waitFor polls.
		 */
		public volatile Status status;

		@Override
		public void onPaymentProceed(Status status) {
			this.status = status;
		}
	}
}
