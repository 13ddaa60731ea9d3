/*
 * The grid form of NavigationAdapterView. It supplies the grid_view AdapterView, the grid item
 * layout, grid icon placement for ImageDownloader and the grid colours, which the base class reads
 * while it builds and fills item views.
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
 * 	This class manages the GridView screen
 */
public class GridView extends NavigationAdapterView {

	public GridView(View view) {
		super(view);
	}
	
	@Override
	protected AdapterView<ListAdapter> getAdapterView() {
		// Unchecked cast: the inflated layout must contain an AdapterView with id grid_view.
		return (AdapterView<ListAdapter>)(mView.findViewById(R.id.grid_view));
	}

	@Override
	protected int getItemLayout() {
		return R.layout.grid_item_view;
	}
	
	@Override
	protected int getIconPlacement() {
		return ImageDownloader.GRID_PLACEMENT;
	}

	@Override
	protected Drawable getItemBG() {
		return mAppColors.getGridButtonBGColor();
	}

	@Override
	protected Drawable getBGColor() {
		return mAppColors.getGridBGColor();
	}

	@Override
	protected ColorStateList getTextColor() {
		return mAppColors.getGridTextColor();
	}

}
