/*
 * Builds and updates the app header: a text or image title, a background from the app colours, and
 * a left and a right button container. init must run before addRefreshButton or addHomeButton,
 * because it creates the refresh button and, for grid and list navigation only, the home button,
 * and records the containers they sit in. Info bar buttons added at runtime take their icon from
 * an http URL, a bundled asset or a drawable, and report clicks to the page's JavaScript by id.
 * removeButton only hides one button, while removeAllButtons empties both containers.
 */
package www.conduit.app.views;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.cordova.api.PluginResult;

import www.conduit.app.AppData;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;
import www.conduit.app.pgplugins.AppManager;

/*
 * 	HeaderView : Manages the header component  
 */
public class HeaderView {
	
	/**
	 * Passed to TextView.setTextSize(float), so it is in scaled pixels.
	 */
	private static final float HEADER_TEXT_SIZE = 20.0f;
	/**
	 * Used directly in LinearLayout.LayoutParams, so these sizes are raw pixels.
	 */
	private static final int INFOBAR_BTN_WIDTH = 50;
	private static final int INFOBAR_BTN_HEIGHT = 50;
	
	private LinearLayout mLayout;
	
	private ImageView mRefreshButton;
	private ImageView mHomeButton;

	private LinearLayout mRefreshContainer;
	private LinearLayout mHomeContainer;
	
	/**
	 * Stays null until addRefreshButton stores it; every refresh click answers this callback.
	 */
	private String mRefreshCallbackId;

	
	public HeaderView(LinearLayout layout) {
		mLayout = layout;		
	}

	/*
	 * Inits the header component using the given appData.
	 */
	public void init(AppData appData) {

		mLayout.setVisibility(View.VISIBLE);
		
		TextView headerText = (TextView)mLayout.findViewById(R.id.header_text);
		ImageView headerImg = (ImageView)mLayout.findViewById(R.id.header_img);	
		
		// Any header type other than text or image leaves both views as they were.
		switch (appData.getHeaderType()) {
			// Text header
			case AppData.HEADER_TYPE_TEXT : {
				headerImg.setVisibility(View.GONE);
				headerText.setVisibility(View.VISIBLE);
					
				headerText.setText(appData.getHeaderLabel());
				headerText.setTextSize(HEADER_TEXT_SIZE);
				headerText.setTextColor(appData.getColors().getHeaderTextColor().getColor());
				break;
			}
			// Image header
			case AppData.HEADER_TYPE_IMAGE : {
				headerImg.setVisibility(View.VISIBLE);
				headerText.setVisibility(View.GONE);
				 ImageDownloader.getInstance().download(appData.getHeaderIconUrl(), headerImg,
						 ImageDownloader.NO_PLACEMENT, null, 5);
				break;
			}
		}		
		mLayout.setBackgroundDrawable(appData.getColors().getHeaderBGColor().getDrawable());
	
		// The refresh button goes right for left-to-right apps and left for RTL apps. The home
		// button gets the opposite side, because isRtl is passed as its isRightAligned.
		initRefreshButton(!appData.isRtl());
		/*
		 * 	The home button is only created for nav types 2 and 3
		 */
		initHomeButton(appData.isRtl(), appData.getNavType());
	}
	
