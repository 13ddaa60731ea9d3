/*
 * Abstract base of a purchase flow against the billing server. proceed gets a token and begins a
 * transaction on a worker thread. Then, on the UI thread, it builds one BillingMethod per offered
 * type, waits for each to finish initializing and shows the main dialog of method buttons. A
 * choice may first show a web page or an app list, then a confirmation dialog. Confirming stores
 * the method and starts the subclass's flow thread, which charges through callCompleteMethod or
 * waitForServerChargeResult and ends in finishPayment. The methods list, activity and dialogs are
 * shared by these steps, and the result reaches the listener through a Handler made in proceed.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ValnoMex.PayCore.Responses.ChargeResult;
import com.ValnoMex.PayCore.android.utils.BrowserLoadingTask;
import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;
import com.ValnoMex.PayCore.exceptions.NetworkException;
import com.ValnoMex.PayCore.payment.handlers.CaptchaRefreshHandler;
import com.ValnoMex.PayCore.payment.handlers.FreePaidHelpHandler;
import com.ValnoMex.PayCore.payment.listeners.OnPaymentProceedListener;
import com.ValnoMex.PayCore.utils.FileHandler;
import com.ValnoMex.PayCore.utils.ImageFetchManager;
import com.ValnoMex.PayCore.utils.SDKFonts;
import com.ValnoMex.PayCore.views.CaptchaMainView;
import com.ValnoMex.PayCore.views.Divider;
import com.ValnoMex.PayCore.views.ExpandableLinearView;
import com.ValnoMex.PayCore.views.FPAppView;
import com.ValnoMex.PayCore.views.FreePaidView;
import com.ValnoMex.PayCore.views.InAppDialog;
import com.ValnoMex.PayCore.views.MainDialog;
import com.ValnoMex.PayCore.views.MessageView;
import com.ValnoMex.PayCore.views.PrefixedView;
import com.ValnoMex.PayCore.views.ProgressedWebView;
import com.ValnoMex.PayCore.views.RegulationPaymentView;
import com.ValnoMex.PayCore.views.ViewsConstants;
import com.ValnoMex.PayCore.views.ViewsConstants.FirstPayment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A payment flow: begins a transaction, lets the user choose one of the billing methods the
 * server offers, runs it and tells the listener how it ended.
 */
public abstract class Payment extends BlingAuthenticate {

	protected String serviceProviderId;
	protected String serviceProviderPassword;
	protected String applicationId;
	protected String privateKey;
	protected String itemId;
	protected String transactionId;
	/**
	 * Starts as NOT_STARTED; a failed begin copies its result in, and subclasses may replace it
	 * when storing a status.
	 */
	protected Status paymentStatus = new Status(Status.Result.NOT_STARTED);
	protected Responses.BeginTransactionResult beginPaymentResponse;
	/**
	 * The method the user confirmed.
	 */
	protected BillingMethod billingMethod;

	OnPaymentProceedListener proceedListener;
	boolean removeResultHandlerOnProceed = true;
	/**
	 * Snapshot of paymentStatus set by finishPayment; Subscription also stores unsubscribe results
	 * here.
	 */
	Status result;

	protected Activity activity;
	/**
	 * Made on the thread that calls proceed, which must have a Looper; results are posted to that
	 * thread, and null means nothing is posted.
	 */
	private Handler resultHandler;
	private String token;
	private ProgressDialog progressDialog;
	private MainDialog mainDialog;
	/**
	 * Filled in offer order with only the types createMethod knows; button indices refer to
	 * positions in this list.
	 */
	private final List<BillingMethod> methods = new ArrayList<BillingMethod>();
	/**
	 * Count of methods whose initialization has not reported back; the main dialog is shown when
	 * it reaches zero.
	 */
	private int pendingInits;

	Payment(Context context, String serviceProviderId, String serviceProviderPassword, String applicationId,
			String privateKey) {
		this.context = context;
		this.serviceProviderId = serviceProviderId;
		this.serviceProviderPassword = serviceProviderPassword;
		this.applicationId = applicationId;
		this.privateKey = privateKey;
	}

	protected abstract Thread getFlowThread();

	public abstract Status getStatus() throws NetworkException;

	public abstract String getItemId() throws InternalMemoryAccessException;

	public abstract Date getCreationTime() throws InternalMemoryAccessException;

	protected abstract boolean isPaymentFlowStarted();

	protected abstract void storePaymentStatus(Status status);

