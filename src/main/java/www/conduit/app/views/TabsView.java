/*
 * Builds one equal-width tab per navigation item in the tabs container and keeps each tab's look
 * in step with its item. init must run before updateNavigationItem, because drawTab only fills tab
 * views that init created. In right-to-left apps the child order is reversed, and getTab maps an
 * item index back to its child.
 */
package www.conduit.app.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.conduit.app.AppData;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

/*
 * 	Tabs navigation (top or bottom): one tab_view per page in the tabs container.
 */
public class TabsView extends NavigationView {

	private LinearLayout mTabsContainer;

	public TabsView(View view) {
		super(view);
		mTabsContainer = (LinearLayout) view.findViewById(R.id.tabs_container);
	}

	@Override
	public void init(AppData appData, String callbackId) {
		super.init(appData, callbackId);
		// Clears the tabs from an earlier init, so a repeated call does not add a second row.
		mTabsContainer.removeAllViews();
		for (int i = 0; i < mItems.size(); i++) {
			final NavigationItem item = mItems.get(i);
			View tab = mInflater.inflate(R.layout.tab_view, mTabsContainer, false);
			// Zero width with weight 1 splits the container evenly; with four items each tab gets
			// a quarter of the width.
			tab.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					item.startAction();
					for (int j = 0; j < mItems.size(); j++) {
						// Selection lives in the items, so after the action runs every tab is
						// reset from its item; this also clears the tab that was selected before.
						getTab(j).setSelected(mItems.get(j).isSelected());
					}
				}
			});
			// RTL apps read the tabs from the right.
			mTabsContainer.addView(tab, mAppIsRtl ? 0 : i);
		}
		// Drawn once all tabs are in, as getTab finds an RTL tab by the full count.
		for (int i = 0; i < mItems.size(); i++) {
			drawTab(i);
		}
	}

	@Override
	public void updateNavigationItem(int index, String label, String iconUrl) {
		super.updateNavigationItem(index, label, iconUrl);
		drawTab(index);
	}

	private View getTab(int index) {
		// With three items in an RTL app the children are ordered item 2, 1, 0, so index 0 maps to
		// child 3 - 1 - 0 = 2.
		return mTabsContainer.getChildAt(mAppIsRtl ? mItems.size() - 1 - index : index);
	}

	private void drawTab(int index) {
		NavigationItem item = mItems.get(index);
		View tab = getTab(index);
		tab.setBackgroundDrawable(mAppColors.getTabBGColor());
		TextView text = (TextView) tab.findViewById(R.id.tabsText);
		text.setText(item.getLabel());
		text.setTextColor(mAppColors.getTabTextColor());
		ImageDownloader.getInstance().download(item.getIconUrl(), (ImageView) tab.findViewById(R.id.tabsIcon),
				ImageDownloader.NO_PLACEMENT, null, 5);
	}
}