	public void setVisible(boolean visible) {
		mLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public boolean isVisible() {
		return mLayout.getVisibility() == View.VISIBLE;
	}
	
	public void initRefreshButton(boolean isRightAligned) {
		// Created hidden; only addRefreshButton makes it visible.
		mRefreshButton = new ImageView(mLayout.getContext());
		mRefreshButton.setImageResource(R.drawable.refresh);
		mRefreshContainer = (LinearLayout)mLayout.findViewById(isRightAligned ? R.id.header_right_layout : R.id.header_left_layout);
		mRefreshContainer.addView(mRefreshButton); 
		mRefreshButton.setVisibility(View.GONE);
		mRefreshButton.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The callback is kept open so that every later click can reach the same
				// JavaScript callback.
				PluginResult res = new PluginResult(PluginResult.Status.OK);
				res.setKeepCallback(true);
				AppManager.getInstance().success(res, mRefreshCallbackId);
			}
		});	

	}
	
	/*
	 * initHomeButton : this button is initialized for nav types 2 (list icon) and 3 (grid icon)
	 */
	private void initHomeButton(boolean isRightAligned, int navType) {
		// For other nav types mHomeButton and mHomeContainer stay null, so addHomeButton relies on
		// init having run with grid or list navigation.
		if (navType == AppData.NAV_GRID || navType == AppData.NAV_LIST) {
			
			mHomeButton = new ImageView(mLayout.getContext());
			mHomeButton.setImageResource(navType == AppData.NAV_GRID ? R.drawable.grid : R.drawable.list); 
			
			mHomeContainer = (LinearLayout)mLayout.findViewById(isRightAligned ? R.id.header_right_layout : R.id.header_left_layout);
			mHomeContainer.addView(mHomeButton);
			mHomeButton.setVisibility(View.GONE);
			// Tapping home closes the embedded external page through the main activity.
			mHomeButton.setOnClickListener(new View.OnClickListener() {			
				@Override
				public void onClick(View v) {
					((ConduitMainAct)mLayout.getContext()).hideExternalUrl();
				}
			});	
		}
	}
	
	/**
	 * Any IOException other than a missing file, and a URISyntaxException from a bad path, reach
	 * the caller, and then no button is added.
	 */
	public void addInfoBarButton(final int id, String btnImgURL, boolean isRtl, String callbackId) throws URISyntaxException, IOException {
		
		final Context ctx = mLayout.getContext();		
		ImageView btnImageView = new ImageView(ctx);
		
		if(btnImgURL.startsWith("http://")){
			ImageDownloader.getInstance().download(btnImgURL, btnImageView,
								ImageDownloader.NO_PLACEMENT, null, 5);
		}
		else {
			AssetManager assetManager = ctx.getAssets();
			
			// Normalizing drops dot segments; for example www/icons/../btn.png becomes
			// www/btn.png.
			String path = "www/" + btnImgURL;
			//The following is to be able to iconUrl in the form of www/../../../img.png
			path =  new URI(path).normalize().getPath();
			
			try {
				InputStream inputStream = assetManager.open(path);
				Bitmap bMap = BitmapFactory.decodeStream(inputStream);
				inputStream.close();
				btnImageView.setImageBitmap(bMap);
			}
			//The file might not exist here in the case that we have it in the drawables
			catch (FileNotFoundException e) {
				/*
				 *  Extracting from url the needed file name so we can search the drawables directory
				 */
				String drawableName = btnImgURL.substring(btnImgURL.lastIndexOf("/") + 1);
				/*
				 *  Extracting from the name the extension
				 */
				drawableName = (drawableName.length() >= 4 && drawableName.charAt(drawableName.length() - 4) == '.') ? drawableName.substring(0, drawableName.length() - 4) : drawableName;
				// Example: img/star.png is reduced to star and looked up as a drawable.
				// getIdentifier returns 0 when there is no such drawable, and the button is then
				// left without an image.
				Resources resources = ctx.getResources();
				int resId = resources.getIdentifier(drawableName, "drawable", ctx.getPackageName());
				if(resId != 0){
					btnImageView.setImageDrawable(resources.getDrawable(resId));
				}
			}
		}
				
		// The id lets removeButton find the view and is what the click reports to the page.
		btnImageView.setId(id);
		
		btnImageView.setLayoutParams(new LinearLayout.LayoutParams(INFOBAR_BTN_WIDTH, INFOBAR_BTN_HEIGHT));
		
		btnImageView.setOnClickListener(new View.OnClickListener() {			
			// For id 7 the page runs conduitApi.__BCAPI.app.infoBarBtnClicked(7).
			@Override
			public void onClick(View v) {
				((ConduitMainAct)ctx).sendJavascript("conduitApi.__BCAPI.app." + "infoBarBtnClicked"+ "(" + id + ")");
			}
		});

		// RTL apps put info bar buttons in the right container and others in the left one.
		LinearLayout headerBtnsContainer = (LinearLayout)mLayout.findViewById(isRtl ? R.id.header_right_layout : R.id.header_left_layout);
		headerBtnsContainer.addView(btnImageView);
	}

	/**
	 * Only hides the view, which stays in its container; an unknown id is ignored.
	 */
	public void removeButton(int btnId) {
		View buttonView = mLayout.findViewById(btnId);
		if (buttonView != null) {
			buttonView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * This also removes the refresh and home buttons; addRefreshButton and addHomeButton put them
	 * back.
	 */
	public void removeAllButtons() {
		LinearLayout headerBtnsContainer = (LinearLayout)mLayout.findViewById(R.id.header_right_layout);
		headerBtnsContainer.removeAllViews();
		headerBtnsContainer = (LinearLayout)mLayout.findViewById(R.id.header_left_layout);
		headerBtnsContainer.removeAllViews();
	}
		
	public void addRefreshButton(String callbackId) {
		// Re-adds the button if removeAllButtons took it out of its container.
		if (mRefreshContainer.indexOfChild(mRefreshButton) == -1) {
			mRefreshContainer.addView(mRefreshButton);
		}
		mRefreshCallbackId = callbackId;
		mRefreshButton.setVisibility(View.VISIBLE);
	}
	
	/**
	 * The null check covers calls made before init.
	 */
	public void removeRefreshButton() {
		if (mRefreshButton != null) {
			mRefreshButton.setVisibility(View.GONE);
		}
	}
	
	public void addHomeButton() {
		if (mHomeContainer.indexOfChild(mHomeButton) == -1) {
			mHomeContainer.addView(mHomeButton);
		}
		mHomeButton.setVisibility(View.VISIBLE);
	}
	
	public void removeHomeButton() {
		if (mHomeButton != null) {
			mHomeButton.setVisibility(View.GONE);
		}
	}
}