	protected String getBeginUrl() {
		return RequestsURLs.beginTransactionUrl;
	}

	protected String getCompleteUrl() {
		return RequestsURLs.chargeUrl;
	}

	/**
	 * The first call makes a network request with the application and provider credentials; later
	 * calls return the cached token.
	 */
	protected final String getToken() throws NetworkException {
		if (token == null) {
			token = new ItemsClient(context).requestToken(applicationId, serviceProviderId, serviceProviderPassword).Token;
		}
		return token;
	}

	protected final Responses.BeginTransactionResult getBeginPaymentResponse() throws NetworkException {
		final Requests.BeginTransaction request = new Requests.BeginTransaction();
		request.token = getToken();
		request.itemID = itemId;
		// The URL comes from the overridable getBeginUrl, so a subclass can begin at its own
		// endpoint.
		return executeAPIRequest(getBeginUrl(), request, Responses.BeginTransactionResult.class);
	}

	protected final void callBeginTransaction() throws NetworkException {
		beginPaymentResponse = getBeginPaymentResponse();
	}

	protected final ChargeResult callCompleteMethod(String transactionId, String billingResult) throws NetworkException {
		final Requests.Charge request = new Requests.Charge();
		request.token = getToken();
		request.transactionID = transactionId;
		request.billingParameters = new Requests.BillingParameters();
		request.billingParameters.BillingResult = billingResult;
		// Without a chosen method only the billing result is sent; method type and payment data
		// stay unset.
		if (billingMethod != null) {
			request.billingParameters.BillingMethod = billingMethod.getType();
			request.billingParameters.BillingData = billingMethod.get_paymentData();
		}
		return executeAPIRequest(getCompleteUrl(), request, ChargeResult.class);
	}

	/**
	 * Charges again while the server answers Pending, as often and as far apart as its timeout
	 * behaviour says.
	 */
	protected final ChargeResult waitForServerChargeResult(Responses.BeginTransactionResult response)
			throws NetworkException, InterruptedException {
		final Responses.TimeoutBehavior timeout = response.TimeoutBehavior;
		// Without a timeout behaviour there is one try; otherwise there are RetryIterations tries,
		// at least one. Example: RetryIterations 3 and IterationInterval 2000 give up to three
		// charges, with 2000 ms sleeps before the second and third, about 4000 ms in all.
		final int tries = timeout == null ? 1 : Math.max(1, timeout.RetryIterations);
		ChargeResult charge = null;
		for (int i = 0; i < tries; i++) {
			// No sleep before the first try; tries only exceed one when timeout is non-null, so it
			// is never read as null here.
			if (i > 0) {
				Thread.sleep(timeout.IterationInterval);
			}
			// Each try reports SUCCESS as the billing result; only the server's answer decides the
			// outcome.
			charge = callCompleteMethod(transactionId, Status.Result.SUCCESS.toString());
			if (new Status(charge).getResult() != Status.Result.PENDING) {
				break;
			}
		}
		// A charge still PENDING after the last try is returned unchanged.
		return charge;
	}

