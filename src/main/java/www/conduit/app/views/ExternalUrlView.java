/*
 * Shows an external page in a WebView placed inside a RelativeLayout, between a progress bar and a
 * back/forward/refresh/stop navigation bar. The constructor records the multi-touch flag and calls
 * init, which wires the buttons and loads the first URL through loadUrl. Each loadUrl call throws
 * away the current WebView and builds a new one with initWebView. The inner WebViewClient and the
 * WebChromeClient keep the progress bar, the refresh/stop swap and the back/forward image levels
 * in step with page loads, and send Google Play links and downloads to other apps through
 * ACTION_VIEW intents. hideExternalUrl, navigateBack and canGoBack let the hosting activity close
 * the view or step back through its history.
 */
package www.conduit.app.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import www.conduit.app.AppData;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.R;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;

/*
 *  ExternalUrlView is designed for loading external url into an WebView.
 */
public class ExternalUrlView {
	
	/**
	 * Replaced on every loadUrl call, so a reference taken earlier may point to a WebView that has
	 * already been removed and destroyed.
	 */
	WebView mWebView;
	
	/**
	 * Must be a RelativeLayout, because loadUrl casts it. It holds the progress bar, the
	 * navigation bar and the buttons that are looked up by id.
	 */
	View mRootLayout;
	private ImageView mBackButton;
	private ImageView mForwardkButton;
	private ImageView mRefreshButton;
	private ImageView mStopButton;
	private ProgressBar mProgressBar;
	
	
	/**
	 * Drawable levels passed to setImageLevel: 1 gives the enabled look of the back and forward
	 * icons and 0 the disabled look.
	 */
	private final static int BACK_BUTTON_ENABLED = 1;
	private final static int BACK_BUTTON_DISABLED = 0;
	private final static int FORWARD_BUTTON_ENABLED = 1;
	private final static int FORWARD_BUTTON_DISABLED = 0;
	
	/**
	 * When true, the navigation bar is GONE and progress callbacks leave the progress bar
	 * untouched.
	 */
	private boolean mHideBrowserNavBar = false;
	
	/**
	 * May be null; every use is guarded. It is told about each link followed inside the view and
	 * about closing.
	 */
	private ExternalBrowserListener mExternalBrowserListener;
	
	/**
	 * Set by each constructor call before its first WebView is built, and read by initWebView.
	 */
	private static boolean IS_MULTI_TOUCH_SUPPORTED;
	
