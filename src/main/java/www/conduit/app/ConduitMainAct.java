/*
 * Hosts the app inside a Cordova DroidGap activity: it loads the bundled index.html into the
 * inherited WebView and surrounds it with native header, navigation, ad, gallery, review, map and
 * external-browser views. Script-side plugins drive it through the public methods.
 * renderApplication must run first, because it builds mAppData, mNavigationView and mAdContainer,
 * which the header, navigation, ad and visibility methods all read. The back key goes through a
 * fixed chain: gallery, then external page, then the web view stack, then onApplicationDone. A
 * static reference to the running instance lets closeApp and setRequestedOrientationStat act
 * without a handle to the activity.
 */
package www.conduit.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import org.apache.cordova.DroidGap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import www.conduit.app.pgplugins.Ads;
import www.conduit.app.pgplugins.AppManager;
import www.conduit.app.pgplugins.exbrowse.ExternalBrowserListener;
import www.conduit.app.pgplugins.gallery.GalleryManager;
import www.conduit.app.pgplugins.gallery.ImageData;
import www.conduit.app.pgplugins.maps.GeoPointData;
import www.conduit.app.pgplugins.maps.MapsActivity;
import www.conduit.app.pgplugins.media.AudioService;
import www.conduit.app.views.AudioUIBinder;
import www.conduit.app.views.ExternalUrlView;
import www.conduit.app.views.GridView;
import www.conduit.app.views.HeaderView;
import www.conduit.app.views.ListView;
import www.conduit.app.views.NavigationView;
import www.conduit.app.views.PageTransitionManager;
import www.conduit.app.views.RevuView;
import www.conduit.app.views.TabsView;
import www.conduit.app.views.ViewTransitionManager;

public class ConduitMainAct extends DroidGap {

	/**
	 * Request code passed to startActivityForResult for the map screen; stopMap and
	 * onActivityResult match on the same value.
	 */
	private static final int MAP_ACTIVITY_CODE = 1;
	private static final String INDEX_HTML = "file:///android_asset/www/index.html";
	/**
	 * Set in onCreate and cleared in closeApp and onDestroy, so static callers see null once the
	 * activity is gone.
	 */
	private static ConduitMainAct s_thisActivity;

	private ConduitApp mApp;
	private AppData mAppData;
	private RevuView mRevuView;
	private HeaderView mHeaderView;
	private NavigationView mNavigationView;
	private ViewTransitionManager mViewTransition;
	private PageTransitionManager mPageTransition;
	private FrameLayout mAdContainer;
	private ImageView mAdsImageView;
	/**
	 * True from launching MapsActivity until stopMap or a back-button result; showExternalUrl and
	 * hideExternalUrl use it to decide whether to reorder the two activities.
	 */
	private boolean isMapShowing = false;
	/**
	 * Stored by setPendingBackgroundImage and applied in onPageReady, either at once or after the
	 * push animation ends.
	 */
	private String mPendingBackgroundImage;
	private View mApplicationView;
	private ExternalUrlView mExternalUrlView;
	private boolean mIsExternalUrlShow = false;
	/**
	 * Animator child that showApp pushes: renderApplication sets 0 for list and 1 for grid, and
	 * keeps 2 otherwise, although the tab layouts never push at all.
	 */
	private int mChildIndex=0; //default - list view
	/**
	 * Only list, grid and unmatched navigation types push their child when the app is shown; both
	 * tab layouts reset this to false.
	 */
	private boolean mAddToBackStack = false;
	/**
	 * Set by showAdOnFullScreen so that hideSplashScreen does not reveal the app while the ad
	 * timer is still running.
	 */
	private boolean mShowingFullScreenAd=false;

	@SuppressLint("NewApi")
	@Override
	/**
	 * Called when the activity is first created.
	 */
	public void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the static helpers can reach this instance from the
		// moment Cordova starts.
		s_thisActivity = this;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		// Points the inherited root field at the webRoot container of the main layout before the
		// page is loaded.
		root = (LinearLayout)findViewById(R.id.webRoot);
		