	/**
	 * Starts the flow; the listener is told the result on the caller's thread.
	 */
	public void proceed(final Activity activity, OnPaymentProceedListener listener) {
		this.activity = activity;
		proceedListener = listener;
		resultHandler = new Handler();
		// Not cancelable by the user; onTransactionBegun dismisses it, and finishPayment does too
		// if it is still set.
		progressDialog = ProgressDialog.show(activity, FirstPayment.PROGRESS_DIALOG_TITLE,
				FirstPayment.INITIALIZING_DIALOG_TEXT, true, false);
		new Thread() {
			@Override
			public void run() {
				Status begin;
				try {
					// Network calls run off the UI thread; a NetworkException becomes a FAIL
					// status with its message instead of ending the thread.
					callBeginTransaction();
					// Set before the UI step so that createMethod can pass it to the API method
					// and the captcha refresh URL can include it.
					transactionId = beginPaymentResponse.TransactionID;
					begin = new Status(beginPaymentResponse);
				} catch (NetworkException e) {
					begin = new Status(Status.Result.FAIL, e.getMessage());
				}
				final Status status = begin;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						onTransactionBegun(status);
					}
				});
			}
		}.start();
	}

	private void onTransactionBegun(Status begin) {
		progressDialog.dismiss();
		// Any result other than SUCCESS shows a message, and its OK button finishes the payment
		// with that status.
		if (begin.getResult() != Status.Result.SUCCESS) {
			paymentStatus.copyFrom(begin);
			new AlertDialog.Builder(activity).setCancelable(false)
					.setMessage(begin.getResultDescription() != null ? begin.getResultDescription() : begin.getResult().toString())
					.setPositiveButton(android.R.string.ok, new FinishPaymentListener(this)).show();
			return;
		}
		final Responses.BeginTransactionResult r = beginPaymentResponse;
		final SDKFonts fonts = SDKFonts.getInstance(activity);
		// Fonts from the begin response go to the shared SDKFonts before any dialog view is built.
		fonts.setDeviceFont(r.WindowsFont);
		fonts.setDeviceFontSize(r.WindowsFontSize);
		fonts.setDeviceFontColor(r.WindowsFontColor);
		final List<String> iconUrls = new ArrayList<String>();
		final Responses.BillingMethodBase[] offered = r.PaymentMethods == null ? new Responses.BillingMethodBase[0]
				: r.PaymentMethods;
		for (Responses.BillingMethodBase base : offered) {
			if (base.IconURL != null) {
				iconUrls.add(base.IconURL);
			}
		}
		// Icon URLs are handed over in offer order; offers without an icon are skipped.
		ImageFetchManager.getInstance(iconUrls).fetch();
		methods.clear();
		final List<Responses.BillingMethodBase> bases = new ArrayList<Responses.BillingMethodBase>();
		for (Responses.BillingMethodBase base : offered) {
			// Unknown types get no method and no entry in either list, so methods and bases stay
			// aligned index by index.
			final BillingMethod method = createMethod(base.Type);
			if (method != null) {
				method.setListener(new OnInitCompletedListener() {
					public void onInitCompleted(Activity anActivity, Status aStatus) {
						// Each initialized method lowers the count, and the one that reaches zero
						// shows the main dialog. The status it reports is not read.
						if (--pendingInits == 0) {
							showMainDialog();
						}
					}
				});
				methods.add(method);
				bases.add(base);
			}
		}
		// Set after all listeners are attached and before any initialize call, so a method that
		// reports back at once is still counted correctly.
		pendingInits = methods.size();
		// With no known method the dialog is shown right away, holding only the title and the
		// cancel button.
		if (pendingInits == 0) {
			showMainDialog();
		}
		for (int i = 0; i < bases.size(); i++) {
			methods.get(i).initialize(activity, bases.get(i));
		}
	}

	/**
	 * The billing method whose class sets this type, or null for a type none sets.
	 */
	private BillingMethod createMethod(String type) {
		// A fresh instance of every known method is built on each call, and all but the match are
		// dropped. The API method receives the transaction id here.
		final BillingMethod[] all = { new SmsBillingMethod(activity), new PayPalBillingMethod(activity),
				new ApiPaymentMethod(activity, transactionId), new FPSMSPaymentMethod(activity),
				new FPApplicationMethod(activity), new FPCPLPaymentMethod(activity),
				new FPCaptchaPaymentMethod(activity), new FPCouponPaymentMethod(activity),
				new FPDetailsPaymentMethod(activity), new FPFaceBookPaymentMethod(activity),
				new FPMoviePayemntMethod(activity), new FPSharePaymentMethod(activity),
				new FPSurveyPaymentMethod(activity), new FPTwitterPaymentMethod(activity) };
		for (BillingMethod method : all) {
			// Case is ignored, and the first class in this order whose type matches wins.
			if (method.getType().equalsIgnoreCase(type)) {
				return method;
			}
		}
		return null;
	}

	private void showMainDialog() {
		final Responses.BeginTransactionResult r = beginPaymentResponse;
		final LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		final TextView title = new TextView(activity);
		title.setText(r.WindowsTitle);
		content.addView(title);
		final ExpandableLinearView paying = new ExpandableLinearView(activity);
		paying.init(FirstPayment.BILLING_BUTTONS_TITLE, 1, LinearLayout.VERTICAL);
		final FreePaidView freePaid = new FreePaidView(activity);
		freePaid.init(FirstPayment.FREE_PAID_TITLE);
		boolean hasPaying = false;
		boolean hasFree = false;
		for (int i = 0; i < methods.size(); i++) {
			final BillingMethod method = methods.get(i);
			final View button = method.createView();
			// A method with no view gets no button and cannot be chosen, though it stays in
			// methods.
			if (button == null) {
				continue;
			}
			// The index in methods, not among shown buttons, so choose finds the right method even
			// when some are skipped.
			final int index = i;
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					choose(index);
				}
			});
			// Subclasses of FPPaymentMethod go to the free-paid section; every other method goes
			// to the paying section with its prefix text.
			if (method instanceof FPPaymentMethod) {
				freePaid.addFreePaidButton(button);
				hasFree = true;
			} else {
				paying.addView(new PrefixedView(activity, method.getBillingMethod().PrefixText, button).getView());
				hasPaying = true;
			}
		}
		if (hasPaying) {
			content.addView(paying.getView());
		}
		// The OR divider appears only when both sections have buttons.
		if (hasPaying && hasFree) {
			content.addView(Divider.getORHorizontalDividerView(activity, ViewsConstants.Divider.DIVIDER_MARGIN,
					ViewsConstants.Divider.DIVIDER_MARGIN));
		}
		if (hasFree) {
			freePaid.setHelpIconOnClickListener(new FreePaidHelpHandler(activity, r.WindowsHelpText,
					r.WindowsHelpOKButton, r.WindowsHelpCancelButton, r.WindowsHelpTitle, null, Color.WHITE,
					r.getWindowsHelpExpand()));
			content.addView(freePaid.getView());
		}
		final ScrollView scroll = new ScrollView(activity);
		scroll.addView(content);
		final DenyDialogHolder holder = new DenyDialogHolder(this);
		mainDialog = new MainDialog(activity, r.WindowsCancelButton, new DenyDialogListener(holder), scroll);
		// The dialog needs the listener when it is made, so the holder receives the dialog
		// afterwards.
		holder.dialog = mainDialog;
		// Back and outside touches do not close it; it closes through its buttons, confirm or
		// finishPayment.
		mainDialog.setCancelable(false);
		mainDialog.show();
	}

	/**
	 * Offers show their page first, the app offer its apps; the others go to confirmation.
	 */
	private void choose(final int index) {
		final BillingMethod method = methods.get(index);
		final Responses.BillingMethodBase base = method.getBillingMethod();
		if (method instanceof FPApplicationMethod) {
			showApps(index, base);
		} else if (method instanceof FPCPLPaymentMethod) {
			// The page loads through BrowserLoadingTask. Cancel only closes this dialog and leaves
			// the main dialog showing, while OK continues to confirmation.
			final ProgressedWebView web = new ProgressedWebView(activity);
			final MessageView message = new MessageView(activity, web, base.WebViewCancelText, base.WebViewOkText, true);
			final InAppDialog dialog = new InAppDialog(activity);
			dialog.setContentView(message.getView());
			message.setCancelOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			message.setOkOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
					showConfirmation(index);
				}
			});
			new BrowserLoadingTask(FirstPayment.PROGRESS_DIALOG_TITLE, base.LoaderText, web, dialog, activity,
					base.URL).execute();
		} else {
			showConfirmation(index);
		}
	}

	private void showApps(final int index, final Responses.BillingMethodBase base) {
		// A null app list gives an empty dialog with no click handling.
		final Responses.AdsProvider[] apps = base.AdsProvider == null ? new Responses.AdsProvider[0] : base.AdsProvider;
		new Thread() {
			@Override
			public void run() {
				// Each icon is loaded from its URL off the UI thread, and the dialog is built on
				// the UI thread once all are in.
				final Bitmap[] icons = new Bitmap[apps.length];
				for (int i = 0; i < apps.length; i++) {
					icons[i] = FileHandler.getImageFromUrl(apps[i].iconUrl, activity);
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						final FPAppView appView = new FPAppView(activity, apps, icons);
						final InAppDialog dialog = new InAppDialog(activity);
						dialog.setTitle(base.Title);
						dialog.setContentView(appView.getView());
						// Clicks are handled only when there is at least one app.
						if (icons.length > 0) {
							appView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
									dialog.dismiss();
									// Opens the app's postback URL, then confirms at once without
									// a confirmation dialog.
									activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apps[position].postBackUrl)));
									final ConfirmDialogHolder holder = new ConfirmDialogHolder();
									// confirm reads the chosen method's index from the view tag;
									// this holder has no dialog or captcha, so no payment data is
									// set.
									view.setTag(index);
									holder.confirm(view);
								}
							});
						}
						dialog.show();
					}
				});
			}
		}.start();
	}

	private void showConfirmation(final int index) {
		final BillingMethod method = methods.get(index);
		final Responses.BillingMethodBase base = method.getBillingMethod();
		final ConfirmDialogHolder holder = new ConfirmDialogHolder();
		final InAppDialog dialog = new InAppDialog(activity);
		holder.dialog = dialog;
		holder.pending = true;
		final RegulationPaymentView view;
		// The captcha view is used only for the API method when the offer asks for a captcha;
		// every other method gets the plain terms view.
		if (method instanceof ApiPaymentMethod && base.RequiresCaptcha) {
			final CaptchaMainView captchaView = new CaptchaMainView(activity, base.RefreshCaptcha);
			holder.captchaView = captchaView;
			final View.OnClickListener confirm = new ConfirmDialogConfirmListener(holder);
			captchaView.init(base.Title, base.TermsText, base.TermsURL, base.Message, base.BuyText, index,
					new View.OnClickListener() {
						public void onClick(View v) {
							// Blank or whitespace-only text shows an alert, using the offer's
							// error message when there is one, and leaves the dialog open;
							// otherwise the usual confirm listener runs.
							if (captchaView.getCapthaText().trim().length() == 0) {
								new AlertDialog.Builder(activity).setMessage(base.ErrorMessage != null ? base.ErrorMessage
										: "Please type the text of the picture")
										.setPositiveButton(android.R.string.ok, new DismissDialogListener(Payment.this)).show();
							} else {
								confirm.onClick(v);
							}
						}
					}, base.CancelText, new ConfirmDialogCancelListener(holder), base.MessageTitle,
					((ApiPaymentMethod) method).getCaptcha());
			if (base.RefreshCaptcha) {
				// The refresh URL is the captcha URL followed by the transaction id from begin.
				captchaView.setRefreshOnClickListener(new CaptchaRefreshHandler(RequestsURLs.captchaUrl + transactionId,
						captchaView.getCaptcha(), activity));
			}
			view = captchaView;
		} else {
			view = new RegulationPaymentView(activity);
			view.init(base.Title, base.TermsText, base.TermsURL, base.Message, base.BuyText, index,
					new ConfirmDialogConfirmListener(holder), base.CancelText, new ConfirmDialogCancelListener(holder));
		}
		// Whether the terms checkbox is enabled comes from the begin response and applies to every
		// method.
		view.enableCheckBox(beginPaymentResponse.getTermsCB());
		// In a scroll view the views take their own height, as in the main dialog.
		final ScrollView scroll = new ScrollView(activity);
		scroll.addView(view.getView());
		dialog.setContentView(scroll);
		dialog.show();
	}

	/**
	 * Ends the flow: the listener hears the payment status on the caller's thread.
	 */
	void finishPayment() {
		// Set before posting, so it is in place when the posted PaymentProceedTask runs.
		result = paymentStatus;
		// Skipped after removeResultHandler, so the listener then hears nothing from this call.
		if (resultHandler != null) {
			resultHandler.post(new PaymentProceedTask(this));
		}
		if (activity != null) {
			// May be called from a flow thread, so dismissal moves to the UI thread. mainDialog is
			// null when begin failed.
			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					if (mainDialog != null) {
						mainDialog.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Later results of this payment are no longer posted to the listener.
	 */
	void removeResultHandler() {
		resultHandler = null;
	}

	/**
	 * The confirmation dialog of one billing method.
	 */
	final class ConfirmDialogHolder {
		Dialog dialog;
		boolean pending;
		boolean confirmed;
		CaptchaMainView captchaView;

		/**
		 * The view's tag is the index of the chosen method.
		 */
		void confirm(View view) {
			// Stores the chosen method and adds the captcha text as its payment data. It then
			// closes the main dialog, shows a progress dialog and starts the subclass's flow
			// thread.
			confirmed = true;
			billingMethod = methods.get((Integer) view.getTag());
			if (captchaView != null) {
				billingMethod.set_paymentData(captchaView.getCapthaText());
			}
			if (mainDialog != null) {
				mainDialog.dismiss();
			}
			// Replaces the reference to the already dismissed begin dialog, so finishPayment
			// closes this one.
			progressDialog = ProgressDialog.show(activity, FirstPayment.PROGRESS_DIALOG_TITLE,
					FirstPayment.PAYMENT_DIALOG_TEXT, true, false);
			// The subclass supplies a new thread on every confirm.
			getFlowThread().start();
		}
	}

	/**
	 * The main dialog, whose cancel button denies the payment.
	 */
	static final class DenyDialogHolder {
		Dialog dialog;
		final Payment payment;

		DenyDialogHolder(Payment payment) {
			this.payment = payment;
		}
	}
}
