/*
 * A shared base for navigation screens that show their items through an AdapterView. init builds a
 * NavigationAdapter over the inherited mItems list and attaches it to the subclass's AdapterView.
 * The adapter makes each row through an ItemHolder, which inflates the subclass's item layout once
 * per recycled view and refills it for each position. Subclasses supply the view, row layout, icon
 * placement and colours through the abstract getters, which are called while rows are built.
 */
package www.conduit.app.views;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import www.conduit.app.AppData;
import www.conduit.app.ImageDownloader;
import www.conduit.app.R;

/*
 * 	This class manages navigation views which are based on Adapter (ListView, GridView, ..) 
 */
public abstract class NavigationAdapterView extends NavigationView {
		
	/*
	 * 	The adapter of the view (implemented in NavigationAdapter)
	 */
	protected NavigationAdapter mAdapter;
	
	public NavigationAdapterView(View view) {
		super(view);		
	}
	
	@Override
	public void init(AppData appData, String callbackId) {
		super.init(appData, callbackId);
		
		mAdapter = new NavigationAdapter();
		// The adapter is attached only after super.init has run.
		getAdapterView().setAdapter(mAdapter);
		
		View mainLayout = mView.findViewById(R.id.color_layout);
		mainLayout.setBackgroundDrawable(getBGColor());
	}
	
	/*
	 * 	Visibility changes are ignored for NavigationAdapterView
	 */
	@Override
	public void setVisible(boolean visible) {}
	
	
	@Override
	public void updateNavigationItem(int id, String label, String iconUrl) {
		super.updateNavigationItem(id,  label,  iconUrl);
		// Tells the AdapterView to call getView again, so visible rows show the new label and
		// icon.
		mAdapter.notifyDataSetChanged();
		
	}	

	/*
	 * 	A class which takes care of all the items of the view
	 */
	protected class ItemHolder { 
		
		private NavigationItem mNavItem;
		private TextView mTextView;
		private ImageView mIconView;
		private View mItemView;

		/*
		 * Creates a new  view.
		 */
		public View createView() {

			// Inflated without a parent; the AdapterView attaches the row itself.
			mItemView = mInflater.inflate(getItemLayout(), null);
			
			mIconView = (ImageView) mItemView.findViewById(R.id.list_item_img);
			mTextView = (TextView) mItemView.findViewById(R.id.list_item_text);
			
			mItemView.setBackgroundDrawable(getItemBG());
			
			// The tag lets getView reuse this holder for a recycled row and lets the click handler
			// find the bound item.
			mItemView.setTag(this);
			return mItemView;
		}

		/*
		 * Updates the rows data.
		 */
		public void updateView(final NavigationItem navItem) {

			mNavItem = navItem;	
			// The icon is requested again on every bind, with the placement the subclass chooses.
			ImageDownloader.getInstance().download(navItem.getIconUrl() , mIconView,
					getIconPlacement(), null, 5);
			 
			// A null or empty label hides the text view, so the row shows only its icon.
			boolean showText = navItem.getLabel() != null && navItem.getLabel().length() > 0;
			
			if (showText) {
				mTextView.setText(navItem.getLabel());
				mTextView.setTextColor(getTextColor());
			}
				
			mTextView.setVisibility(showText ? View.VISIBLE : View.GONE);

			// The handler reads the holder from the tag, so a recycled row starts the action of
			// the item bound to it last.
			mItemView.setOnClickListener(new OnClickListener() {
	
				@Override
				public void onClick(View v) {
					((ItemHolder) v.getTag()).mNavItem.startAction();
				}
			});
		}
	}

	/*
	 * 	This adapter takes care of the navigation items of the view
	 */
	protected class NavigationAdapter extends BaseAdapter {

		@Override
		public int getCount() {		
			return mItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ItemHolder itemHolder;

			// A null convertView means no row is available for reuse, so a holder and view are
			// created; otherwise the holder stored in the tag is reused.
			if (v == null) {
				itemHolder = new ItemHolder();
				v = itemHolder.createView();
			}
			else {
				itemHolder = (ItemHolder) v.getTag();
			}

			itemHolder.updateView(mItems.get(position));		
			return v;
		}

	}
	
	protected abstract int getIconPlacement();
	
	protected abstract int getItemLayout();
	
	protected abstract AdapterView<ListAdapter> getAdapterView();
	
	protected abstract Drawable getItemBG();
	
	protected abstract Drawable getBGColor();
	
	protected abstract ColorStateList getTextColor();
}
