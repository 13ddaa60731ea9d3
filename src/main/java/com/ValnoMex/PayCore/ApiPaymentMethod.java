/*
 * Sets up an API billing method. Initialization shows a cancelable progress dialog. On a
 * background thread it downloads a captcha image for the transaction, but only when the server's
 * method description asks for one. It then posts a SUCCESS result to the listener on the thread
 * that called initialize. getCaptcha hands out the downloaded bitmap, and beginPayment reports
 * SUCCESS without making any request.
 */
package com.ValnoMex.PayCore;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ValnoMex.PayCore.utils.FileHandler;
import com.ValnoMex.PayCore.utils.WebRequestParser;

public class ApiPaymentMethod extends BillingMethod {

	private String transactionId;
	private Handler handler;
	private Bitmap mBitmap;
	private ProgressDialog mDialog;

	public ApiPaymentMethod(Activity anActivity, String aTId) {
		super(anActivity);
		this.group = "APIBilling";
		this.type = "API";
		this.transactionId = aTId;
	}

	@Override
	protected final void initialize(final Activity activity,
			final Responses.BillingMethodBase billingMethod) {
		super.initialize(activity, billingMethod);
		this.handler = new Handler();
		mDialog = ProgressDialog.show(this.activity, "",
				this.billingMethod.LoaderText, true, true);
		// If the download or the BitmapDrawable cast fails, the exception is swallowed and mBitmap
		// stays null, but the listener is still told SUCCESS.
		new Thread() {
			public void run() {
				Drawable d = null;
				if (billingMethod.RequiresCaptcha) {
					String imageLink = BlingAuthenticate.RequestsURLs.captchaUrl + transactionId;
					d = new WebRequestParser().ImageOperations(imageLink);
					try {
						mBitmap = ((BitmapDrawable) d).getBitmap();
					} catch (Exception e) {
					}

				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						mDialog.dismiss();
						listener.onInitCompleted(ApiPaymentMethod.this.activity, new Status(
								Status.Result.SUCCESS));
					}
				});
			}
		}.start();

	}

	@Override
	protected final View createView() {
		ImageView ret = new ImageView(activity);
		ret.setImageBitmap(bitmap);
		return ret;
	}

	@Override
	protected final Status beginPayment(Responses.BeginPaymentResponse response) {
		return new Status(Status.Result.SUCCESS);
	}

	@Override
	protected final Status unsubscribe(final Responses.UnsubscribeResult response) {
		return null;
	}

	/**
	 * Returns null when no captcha was loaded; otherwise it stores the screen-fitted bitmap back
	 * into mBitmap and returns it.
	 */
	public Bitmap getCaptcha() {
		if (mBitmap == null) {
			return null;
		}
		mBitmap = FileHandler.fitBitmapToScreen(mBitmap, activity);
		return mBitmap;
	}
}
