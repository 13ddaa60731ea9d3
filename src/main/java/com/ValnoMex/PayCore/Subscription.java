/*
 * Subscription payment built from the BillingRecord saved under the private key, which supplies
 * item id, last transaction id and status. It points the begin and complete steps at subscription
 * endpoints and runs the charge on its flow thread. It also asks the server whether the
 * subscription is valid, and unsubscribes, sending an MO message through a billing method when the
 * server returns one.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ValnoMex.PayCore.Responses.ChargeResult;
import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;
import com.ValnoMex.PayCore.exceptions.NetworkException;
import com.ValnoMex.PayCore.exceptions.NoSubscriptionSubmittedException;
import com.ValnoMex.PayCore.payment.listeners.OnUnsubscribeFinishListener;

import java.util.Date;

/**
 * Payment for a subscription. The subscription id comes from the record kept when the
 * subscription was created.
 */
public final class Subscription extends Payment {

	OnUnsubscribeFinishListener unsubscribeListener;
	private final BillingRecord record;

	private Subscription(Context context, String serviceProviderId, String serviceProviderPassword,
			String applicationId, String privateKey, BillingRecord record) {
		super(context, serviceProviderId, serviceProviderPassword, applicationId, privateKey);
		this.record = record;
		// The record's label is the last transaction id, so isPaymentFlowStarted is true for a
		// subscription begun before.
		this.itemId = record.getId();
		this.transactionId = record.getLabel();
		this.paymentStatus = record.getStatus();
	}

	static Subscription getInstance(Context context, String serviceProviderId, String serviceProviderPassword,
			String applicationId, String privateKey) throws NoSubscriptionSubmittedException,
			InternalMemoryAccessException {
		// The record is looked up by the private key; if none is stored,
		// NoSubscriptionSubmittedException is thrown.
		return new Subscription(context, serviceProviderId, serviceProviderPassword, applicationId, privateKey,
				PurchaseDatabase.getSubscriptionData(context, privateKey));
	}

	@Override
	protected String getBeginUrl() {
		return RequestsURLs.beginSubscriptionUrl;
	}

	@Override
	protected String getCompleteUrl() {
		return RequestsURLs.completeSubscriptionUrl;
	}

	@Override
	protected Thread getFlowThread() {
		return new Thread() {
			@Override
			public void run() {
				try {
					// billingMethod is set by confirm before this thread starts.
					final Status status = billingMethod.beginPayment(beginPaymentResponse);
					final ChargeResult complete;
					// As for single purchases, service methods report their own result.
					if (billingMethod.billingMethod.Service) {
						// A service method's own outcome is reported as SUCCESS or FAIL; any other
						// method is polled until the server stops answering PENDING.
						complete = callCompleteMethod(transactionId, status.getResult() == Status.Result.SUCCESS
								? Status.Result.SUCCESS.toString() : Status.Result.FAIL.toString());
					} else {
						complete = waitForServerChargeResult(beginPaymentResponse);
					}
					// Only a charge answer updates the stored status; an exception leaves the
					// record untouched and sets FAIL on paymentStatus.
					storePaymentStatus(new Status(complete));
				} catch (Exception e) {
					paymentStatus.setResultWithDescription(Status.Result.FAIL, e.getMessage());
				} finally {
					// Runs in every case, so the listener is told and the dialogs close even after
					// a failure.
					finishPayment();
				}
			}
		};
	}

	/**
	 * VALID, INVALID or CHURNED as the server sees the subscription; its failure as is.
	 */
	@Override
	public Status getStatus() throws NetworkException {
		final Requests.GetSubscriptionStatus request = new Requests.GetSubscriptionStatus();
		request.token = getToken();
		request.subscriptionID = itemId;
		final Responses.SubscriptionStatus response = executeAPIRequest(RequestsURLs.getSubscriptionStatusUrl, request,
				Responses.SubscriptionStatus.class);
		final Status serverStatus = new Status(response);
		// A failure reported by the server is returned as it is.
		if (serverStatus.getResult() != Status.Result.SUCCESS) {
			return serverStatus;
		}
		// IsValid wins over Churned: IsValid false with Churned true gives CHURNED, and both false
		// gives INVALID.
		return new Status(response.IsValid ? Status.Result.VALID
				: response.Churned ? Status.Result.CHURNED : Status.Result.INVALID);
	}

	/**
	 * Asks the server to end the subscription and sends the MO message it answers with; the
	 * listener hears the result on the caller's thread.
	 */
	public void unsubscribe(final Activity activity, OnUnsubscribeFinishListener listener) {
		unsubscribeListener = listener;
		this.activity = activity;
		// Created on the calling thread, which must have a Looper; UnsubscribeTask is posted back
		// to it.
		final Handler handler = new Handler();
		new Thread() {
			@Override
			public void run() {
				try {
					final Requests.Unsubscribe request = new Requests.Unsubscribe();
					request.token = getToken();
					request.subscriptionID = itemId;
					final Responses.UnsubscribeResult response = executeAPIRequest(RequestsURLs.unsubscribeUrl,
							request, Responses.UnsubscribeResult.class);
					Status status = new Status(response.ResultInfo);
					if (status.getResult() == Status.Result.SUCCESS && response.MO_Message != null) {
						// When no method was chosen in this instance, the SMS method sends the MO
						// message.
						if (billingMethod == null) {
							billingMethod = new SmsBillingMethod(activity);
						}
						final Status sent = billingMethod.unsubscribe(response);
						// A null answer from the method keeps the server's status.
						status = sent == null ? status : sent;
					}
					if (status.getResult() == Status.Result.SUCCESS) {
						// Only a successful unsubscribe marks the record UNSUBSCRIBED.
						storePaymentStatus(new Status(Status.Result.UNSUBSCRIBED));
					}
					result = status;
				} catch (NetworkException e) {
					// Only NetworkException is turned into FAIL here.
					result = new Status(Status.Result.FAIL, e.getMessage());
				}
				handler.post(new UnsubscribeTask(Subscription.this));
			}
		}.start();
	}

	@Override
	public String getItemId() {
		return record.getId();
	}

	@Override
	public Date getCreationTime() {
		return new Date(record.getTimestamp());
	}

	@Override
	protected boolean isPaymentFlowStarted() {
		return transactionId != null;
	}

	@Override
	protected void storePaymentStatus(Status status) {
		// Updates both the field and the loaded record, labelling the record with the current
		// transaction id.
		paymentStatus = status;
		record.setStatus(status);
		record.setLabel(transactionId);
	}
}
