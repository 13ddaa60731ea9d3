/*
 * The list form of NavigationAdapterView. It supplies the list_view AdapterView, list icon
 * placement and list colours, and chooses a mirrored row layout for right-to-left apps.
 */
package www.conduit.app.views;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

/*
 * 	This class manages the ListView screen
 */
public class ListView extends NavigationAdapterView {

	public ListView(View view) {
		super(view);
	}
	
	@Override
	protected AdapterView<ListAdapter> getAdapterView() {
		// Unchecked cast: the inflated layout must contain an AdapterView with id list_view.
		return (AdapterView<ListAdapter>)(mView.findViewById(R.id.list_view));
	}

	@Override
	protected int getItemLayout() {
		// Read each time a row is inflated, so the choice follows mAppIsRtl at that moment.
		return mAppIsRtl ? R.layout.list_item_view_rtl : R.layout.list_item_view_ltr;
	}
	
	@Override
	protected int getIconPlacement() {
		return ImageDownloader.LIST_PLACEMENT;
	}

	@Override
	protected Drawable getItemBG() {
		return mAppColors.getListItemBGColor();
	}

	@Override
	protected Drawable getBGColor() {
		return mAppColors.getListBGColor();
	}

	@Override
	protected ColorStateList getTextColor() {
		return mAppColors.getListTextColor();
	}
}
