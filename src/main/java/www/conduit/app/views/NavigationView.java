/*
 * Holds one NavigationItem per page of the app data, together with the colors, the right-to-left
 * flag and the callback id that subclasses draw from. init rebuilds the item list, so it must run
 * before items are drawn or updated. Selecting an item through startAction marks it alone as
 * selected and passes its page's background image to the activity as pending. It then sends the
 * item's index to the page on the kept callback through the AppManager instance.
 */
package www.conduit.app.views;

import android.view.LayoutInflater;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.api.PluginResult;

import www.conduit.app.AppData;
import www.conduit.app.ConduitMainAct;
import www.conduit.app.pgplugins.AppManager;

/*
 * 	Base of the navigation views (tabs, list, grid): one navigation item per page of the app.
 */
public abstract class NavigationView {

	protected View mView;
	/**
	 * The position in this list equals the page index, because init adds the pages in order.
	 */
	protected List<NavigationItem> mItems = new ArrayList<NavigationItem>();
	protected LayoutInflater mInflater;
	protected AppData.AppColors mAppColors;
	protected boolean mAppIsRtl;

	private String mCallbackId;
	/**
	 * Stored for callers through the getter and setter and not read within this class.
	 */
	private String mLastBackGroundImageUrl;

	public NavigationView(View view) {
		mView = view;
		mInflater = LayoutInflater.from(view.getContext());
	}

	/**
	 * The callback id is where the page hears which item was chosen.
	 */
	public void init(AppData appData, String callbackId) {
		mAppColors = appData.getColors();
		mAppIsRtl = appData.isRtl();
		mCallbackId = callbackId;
		// Cleared so that running init again replaces the items instead of appending to them.
		mItems.clear();
		AppData.PageData[] pages = appData.getPages();
		for (int i = 0; i < pages.length; i++) {
			mItems.add(new NavigationItem(i, pages[i]));
		}
	}

	public void setVisible(boolean visible) {
		mView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean isVisible() {
		return mView.getVisibility() == View.VISIBLE;
	}

	public int getHeight() {
		return mView.getHeight();
	}

	public void updateNavigationItem(int index, String label, String iconUrl) {
		// The index must be within the pages given to init, or get throws
		// IndexOutOfBoundsException.
		NavigationItem item = mItems.get(index);
		item.mLabel = label;
		item.mIconUrl = iconUrl;
	}

	public String getLastBackGroudImageUrl() {
		return mLastBackGroundImageUrl;
	}

	public void setLastBackGroudImageUrl(String url) {
		mLastBackGroundImageUrl = url;
	}

	public class NavigationItem {
		private final int mIndex;
		private final String mBgImage;
		private String mLabel;
		private String mIconUrl;
		private boolean mSelected;

		NavigationItem(int index, AppData.PageData page) {
			mIndex = index;
			mLabel = page.getLabel();
			mIconUrl = page.getIconUrl();
			mBgImage = page.getBgImage();
		}

		public String getLabel() {
			return mLabel;
		}

		public String getIconUrl() {
			return mIconUrl;
		}

		public boolean isSelected() {
			return mSelected;
		}

		/**
		 * Selects this item, makes its page's background pending and tells the page the index.
		 */
		public void startAction() {
			for (NavigationItem item : mItems) {
				// Exactly one item ends up selected: this one.
				item.mSelected = item == this;
			}
			((ConduitMainAct) mView.getContext()).setPendingBackgroundImage(mBgImage);
			PluginResult result = new PluginResult(PluginResult.Status.OK, mIndex);
			// Kept so each later selection can answer on the same callback.
			result.setKeepCallback(true);
			// Relies on an AppManager instance having been created.
			AppManager.getInstance().success(result, mCallbackId);
		}
	}
}