	/*
	 * 	Public constructor.
	 * 	rootLayout - The view which will be used for the WebView.
	 * 	url - The initial url to be loaded into the web view.
	 * 	externalBrowserListener - Listener for external browser.
	 * 	hideBrowserNavBar - If the user wants to hide the Go back/Go forward nav bar.
	 */
	public ExternalUrlView(View rootLayout, String url, ExternalBrowserListener externalBrowserListener,
						   boolean hideBrowserNavBar) {			
		mRootLayout = rootLayout;		
		mHideBrowserNavBar = hideBrowserNavBar;
		mProgressBar = (ProgressBar) mRootLayout.findViewById(R.id.external_url_progress_bar);
		// Must run before init, because init creates the first WebView and initWebView reads this
		// flag to choose the on-screen zoom controls.
		IS_MULTI_TOUCH_SUPPORTED = checkForMultiTouch();
		init(url);
		
		mExternalBrowserListener = externalBrowserListener;
	}
	
	
	/*
	 * Checks if multi-touch is supported.
	 */
	private boolean checkForMultiTouch() {
		/*
		 * 	We verify if the device supports multi-touch.
		 */
		PackageManager packageManager = mRootLayout.getContext().getPackageManager();
		return packageManager.hasSystemFeature(
				PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
	}
	
	
	/**
	 * Hides the navigation bar if asked, looks up the buttons, loads the first URL, then attaches
	 * the click handlers. The handlers read mWebView at click time, so they always act on the
	 * WebView that loadUrl created most recently.
	 */
	private void init(String url) {
		
		if (mHideBrowserNavBar) {
			mRootLayout.findViewById(R.id.external_url_navigation_bar).setVisibility(View.GONE);
		}
		
		mBackButton = (ImageView) mRootLayout.findViewById(R.id.external_url_back_button);
		mForwardkButton = (ImageView) mRootLayout.findViewById(R.id.external_url_forward_button);
		mRefreshButton = (ImageView) mRootLayout.findViewById(R.id.external_url_refresh_button);
		mStopButton = (ImageView) mRootLayout.findViewById(R.id.external_url_stop_button);
		
		ImageView opneInNativeBrowserButton = (ImageView) mRootLayout.findViewById(R.id.external_url_open_in_native_browser);
	
		// The buttons must already be looked up here, since loadUrl sets their image levels.
		loadUrl(url);
		
		mBackButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Guarded so a tap with no history does nothing; the back icon's level already
				// shows it as disabled.
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		
		mForwardkButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mWebView.canGoForward()) {
					mWebView.goForward();
				}
			}
		});
		
		mRefreshButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.reload();
			}
		});
		
		mStopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mWebView.stopLoading();
			}
		});
		
		opneInNativeBrowserButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openInExternalBrowser();
			}
		});
	}
	
	/*
	 * Loads the given url into the webview.
	 */
	public void loadUrl(String url) {
		
		// Throws ClassCastException if the root given to the constructor is not a RelativeLayout.
		RelativeLayout rootLayout = (RelativeLayout)mRootLayout;
		
		/*
		 * 	Here we ensure the WebView is re-initiated.
		 */
		rootLayout.removeView(mWebView);
		// On the first call mWebView is still null, so only later calls destroy an old instance,
		// and only after it has left the layout.
		if (mWebView != null) {
			mWebView.destroy();
		}
		mWebView = initWebView();
		addWebViewToLayout(mWebView, rootLayout);
		
		// Brings the view back after hideExternalUrl set it to GONE.
		if (mRootLayout.getVisibility() == View.GONE) {
			mRootLayout.setVisibility(View.VISIBLE);
		}
		
		if (!URLUtil.isNetworkUrl(url)) {
			url = "http://" + url;
		}
		
		mWebView.clearHistory();
		mWebView.loadUrl(url);
		
		// The fresh WebView has no earlier pages, so both arrows start disabled. refreshButtons
		// updates them when a page starts and finishes.
		mBackButton.setImageLevel(BACK_BUTTON_DISABLED);
		mForwardkButton.setImageLevel(FORWARD_BUTTON_DISABLED);
				
		mWebView.requestFocus(View.FOCUS_DOWN);
		
		// Focus is requested again on each press and release, so the page takes focus back after
		// other views held it.
		mWebView.setOnTouchListener(new View.OnTouchListener() {
	        @Override
	        public boolean onTouch(View v, MotionEvent event) {
	            switch (event.getAction()) {
	                case MotionEvent.ACTION_DOWN:
	                case MotionEvent.ACTION_UP:
	                    if (!v.hasFocus()) {
	                        v.requestFocus();
	                    }
	                    break;
	            }
	            // Returning false leaves the event to the WebView, so scrolling, zooming and link
	            // taps still work.
	            return false;
	        }
	    });
	}
	
	private void addWebViewToLayout(WebView webView, RelativeLayout rootLayout) {

		// Fills the space left between the progress bar above and the navigation bar below.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		
		relativeParams.addRule(RelativeLayout.ABOVE, R.id.external_url_navigation_bar);
		relativeParams.addRule(RelativeLayout.BELOW, R.id.external_url_progress_bar);
		
		rootLayout.addView(webView, relativeParams);
	}
	
	
	/*
	 * Initialize the webview with the needed settings. 
	 */
	@SuppressLint("NewApi")
	private WebView initWebView() {
		// Each instance gets JavaScript, DOM storage and built-in pinch zoom enabled.
		WebView webView = new WebView(mRootLayout.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new ExternalUrlWebViewClient());
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		/*
		 *      The on-screen zoom controls are only displayed when the device
		 *      does not support multi-touch.
		 */
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// setDisplayZoomControls is used only from API level 11, hence the version check and
			// the NewApi suppression. On a multi-touch device, for example, the flag is true and
			// the buttons are hidden.
			webView.getSettings().setDisplayZoomControls(!IS_MULTI_TOUCH_SUPPORTED);	
		}
		// Together these lay the page out on a wide viewport and zoom it out so its full width
		// fits the screen.
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		
		webView.setWebChromeClient(new WebChromeClient() {
			 	@Override
		        public void onProgressChanged(WebView view, int newProgress) {
			        super.onProgressChanged(view, newProgress);
			        
			        if (!mHideBrowserNavBar) {
			        	// For example, progress 40 makes the bar visible and sets it to 40, while
			        	// progress 100 sets it to 100 and then hides it again.
			        	if (newProgress < 100 && mProgressBar.getVisibility() == View.GONE) {
			        		mProgressBar.setVisibility(View.VISIBLE);
			        	}
			        	
			        	mProgressBar.setProgress(newProgress);
			        	
			        	if (newProgress == 100) {
			        		mProgressBar.setVisibility(View.GONE);
			        	}
			        }    
			}
		});
		
		webView.setDownloadListener(new DownloadListener() {
			
		    public void onDownloadStart(String url, String userAgent,
		    							String contentDisposition, String mimetype,
		    							long contentLength) {

		        // Downloads are not saved by the WebView; the URL is handed to whatever app
		        // handles ACTION_VIEW for it.
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));		       
		       
		       mRootLayout.getContext().startActivity(intent);
		        
		    }
		});
	
		return webView;
	}
	
	/**
	 * Decides which links stay inside the view and keeps the progress bar, buttons and listener in
	 * step with page events.
	 */
	private class ExternalUrlWebViewClient extends WebViewClient {
		
		
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			/*
			 * 	Here we check if the url is pointed to google play and in this case we
			 * 	create a new intent which will trigger the google play application  
			 */
			if (url.startsWith("market://") || url.startsWith("https://play.google.com")) {

				// Google Play links leave the view. The context must be ConduitMainAct for the
				// cast that follows, which closes the embedded view after the store app is
				// launched.
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			
				mRootLayout.getContext().startActivity(i);
				((ConduitMainAct)mRootLayout.getContext()).hideExternalUrl();
				
			}
			else {
				// Other links are loaded in the same WebView and reported to the listener.
				view.loadUrl(url);
				if (mExternalBrowserListener != null) {
		        	mExternalBrowserListener.onURLLoad(url);
		        }
			}
			
			// Returning true stops the WebView from loading the URL by itself; the branches above
			// have already dealt with it.
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// History has changed by now, so the arrow levels are recomputed.
			refreshButtons();
			mProgressBar.setVisibility(View.GONE);
			
			// Once loading ends, refresh replaces stop; onPageStarted swaps them back.
			mRefreshButton.setVisibility(View.VISIBLE);
			mStopButton.setVisibility(View.GONE);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
									String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			
			// Only the progress bar is hidden; the buttons keep the state they had when the page
			// started.
			mProgressBar.setVisibility(View.GONE);
			Log.e("ExternalUrlView", description);
		}
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// The bar is shown only while the navigation bar is visible, but onPageFinished hides
			// it in every case.
			if (!mHideBrowserNavBar) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			refreshButtons();
			
			mRefreshButton.setVisibility(View.GONE);
			mStopButton.setVisibility(View.VISIBLE);
		}

		
		/*
		 * 	Pages with an invalid certificate are not loaded.
		 */
		@SuppressLint("NewApi")
		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {

			handler.cancel();
		}
	}
	
	
	/**
	 * Returns false and does nothing when there is no earlier page, and true after stepping back
	 * one page.
	 */
	public boolean navigateBack() {
		if (!mWebView.canGoBack()) {
			return false;
		}
		else {
			mWebView.goBack();
			return true;
		}
	}
	/*
	 * 	This method hides the ExternalUrlView 
	 */
	public void hideExternalUrl() {
		// Stops the current load before hiding, so a hidden page does not keep loading.
		mWebView.stopLoading();
		mRootLayout.setVisibility(View.GONE);
		
		if(mExternalBrowserListener != null) {
			// Reports the close with an empty string and false.
			mExternalBrowserListener.onLinkClosed("", false);
		}
	}
	
	/**
	 * Sets each arrow's image level from the current WebView's history.
	 */
	private void refreshButtons() {
		mBackButton.setImageLevel(mWebView.canGoBack() ? BACK_BUTTON_ENABLED : BACK_BUTTON_DISABLED);
		mForwardkButton.setImageLevel(mWebView.canGoForward() ? FORWARD_BUTTON_ENABLED : FORWARD_BUTTON_DISABLED);
	}
	
	private void openInExternalBrowser() {
		
		// The null check skips the intent when the WebView has no current URL.
		String urlToOpen = mWebView.getUrl();
		
		if (urlToOpen != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
			mWebView.getContext().startActivity(intent);
		}
	}
	
	/**
	 * Inflates a new external_url_view layout and adds it to a ViewFlipper in the activity. Tab
	 * and top-tab navigation use web_animator; every other nav type uses view_animator.
	 */
	public static void addView(int navType, Activity activity) {
		
		View externalUrlView = LayoutInflater.from(activity).inflate(R.layout.external_url_view, null);
		ViewFlipper viewAnimator;
		if (navType == AppData.NAV_TAB || navType == AppData.NAV_TOP_TAB) {
			viewAnimator = (ViewFlipper)activity.findViewById(R.id.web_animator);  
		}
		else {
			viewAnimator = (ViewFlipper)activity.findViewById(R.id.view_animator);  
		}
		viewAnimator.addView(externalUrlView);
	}
	
	/**
	 * Unlike navigateBack, this does not check canGoBack first, so callers should check canGoBack
	 * themselves.
	 */
	public void goBack()  {
		mWebView.goBack();
	}
	
	
	public boolean isHideNavBar () {
		return mHideBrowserNavBar;
	}
	
	public boolean canGoBack() {
		return mWebView.canGoBack();
	}
}
