package com.ValnoMex.PayCore.payment.handlers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.ValnoMex.PayCore.utils.FileHandler;
import com.ValnoMex.PayCore.utils.WebRequestParser;

/**
 *  This class is used for refreshing the image of the CAPTCHA.
 *  The data is fetched in background thread, while a cancelable 
 *  progress dialog is shown.
 *  
 * */

public class CaptchaRefreshHandler implements View.OnClickListener{

	//	this is the url to fetch the data from
	private String url;

	//	this is the view that will hold the captcha-image
	private ImageView captchaView;

	//	required for showing a dialog
	private Activity activity;

	//	a parser for fetching the captcha-image
	private WebRequestParser webRequestParser;

	//	this is the text that will be shown in the dialog
	private String loadingText;

	/**
	 * This is a custom implementation of 
	 * the OnClickListener inferface.
	 * It gets an imageView object which holds the captcha-image
	 * and updates it inside a background thread whenever pressed.
	 *
	 *@param 	mUrl				-	A String which contains the url for fetching 
	 *									new Captcha-image.
	 *
	 *
	 *@param		mCaptcha		-	this ImageView contains the displayed captcha-image
	 *
	 *@param		mActivity		-	required for showing progress dialog.
	 *
	 * */

	public CaptchaRefreshHandler(String mUrl,ImageView mCaptcha,Activity mActivity){

		// The url is fetched again on every click, so it must keep serving a fresh image.
		this.url = mUrl;
		this.captchaView = mCaptcha;
		this.activity = mActivity;
		this.webRequestParser = new WebRequestParser();
		this.loadingText = "Refreshing...";
	}

	public void setLoadingText(String _loadingText){
		this.loadingText = _loadingText;
	}
	
	@Override
	public void onClick(View v) {

		CaptchaRefreshTask captchaRefreshTask = new CaptchaRefreshTask();
		// A new task is created per click because an AsyncTask can be executed only once; rapid
		// clicks run overlapping fetches.
		captchaRefreshTask.execute();	
	}

	/**
	 * Inner class implementation of ASyncTask,
	 * It shows progress dialog and tries to fetch a new CAPTCHA-image.
	 * 
	 * */

	private final class CaptchaRefreshTask extends AsyncTask<Object, Object, Object>{

		private ProgressDialog progressDialog;

		@Override
		protected final void onPostExecute(Object result) {

			// Passes the result straight through; a fetch that returned null yields a null bitmap,
			// so the view is cleared.
			Bitmap bitmap = scaleToCaptcha((Drawable)result);
			// Clearing first makes the ImageView drop its old drawable before the new bitmap is
			// set.
			CaptchaRefreshHandler.this.captchaView.setImageBitmap(null);									
			CaptchaRefreshHandler.this.captchaView.setImageBitmap(bitmap);			

			// Dismissed after the image is set; if the user cancelled, the task still runs and
			// still updates the view.
			progressDialog.dismiss();
		}

		 @Override
		 protected final Object doInBackground(Object... params) {
		       
			 return CaptchaRefreshHandler.this.webRequestParser.ImageOperations(CaptchaRefreshHandler.this.url);
		 }

		 @Override
		 protected final void onPreExecute(){

			 // Cancelable and indeterminate with an empty title; cancelling hides the dialog only.
			 progressDialog = ProgressDialog.show(CaptchaRefreshHandler.this.activity, "", CaptchaRefreshHandler.this.loadingText, true, true);
		 }

		 /**
		  * Get the new image-content as a Drawable object and convert it into Bitmap.
		  * Then, scale it to have fit the 'old' [original] captcha-view.
		  * */
		 private Bitmap scaleToCaptcha(Drawable drawable){

			 Bitmap newCaptchaImage = null;
			 try{
				 Bitmap mCaptchaImage = ((BitmapDrawable)drawable).getBitmap();
				 // Reads the current image size before it is replaced so each new captcha keeps
				 // the same on-screen dimensions; a view with no image has no size to keep.
				 Drawable current = CaptchaRefreshHandler.this.captchaView.getDrawable();
				 Bitmap origin = current == null ? null : ( (BitmapDrawable)current ).getBitmap();

				 //	scale the fetched captcha bitmap
				 if (origin != null){				 

					 // Height is passed before width, matching the order getResizedBitmap is
					 // called with here.
					 newCaptchaImage = FileHandler.getResizedBitmap(mCaptchaImage,
							 origin.getHeight(),
							 origin.getWidth());
				 }
				 else{
					 // Without an existing bitmap to measure, the fetched image is used unscaled.
					 newCaptchaImage = mCaptchaImage;
				 }		
			 }
			 catch(Exception e){
			 }

			 // Any failure, such as a drawable that is not a BitmapDrawable, is swallowed and null
			 // is returned.
			 return newCaptchaImage;
		 }

	}//	end of asynctask	
}
