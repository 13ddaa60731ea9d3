/*
 * SMS billing option. Paying or unsubscribing sends a token text to a short code. Each message
 * sent without an exception is also written to the device's sent-SMS store. Initialization
 * finishes at once, with no background work.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.content.ContentValues;
import android.net.Uri;
import android.telephony.gsm.SmsManager;
import android.view.View;
import android.widget.ImageView;

import java.io.Serializable;

class SmsBillingMethod extends BillingMethod implements Serializable {
	SmsBillingMethod(final Activity activity)
	{
		super(activity);
		this.group = "SMSBilling";
		this.type = "SMS";
		this.buttonImageName = "mobile_bill_button.png";
	}
	@Override
	protected void initialize(final Activity activity, final Responses.BillingMethodBase billingMethod)
	{
		super.initialize(activity, billingMethod);
		try
		{
			// The listener is called synchronously. Any exception, including a missing listener,
			// is swallowed, so initialize() never fails.
			listener.onInitCompleted(activity,new Status(Status.Result.SUCCESS));
		}
		catch (Exception e)
		{

		}
	}

	@Override
	protected final View createView()
	{
		final ImageView imageView = new ImageView(activity);
		imageView.setImageBitmap(bitmap);
		return imageView;
	}

	private Status unsubscribeBySms(final Responses.UnsubscribeResult resultObj)
	{
		try
		{
			final SmsManager smsManager = SmsManager.getDefault();
			// No sent or delivery intents are passed, so SUCCESS below only means no exception was
			// thrown, not that the message arrived.
			smsManager.sendTextMessage(resultObj.MO_Message.ShortCode, null, resultObj.MO_Message.Token, null, null);
		}
		catch (final Exception e)
		{
			// The exception text is passed on in the FAIL status, and nothing is recorded.
			return new Status(Status.Result.FAIL, "illegal parameters passed to SEND_SMS method:" + e.getMessage());
		}
		// Only a send that did not throw is written to the sent store.
		recordSentSms(resultObj.MO_Message.ShortCode, resultObj.MO_Message.Token);
		return new Status(Status.Result.SUCCESS);
	}

	private Status sendBeginPaymentSms()
	{
		try
		{
			final SmsManager smsManager = SmsManager.getDefault();
			// Uses the short code and token stored by initialize(), so that call must come first.
			smsManager.sendTextMessage(billingMethod.ShortCode, null, billingMethod.Token,	null, null);
		}
		catch (final Exception e)
		{
			return new Status(Status.Result.FAIL, "illegal parameters passed to SEND_SMS method:" + e.getMessage());
		}
		recordSentSms(getBillingMethod().ShortCode, getBillingMethod().Token);

		return new Status(Status.Result.SUCCESS);
	}

	@Override
	protected Status beginPayment(final Responses.BeginPaymentResponse response)
	{
		// The response argument is ignored. The SMS content comes from the method description
		// stored at initialize().
		return sendBeginPaymentSms();
	}


	private void recordSentSms(final String address, final String body)
	{
		final ContentValues vals = new ContentValues();
		vals.put("address", address);
		vals.put("body", body);
		// Inserting into the sent-messages provider makes the billing text appear in the user's
		// SMS history.
		activity.getContentResolver().insert(Uri.parse("content://sms/sent"), vals);
	}

	@Override
	protected final Status unsubscribe(final Responses.UnsubscribeResult unsubscribe) {
		return unsubscribeBySms(unsubscribe);
	}

}
