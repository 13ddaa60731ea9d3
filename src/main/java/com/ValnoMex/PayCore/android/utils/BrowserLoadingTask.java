package com.ValnoMex.PayCore.android.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ValnoMex.PayCore.views.ProgressedWebView;

/**
 * This class is an implementation of the AsyncTask - it does the following:
 * 	1. starts loading the url in the WebView and opens a ProgressDialog to notify the user that the content is loading.
 *  2. waits in the background (up to 20 checks, 300ms apart) for the WebView to finish loading.
 *  3. shows the dialog and dismisses the ProgressDialog.
 *  
 * */

public class BrowserLoadingTask extends AsyncTask<Object, Object, Object>{

	private final String progressTitle,progressMessage;
	private ProgressDialog progressDialog;
	private ProgressedWebView webView;
	private Dialog dialog;
	private Context context;
	private String url;

	public BrowserLoadingTask(	String _progressTitle,
								String _progressMessage,
								ProgressedWebView _webView,
								Dialog _dialog,
								Context _context,
								String _url ){
		
		this.progressTitle = _progressTitle;
		this.progressMessage = _progressMessage;
		this.webView = _webView;
		this.dialog = _dialog;
		this.context = _context;
		this.url = _url;
	}

	@Override
	protected void onPreExecute(){

		// Loading starts before the progress dialog opens, so the page can already be finished by
		// the time doInBackground begins polling.
		webView.loadUrl(url);
		// Cancelable and indeterminate; a user cancel only dismisses the spinner and does not stop
		// the task or the load.
		progressDialog = ProgressDialog.show(context, progressTitle, progressMessage, true, true);
	}

	@Override
	protected Object doInBackground(Object... params){
		return waitForPageLoad();
	}

	@Override
	protected void onPostExecute(Object result) {
		try{
			
			// A failure to show, such as the window's activity having gone away, is logged and
			// swallowed so the progress dialog below is still dismissed.
			dialog.show();
		}
		catch(Exception e){
			Log.e("BrowserLoadingTask", "error showing dialog : " + e.getMessage());
		}
		progressDialog.dismiss();
	}
	
	private Void waitForPageLoad(){

		int i = 0;
		// Gives up after 20 polls of 300ms, about 6 seconds, and the dialog is shown whether or
		// not loading finished.
		while ( 	this.webView != null
				&&	!this.webView.getFinishedStatus()
				&&	i < 20 )
		{
			i++;
			try {
				// An interrupt is ignored and polling simply continues.
				Thread.sleep(300);
			} catch (InterruptedException e) {
			}
		}

		return null;
	}
}
