package com.ValnoMex.PayCore.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ValnoMex.PayCore.utils.Lock;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class extends the WebView class.
 * In addition, this class has an inner functionality
 * for show progress while a page is loading.
 */
public class ProgressedWebView extends WebView {

	/**
	 * A dialog to show the user that we are still loading..
	 */
	private ProgressDialog progressDialog;

	/**
	 * A string which will show messages when the progress dialog is shown..
	 */
	private String progressMessage;
	
	//later on - refactor this and override the current overridable funtions ...
	public boolean mFinishedLoading;
	/**
	 * Guards mFinishedLoading between the WebView callbacks and threads calling getFinishedStatus.
	 */
	private final ReadWriteLock finishedStatusLock;
	
	//context
	private Context context;
	
	/**
	 * waitUntilFinishLoading blocks on this lock; onPageFinished unlocks it to release the waiting
	 * threads, and navigation inside the view locks it again.
	 */
	private final Lock loadingLock;
	
	/**
	 * Constructor.
	 * @param _context - The context of the application.
	 */
	public ProgressedWebView(Context _context) {
		super(_context);
		progressMessage = "Loading...";
		finishedStatusLock = new ReentrantReadWriteLock();

		this.context = _context;
		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);

		//load url
		setWebViewClient(new WebViewClient() {
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Navigation inside the view marks loading as unfinished again before the new URL
				// loads in this same view, so waiters wait for the new page.
				finishedStatusLock.writeLock().lock();
			    try {
			      mFinishedLoading = false;
					loadingLock.relock();
			    } finally {
			      finishedStatusLock.writeLock().unlock();
			    }
				view.loadUrl(url);
				// Returning true keeps the navigation inside this WebView and stops it opening an
				// outside browser.
				return true;
			}

			@Override
			public final void onPageFinished(WebView webView, String url) {
				finishedStatusLock.writeLock().lock();
			    try {
			      mFinishedLoading = true;
			      loadingLock.unlock();
			    } finally {
			      finishedStatusLock.writeLock().unlock();
			    }
				// Dismisses the dialog from showPorgress once the page has loaded.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		});

		loadingLock = new Lock();
	}
	
	//return control (use lock and condition) after webview (this) fincish loading...
	public void waitUntilFinishLoading(){
		// Returns at once when the page is already loaded, so a finished page does not block the
		// caller.
		if(getFinishedStatus()) return;
		
		try{
			loadingLock.lock();
		}
		catch(InterruptedException e){
			// An interrupt ends the wait; the thread keeps its interrupt status, so the caller can
			// tell it from a finished load.
			Log.e("elia","error locking " + e.toString());
			Thread.currentThread().interrupt();
		}
	}

	//thread safe methods
	public boolean getFinishedStatus(){
		finishedStatusLock.readLock().lock();
		try
		{
			return mFinishedLoading;
		}
		finally
		{
			finishedStatusLock.readLock().unlock();
		}
	}
	
	/**
	 * Shows the loading progress..
	 */
	public void showPorgress() {
		// Reads the field without the lock; no dialog is shown once the page has finished loading.
		if (!this.mFinishedLoading)
			this.progressDialog = ProgressDialog.show(
					this.context,"",progressMessage,true,true);
	}
	
	/**
	 * Shows the loading progress.
	 * @param _message The message to show if the dialog is shown..
	 */
	public void showPorgress(String _message) {
		if (!this.mFinishedLoading)
			this.progressDialog = ProgressDialog.show(
					this.context,"",_message,true,true);
	}
	
	/**
	 * Set the message to be shown in the next time the dialog is shown.
	 * @param _message The new message.
	 */
	public void setProgressBarMessage(String _message ){
		this.progressMessage = _message;
	}
}