		// Timeout in milliseconds, so 30000 is 30 seconds, set before loadUrl so that it applies
		// to this first load.
		setIntegerProperty("loadUrlTimeoutValue",30000);
		super.loadUrl(INDEX_HTML);// www/index.html file
		
		//appView is the parent WebView object
		appView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Both root and WebView are made transparent so the native background image and color
		// views behind them show through the page.
		this.root.setBackgroundColor(Color.TRANSPARENT);
		this.appView.setBackgroundColor(Color.TRANSPARENT);
		this.appView.setVerticalScrollBarEnabled(true);
		// setLayerType exists only from API 11, hence the version check and the NewApi
		// suppression; it forces software rendering of the WebView.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
			this.appView.setLayerType(View.LAYER_TYPE_SOFTWARE,null);
		}
		this.mApp = (ConduitApp)getApplication();
		this.mHeaderView = new HeaderView((LinearLayout) findViewById(R.id.headerLayout));
		this.mViewTransition = new ViewTransitionManager((ViewAnimator)findViewById(R.id.view_animator));
		this.mPageTransition = new PageTransitionManager((ViewAnimator)findViewById(R.id.web_animator));
	}

	/**
	 * Finishes the activity if it is still alive and clears the static reference, so a repeated
	 * call does nothing.
	 */
	public static void closeApp() {
		if (s_thisActivity!=null) {
			s_thisActivity.finish();
		}
		s_thisActivity = null;
	}
	
	
	/**
	 * Dereferences the static instance directly, so callers may only use it while the activity
	 * exists.
	 */
	public static void setRequestedOrientationStat(int requestedOrientation) {
		s_thisActivity.setRequestedOrientation(requestedOrientation);
	}

	@Override 
	public void onDestroy() {
		super.onDestroy();
		s_thisActivity = null;
		// Deletes cached image files and forgets the last background URL, so a later instance
		// downloads its background again.
		ImageDownloader.deleteApplicationCacheFiles();
		if(mNavigationView!=null) {
			this.mNavigationView.setLastBackGroudImageUrl(null);
		}
		// When unbindService reports false, the audio service is stopped explicitly instead.
		if(!AudioUIBinder.getInstance().unbindService()){
			stopService(new Intent(this, AudioService.class));
		}
	}

	/**
	 * Builds AppData from the JSON model and resets the ad type to 0, meaning no ad. It then hides
	 * any previous navigation view and inflates the layout chosen by getNavType, together with the
	 * matching ad container.
	 */
	public void renderApplication(JSONObject jsonModel) {
		// Load application json configuration
		mAppData = new AppData(jsonModel,this);
		mAppData.setAdsType(0);
		mApp.setAppData(mAppData);
		// Load navigation layout
		mChildIndex=2;
		mAddToBackStack = true;
		int navType = mAppData.getNavType();
		if (mNavigationView!=null) {
			mNavigationView.setVisible(false);
		}
		switch (navType) {
		case AppData.NAV_TAB: // tabs at the bottom
			mNavigationView = new TabsView(Utils.inflateViewStub(this,R.id.bottom_tabs_container_stub, R.id.bottom_tabs_container_root).findViewById(R.id.bottom_tabs));
			// Bottom tabs take their ad container from their own inflated layout; the other three
			// types inflate the shared ad stub.
			mAdContainer = (FrameLayout) findViewById(R.id.bottom_tabs_ad_container);
			mAddToBackStack = false;
			break;

		case AppData.NAV_TOP_TAB: // tabs at the top
			mNavigationView = new TabsView(Utils.inflateViewStub(this,R.id.top_tabs_container_stub,R.id.top_tabs_container_root));
			mAdContainer = (FrameLayout) Utils.inflateViewStub(this,R.id.ad_container_stub,R.id.ad_layout_root);
			mAddToBackStack = false;
			break;

		case AppData.NAV_LIST: // list
			mNavigationView = new ListView(Utils.inflateViewStub(this,R.id.list_layout_stub,R.id.list_layout_root));
			mAdContainer = (FrameLayout) Utils.inflateViewStub(this,R.id.ad_container_stub,R.id.ad_layout_root);
			mChildIndex=0;
			break;

		case AppData.NAV_GRID: // grid
			mNavigationView = new GridView(Utils.inflateViewStub(this,R.id.grid_layout_stub,R.id.grid_layout_root));
			mAdContainer = (FrameLayout) Utils.inflateViewStub(this,R.id.ad_container_stub,R.id.ad_layout_root);
			mChildIndex=1;
			break;
		}

		// Preload all background images
		loadBackGroundImages();

		// Keep Application view pointer for later use
		mApplicationView = findViewById(R.id.application);
		// Audio controls are attached only after the navigation layout exists.
		AudioUIBinder.getInstance().attachUI(this);
		//Set Listeners for External Url Views
		ExternalUrlView.addView(navType,this);
	}


	private void loadBackGroundImages() {
		AppData.PageData[] pageData = mAppData.getPages();
		for(AppData.PageData page : pageData) {
			String BGImageUrl = page.getBgImage();
			if (BGImageUrl!=null && BGImageUrl.startsWith("http://")) {
				ImageDownloader.getInstance().download(BGImageUrl, new ImageView(this), ImageDownloader.NO_PLACEMENT,null,3);
			}
		}

	}

	/**
	 * Brings the web child (index 2) on top with a direction taken from isRtl, applying the
	 * pending background when the animation ends, or at once if it is already on top. Pages of the
	 * fixed map type then open the native map, and any failure there is only logged.
	 */
	public void onPageReady(final JSONObject pageData) {
		if(mViewTransition.getTopViewIndex()!=2) {
			mViewTransition.transitionPush(2,true,mAppData.isRtl(),new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					setBackgroundImage(mPendingBackgroundImage);
				}
			});
		} else {
			setBackgroundImage(mPendingBackgroundImage);
		}

		// A page without a type yields no match, so only the exact identifier opens the map.
		if (	pageData!=null && 
				pageData.optString("type")
				.equals("aca2f190-b22b-920d-f12a-998101ad4b70") ) {
			try{
				showMap(pageData);
			} catch(Exception ex) {
				Log.e("Conduit", "Map page not shown: " + ex);
			}
		} 
	}

	public void renderHeader(){
		mHeaderView.init(mAppData);
	}
	public void renderNavigation(String callbackId){
		mNavigationView.init(mAppData,callbackId);
	}

	public void updateNavigationItem(int index, String itemLabel, String itemIconUrl){
		mNavigationView.updateNavigationItem(index, itemLabel, itemIconUrl);
	}	
	public NavigationView getNavigationView(){
		return mNavigationView;
	}	


	public void setBackgroundImage(String imgUrl) {
		String lastBackGround = mNavigationView.getLastBackGroudImageUrl();
		if (imgUrl!=null && imgUrl.startsWith("http://")) {
		} else {
			imgUrl = mAppData.getBgImgUrl();
		}

		if (lastBackGround==null || !lastBackGround.equals(imgUrl)) {
			ImageView bgView = (ImageView)findViewById(R.id.background_img);
			ImageDownloader.getInstance().download(imgUrl, bgView,ImageDownloader.NO_PLACEMENT,null,1);
			mNavigationView.setLastBackGroudImageUrl(imgUrl);
		}
	}
	
	public void setPendingBackgroundImage(String url){
		mPendingBackgroundImage = url;
	}

	/**
	 * Paints the application background color layer from the app's color scheme.
	 */
	private void setBackgroundColor() {
		View colorLayout = findViewById(R.id.background_color);
		colorLayout.setBackgroundDrawable(mAppData.getColors().getAppBGColor().getDrawable());
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret=true;
        switch(keyCode) {
        case KeyEvent.KEYCODE_BACK:
			View galeryView = findViewById(R.id.gallery_root);
			if (galeryView!=null && galeryView.getVisibility()==View.VISIBLE) {
				hideGallery();
			}
			else if(mIsExternalUrlShow) {
				// With its own bar hidden the user has no back control, so the external page steps
				// back through its history until none is left, and only then closes.
				if (mExternalUrlView.isHideNavBar() && mExternalUrlView.canGoBack()) {
					mExternalUrlView.goBack();
				} else {
					hideExternalUrl();
				}
			 } else if(mViewTransition.getTopViewIndex() == 2) {
				 // With the web child on top, the script decides what back means by running
				 // navigator.appManager.backButtonPressed().
				 sendJavascript(JSCommand.BACK_BUTTON_PRESSED.toString()); 
			 }
			 else {
			 onApplicationDone();
			 }
			break;
			default:
			ret = super.onKeyDown(keyCode, event);
        }
		return ret;
	}

	/**
	 * Pixels above the content: the header if visible, plus the top tabs when that layout is used
	 * and visible; for example, 50 + 40 = 90.
	 */
	private int getHeaderHeight() {
		int headerHeight = 0;
		if(mHeaderView.isVisible()){
			headerHeight = findViewById(R.id.headerLayout).getHeight();
		}
		if(mAppData.getNavType()==AppData.NAV_TOP_TAB && mNavigationView.isVisible())
			headerHeight+=mNavigationView.getHeight();
		return headerHeight;
	}

	/**
	 * Pixels below the content: the ad container if visible, plus the bottom tabs when that layout
	 * is used and visible.
	 */
	private int getFooterHeight() {
		int footerHeight = 0;
		if (mAdContainer.getVisibility()==View.VISIBLE){
			footerHeight = mAdContainer.getHeight();
		}
		if(mAppData.getNavType()==AppData.NAV_TAB && mNavigationView.isVisible())
			footerHeight+=mNavigationView.getHeight();
		return footerHeight;
	}


	/**
	 * Inflates the review stub, creates RevuView once and reuses it on later calls, and clears
	 * every header button before showing it with the new callback id.
	 */
	public void showRevu(final String callbackId) {
		View layoutView = Utils.inflateViewStub(this,R.id.revu_stub,R.id.revu_root);
		layoutView.setVisibility(View.VISIBLE);
		if (mRevuView==null){
			mRevuView = new RevuView(layoutView);
		}
		mHeaderView.removeAllButtons();
		mHeaderView.removeRefreshButton();
		mRevuView.setCallbackId(callbackId);
		mRevuView.show();
	}


	public void showGallery(int selectedImageindex, ImageData[] photoGallery) {
		View galleryLayout = Utils.inflateViewStub(this, R.id.photo_gallery_stub, R.id.gallery_root);
		GalleryManager.getInstance().showGallery(selectedImageindex, photoGallery,galleryLayout,this);
	}
	
	public void hideGallery() {
		GalleryManager.getInstance().exit();
	}
	
	public void hideRevu() {
		mRevuView.hide();
	}
	public HeaderView getHeaderView() {
		return mHeaderView;
	}

	/**
	 * Each call replaces the click listener, so only one ad-click handler is ever attached.
	 */
	private void prepareAdView() {
		if (!mIsExternalUrlShow) { // Don't show the ad container when external url is displayed
			mAdContainer.setVisibility(View.VISIBLE);
		}
		mAdContainer.setBackgroundDrawable(mAppData.getColors().getAdBGColor().getDrawable());
		mAdContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ads.getInstance().onAdClicked();
			}
		});
	}
	/**
	 * Marks the ad type as 2 (image). The container's imageAd view is swapped and the text ad
	 * hidden only on a successful download, so a failed download leaves the previous ad in place.
	 */
	public void showImageAd(String imageUrl) {
		prepareAdView();
		mAppData.setAdsType(2);
		mAdsImageView = new ImageView(this); 
		ImageDownloader.getInstance()
			.download(
					imageUrl, 
					mAdsImageView, /* Use local image view since we can swap between the ads and we don't want to used cached one */
					ImageDownloader.NO_PLACEMENT,
					new ImageDownloader.IImageReady() {
						@Override 
						public void onImageReady(View imageView, String url, boolean success) {
							if(success) {
								ImageView actualView = (ImageView)mAdContainer.findViewById(R.id.imageAd);
								actualView.setImageDrawable(((ImageView)imageView).getDrawable());
								actualView.setVisibility(View.VISIBLE);
								mAdContainer.findViewById(R.id.textAdLayout).setVisibility(View.GONE);
								mAdsImageView = null; // discard this image view
							}
						}
					},
					5
			);
	}
	
	public void showTextAd(String adText) {
		prepareAdView();
		// Ad type 1 tells setAdsBarVisibility to toggle the text layout rather than the image
		// view.
		mAppData.setAdsType(1);
		ImageView image = (ImageView)mAdContainer.findViewById(R.id.imageAd);
		image.setVisibility(View.GONE);
		LinearLayout textAdLayout = (LinearLayout)mAdContainer.findViewById(R.id.textAdLayout);
		TextView textView = (TextView)textAdLayout.findViewById(R.id.textAdText);
		textView.setText(adText);
		textAdLayout.setVisibility(View.VISIBLE);
	}	
	
	// Pops the view stack, shows Revu again or closes the application
	public void onApplicationDone() {
		// transitionPop returns true when it popped a view, and that view's header buttons are
		// then removed.
		if(mViewTransition.transitionPop()){
			mHeaderView.removeAllButtons();
		} else if(mAppData!=null && mAppData.isRevu() && !mRevuView.isShowing()){
			mApplicationView.setVisibility(View.GONE);
			AppManager.getInstance().resetExperience();
			mRevuView.show();
	   } else {
			closeApp();
	   }
	}

	public void prepareTransition() {
		// Passes the current header and footer heights in pixels to showScreenshot.
		mPageTransition.showScreenshot(getHeaderHeight(),getFooterHeight());
	}

	public void doTransition(boolean goBack) {
		mPageTransition.showWeb(goBack);
	}
	
	/**
	 * getJSONObject and getJSONArray throw JSONException when meta or items is missing;
	 * onPageReady catches and logs it.
	 */
	public void showMap(JSONObject pageData) throws JSONException {
		JSONArray items = pageData.getJSONObject("meta").getJSONArray("items");
		GeoPointData geoData = GeoPointData.parsePoint(items);
		showMap(geoData.getLat(),geoData.getLng(),geoData.getTitle(),geoData.getAddress());
	}
	
	/**
	 * Guarded by isMapShowing, so only one map screen runs at a time. The extras are the location
	 * as [lat, lng], an optional title and address, the dimensions as [header, footer, top of the
	 * visible frame] and the RTL flag.
	 */
	public void showMap(double lat, double lng,String title,String address) {
		if (!isMapShowing) {
			Intent mapIntent = new Intent(this,MapsActivity.class);
			mapIntent.putExtra("location", new double[]{lat,lng});
			// add data only if not null
			if (title != null) {
				mapIntent.putExtra("title_key", title);
			}
			if (address != null){
				mapIntent.putExtra("address_key", address);
			}
			Rect rect = new Rect();
			Window win = getWindow();  // Get the Window
			// rect.top is the space taken at the top of the window outside the visible frame, such
			// as a status bar.
			win.getDecorView().getWindowVisibleDisplayFrame(rect);
			int headerHeight = getHeaderHeight();
			int footerHeight = getFooterHeight();
			mapIntent.putExtra("dimensions", new int[]{headerHeight,footerHeight,rect.top});
			mapIntent.putExtra("is_rtl",mAppData.isRtl());
			// RTL layouts slide the map in from the left, others from the right.
			int animID = mAppData.isRtl()?R.anim.slide_in_left:R.anim.slide_in_right;
			this.startActivityForResult(mapIntent,MAP_ACTIVITY_CODE);
			overridePendingTransition(animID, 0);
			isMapShowing = true;
		}
	}
	
	public boolean isMapShowing(){
		return isMapShowing;
	}
	/**
	 * Finishes the map activity started with MAP_ACTIVITY_CODE and clears the flag.
	 */
	public void stopMap() {
		this.finishActivity(MAP_ACTIVITY_CODE);
		isMapShowing = false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == MAP_ACTIVITY_CODE) {
			// A map closed by back replays a back key-down, so the press continues through
			// onKeyDown; other result codes leave isMapShowing unchanged.
			if (resultCode == MapsActivity.BACK_BUTTON_PRESSED) {
					dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
					isMapShowing = false;
			}
		}
	}
	
	public void showExternalUrl(String url,ExternalBrowserListener externalBrowserListener,boolean hideAppNavBar, boolean hideBrowserNavBar) {
		if (url.startsWith("market://")) { // Open this url in needed application, in this case it's Google Play
			Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(marketIntent);
		} else {
			if (mExternalUrlView==null) {
				mExternalUrlView = new ExternalUrlView(findViewById(R.id.external_url_root), url, externalBrowserListener, hideBrowserNavBar);
			}
			mExternalUrlView.loadUrl(url);
			mIsExternalUrlShow = true;
			// Hides the navigation, ad and header bars together.
			if(hideAppNavBar) {
				setBarsVisibility(false);
			}
			if (isMapShowing) { //Bring the main activity back to front so External Url will be shown above the Map
				Intent intent = new Intent(this, ConduitMainAct.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				startActivity(intent);
			}
		}
	}

	/**
	 * Restores every bar and removes the header home button once the embedded page is hidden.
	 */
	public void hideExternalUrl() {
		mExternalUrlView.hideExternalUrl();
		mIsExternalUrlShow = false;
		if (isMapShowing) { //Bring the map back to front
			Intent intent = new Intent(this, MapsActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intent);
		}
		setBarsVisibility(true);
		mHeaderView.removeHomeButton();
	}

	/**
	 * Order is navigation, ads, header.
	 */
	private void setBarsVisibility(boolean visible) {
		setNavigationBarVisibility(visible);
		setAdsBarVisibility(visible);
		setHeaderVisibility(visible);
	}

	public void setHeaderVisibility(boolean visible) {
		mHeaderView.setVisible(visible);
	}

	public void toggleHeaderVisibility() {
		mHeaderView.setVisible(!mHeaderView.isVisible());
	}
	
	/**
	 * Ad type 0 means no ad was shown, so nothing changes. Type 1 toggles the text layout and type
	 * 2 the image view, along with the container; for example, after showTextAd, hiding sets both
	 * the container and textAdLayout to GONE.
	 */
	public void setAdsBarVisibility(boolean visible) {
		int adsType = mAppData.getAdsType();
		if (adsType != 0) {
			mAdContainer.setVisibility((visible)?View.VISIBLE:View.GONE);
			if (adsType == 2) {
				mAdContainer.findViewById(R.id.imageAd).setVisibility((visible)?View.VISIBLE:View.GONE);	
			} else if (adsType == 1) {
				mAdContainer.findViewById(R.id.textAdLayout).setVisibility((visible)?View.VISIBLE:View.GONE);
			}
		}
		
	}
	
	public void setNavigationBarVisibility(boolean visible) {
		// only tab navigation bars can be hidden
		int navType = mAppData.getNavType();
		if (navType == AppData.NAV_TOP_TAB || navType == AppData.NAV_TAB) {
			mNavigationView.setVisible(visible);
		}
	}
	/**
	 * Same tab-only rule as setNavigationBarVisibility, flipping the current state.
	 */
	public void toggleNavigationBarVisibility() {
		int navType = mAppData.getNavType();
		if (navType == AppData.NAV_TOP_TAB || navType == AppData.NAV_TAB) {
			mNavigationView.setVisible(!mNavigationView.isVisible());
		}
	}

	public boolean isShowinExternalUrl() {
		return mIsExternalUrlShow;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.menu, menu);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Returns true when the settings or share item is handled; the settings screen receives
	    // the EULA URL from AppData.
	    boolean ret = true;
		switch (item.getItemId()) {
	    case R.id.menu_settings:
	    	Intent settingsScreenIntent = new Intent(this, SettingsScreen.class);
	    	settingsScreenIntent.putExtra("eulaUrl", mAppData.getEulaUrl());
	    	startActivity(settingsScreenIntent);
	        break;
	    case R.id.menu_share:
	    	shareApp();
	    	break;
	    default:
	        ret = super.onOptionsItemSelected(item);
	    }

	    return ret;
	}

	private void shareApp() {
		Intent shareIntent = mAppData.getShareAppIntent();				
		startActivity(shareIntent);
	}
	
	/**
	 * Hides the app and splash, shows the downloaded ad and, after time milliseconds, hides it and
	 * calls showApp. The Handler binds to the calling thread's Looper, so the call must come from
	 * a thread that has one, such as the UI thread.
	 */
	public void showAdOnFullScreen(String imageUrl, long time, String link) {
		mShowingFullScreenAd = true;
		final ImageView fullScreenAd = (ImageView) findViewById(R.id.full_screen_ad);
		ImageView splashScreen = (ImageView) findViewById(R.id.splash_screen);
		ImageDownloader.getInstance().download(imageUrl, fullScreenAd, ImageDownloader.NO_PLACEMENT,null,10);
		mApplicationView.setVisibility(View.GONE);
		splashScreen.setVisibility(View.GONE);
		fullScreenAd.setVisibility(View.VISIBLE);
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
					fullScreenAd.setVisibility(View.GONE);
					showApp();
			}
		}, time);
		fullScreenAd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Ads.getInstance().onFullScreenAdClicked();
			}
		});
	}
		
	/**
	 * Downloads into a throwaway ImageView so the image is cached and the listener learns whether
	 * it loaded.
	 */
	public void loadFullScreenAd(String imageUrl,ImageDownloader.IImageReady imageReadyListener) {
		ImageDownloader.getInstance().download(imageUrl, new ImageView(this), ImageDownloader.NO_PLACEMENT,imageReadyListener,10);
	}
	
	public void hideSplashScreen() {
		// While a full-screen ad runs, its timer calls showApp instead.
		if(!mShowingFullScreenAd) {
			showApp();
		}
	}
	
	/**
	 * Applies the default background and color, shows the app and navigation, pushes the list or
	 * grid child when required and lifts the orientation lock by following the sensor.
	 */
	private void showApp() {
		setBackgroundImage(mAppData.getBgImgUrl()); 
		setBackgroundColor();
		mApplicationView.setVisibility(View.VISIBLE);
		mNavigationView.setVisible(true);
		if(mAddToBackStack) {
			mViewTransition.transitionPush(mChildIndex, true, mAppData.isRtl(), null);
		}
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR); // Release orentation lock
	}

	public void externalBrowserGoBack() {
		mExternalUrlView.goBack();
	}

	/**
	 * Script snippets sent through sendJavascript; toString returns the raw script text.
	 */
	private enum JSCommand {
		BACK_BUTTON_PRESSED("navigator.appManager.backButtonPressed();"),
		AD_CLICKED("AdsAndroidPlugin.adClicked();");
		
		private final String text;
		
		private JSCommand(String text) {
			this.text = text;
		}
		@Override
		public String toString() {
			return text;
		}
	};
}
