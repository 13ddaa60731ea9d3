/*
 * Builds a titled container: a RelativeLayout root with an optional arrow icon and title on one
 * line, and a vertical content LinearLayout below them. One of the three init overloads must run
 * before getView or any add, because they create the root and content. Each overload rejects any
 * orientation other than LinearLayout.HORIZONTAL or VERTICAL. In vertical mode every added view is
 * followed by a divider; in horizontal mode views fill rows of numOfViewsInRow each, and each new
 * row is appended to the content. removeAllViews empties everything and rebuilds the empty layout
 * so adding can start over.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.utils.AndroidIdGenerator;
import com.ValnoMex.PayCore.utils.FileHandler;
import com.ValnoMex.PayCore.utils.SDKFonts;

import java.util.ArrayList;
import java.util.Collection;

public class ExpandableLinearView extends ViewHandler {
	
	private RelativeLayout rootLayout;
	private LinearLayout contentLayout;
	/**
	 * Every row created in horizontal mode, kept so removeAllViews can clear each one.
	 */
	private ArrayList<LinearLayout> rows = new ArrayList<LinearLayout>();
	private int numOfViewsInRow = 0;
	/**
	 * The row that receives the next horizontal view; it is null before the first horizontal add
	 * and after removeAllViews.
	 */
	private LinearLayout currentRow;
	/**
	 * Decides how addView places views. The content layout itself is always vertical.
	 */
	private int orientation;
	private View titleView;
	private ImageView arrowIcon;

	public ExpandableLinearView(Activity act) {
		super(act);
	}

	public void init(String titleText, int numOfViewsInRow_, int orientation_) {
		
		if(orientation_ != LinearLayout.HORIZONTAL && orientation_ != LinearLayout.VERTICAL) {
			throw new IllegalArgumentException("layoutOrientation should be LinearLayout.HORIZONTAL or LinearLayout.VERTICAL");
		}
		
		buildRoot();
		
		numOfViewsInRow = numOfViewsInRow_;
		orientation = orientation_;
		
		//create title
		CustomTextView customTextView = new CustomTextView(activity);
		// The title needs an ID because buildContent positions the content below it by ID.
		customTextView.setId(1215);
		customTextView.setText(titleText);
		
		SDKFonts sdkFonts = SDKFonts.getInstance(activity);
		customTextView.setTypeface(Typeface.create(sdkFonts.getDeviceFont(), Typeface.BOLD));
		customTextView.setTextSize(sdkFonts.getDeviceFontSize());
		customTextView.setTextColor(sdkFonts.getDeviceFontColor());
		titleView = customTextView;
	
		arrowIcon = new ImageView(activity);
		arrowIcon.setId(5566);
		loadArrowIcon();
		
		contentLayout = new LinearLayout(activity);
		buildContent();
	}
	
	/**
	 * The caller's title view must already have an ID, since the content is placed below
	 * titleView.getId().
	 */
	public void init(View titleView, int numOfViewsInRow_, int orientation_) {
		
		if(orientation_ != LinearLayout.HORIZONTAL && orientation_ != LinearLayout.VERTICAL) {
			throw new IllegalArgumentException("layoutOrientation should be LinearLayout.HORIZONTAL or LinearLayout.VERTICAL");
		}
		
		buildRoot();
		
		numOfViewsInRow = numOfViewsInRow_;
		this.titleView = titleView;
		orientation = orientation_;
		
		arrowIcon = new ImageView(activity);
		arrowIcon.setId(AndroidIdGenerator.GetNewId());
		loadArrowIcon();
		
		contentLayout = new LinearLayout(activity);
		buildContent();
	}
	
	/**
	 * No title and no arrow here, so buildContent takes its else branch and anchors the content to
	 * the parent's left edge.
	 */
	public void init(int numOfViewsInRow_, int orientation_) {
		
		if(orientation_ != LinearLayout.HORIZONTAL && orientation_ != LinearLayout.VERTICAL) {
			throw new IllegalArgumentException("layoutOrientation should be LinearLayout.HORIZONTAL or LinearLayout.VERTICAL");
		}
		
		buildRoot();
		
		numOfViewsInRow = numOfViewsInRow_;
		orientation = orientation_;

		contentLayout = new LinearLayout(activity);
		buildContent();
	}

	
	/**
	 * Only has an effect when the title is a TextView; for any other view, such as FreePaidView's
	 * row, the cast fails and the call silently does nothing.
	 */
	public void setTitleText(String title) {
		try {
			TextView titleTextView = (TextView) titleView;
			titleTextView.setText(title);
		} catch (Exception e) {
		}
	}
	
	private void buildRoot() {		
		rootLayout = new RelativeLayout(activity);
		
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);	
		rootLayout.setLayoutParams(rootParams);
	}
	
	public View getView() {
		return rootLayout;
	}
	
	private void buildContent() {
		
		RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		// With a title, the arrow is at the left and the title sits right of it. The content goes
		// below the title, padded 11 dp on the left and 10 dp at the bottom after pixel
		// conversion.
		if(titleView != null) {
			

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);			
			imageParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			imageParams.topMargin = dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.TITLE_ICON_TOP_MARGIN);
			rootLayout.addView(arrowIcon, imageParams);
			
			RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			titleParams.addRule(RelativeLayout.RIGHT_OF, arrowIcon.getId());
			titleParams.setMargins(dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.TITLE_LEFT_MARGIN), 0, 0, dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.TITLE_BUTTOM_MARGIN));
			rootLayout.addView(titleView, titleParams);	
			

			int marginBottom = dpConvertor.getPixels(10);
			contentLayout.setPadding(dpConvertor.getPixels(11), 0, 0, marginBottom);
			linearParams.addRule(RelativeLayout.BELOW, titleView.getId());
		} else {
			linearParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		}
		
		// Always vertical, so in horizontal mode the rows stack downward while each row lays its
		// children out side by side.
		contentLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.addView(contentLayout, linearParams);
	}
	
	private void loadArrowIcon() {
		Bitmap bitmap = FileHandler.getImage("arrow.png", activity);
		arrowIcon.setImageBitmap(bitmap);
		
	}
	
	/**
	 * Each row wraps its content, is left-aligned with HORIZONTAL_LAYOUT_LEFT_MARGIN, and places
	 * its children horizontally.
	 */
	private LinearLayout createRow() {
		
		LinearLayout row = new LinearLayout(activity);

        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rowParams.gravity = Gravity.LEFT;
        rowParams.setMargins(dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.HORIZONTAL_LAYOUT_LEFT_MARGIN), 0, 0, 0);
        row.setLayoutParams(rowParams);
        row.setOrientation(LinearLayout.HORIZONTAL); 

        
        return row;
	}

	
	public void addViews(Collection<View> viewsTobeAdded) {
		
		for (View view : viewsTobeAdded) {
			addView(view);
		}
	}
	
	/**
	 * Any exception is swallowed, so a failed add leaves the view unattached without notice. This
	 * happens, for example, when it is called before init while contentLayout is still null.
	 */
	public void addView(View view) {
		try {
			// A divider follows every view, including the last one.
			if(orientation == LinearLayout.VERTICAL) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.LEFT;
				contentLayout.addView(view, layoutParams);
				
				int verticalMargin = dpConvertor.getPixels(ViewsConstants.Divider.DIVIDER_MARGIN);
				View dividerView = Divider.getHorizontalDividerView(activity, verticalMargin, verticalMargin);
				contentLayout.addView(dividerView);
		        
			} else if(orientation == LinearLayout.HORIZONTAL) {
				// The first horizontal add creates the first row lazily.
				if(currentRow == null) {
					currentRow = createRow();
					rows.add(currentRow);
					contentLayout.addView(currentRow);
				}
			
				// Starts a new row once the current one is full. With numOfViewsInRow 3, the 4th
				// add finds 3 children, 3 % 3 == 0, so it opens row two; the 7th opens row three.
				// numOfViewsInRow must be positive: with 0 the modulo throws and the catch drops
				// the view.
				if( (currentRow.getChildCount() % numOfViewsInRow) == 0 && currentRow.getChildCount() != 0) {
					currentRow = createRow();
					rows.add(currentRow);
					contentLayout.addView(currentRow);
				}
			
				int rightMargin = dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.CHILD_VIEW_RIGHT_MARGIN);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The gap between children is each child's own right padding, which replaces any
				// padding the view already had.
				view.setPadding(0, 0, rightMargin, 0);
				currentRow.addView(view, params);
			}
		} catch(Exception e) {
		}
	}


	/**
	 * Adds straight to the root, outside the rows and content, with default params and no rules,
	 * so the view sits at the top-left.
	 */
	public void addViewToMainLayout(View v) {
		rootLayout.addView(v);
	}
	
	public void addViewToMainLayout(View v, RelativeLayout.LayoutParams params) {
		rootLayout.addView(v, params);
	}

	/**
	 * Clears rows and content, then lays out the title and the empty content again, so later adds
	 * start a new first row and show.
	 */
	public void removeAllViews() {		
		
		for (LinearLayout row : rows) {
			row.removeAllViews();
		}
		
		contentLayout.removeAllViews();
		// This also removes views added through addViewToMainLayout, and they are not restored.
		rootLayout.removeAllViews();	
		rows.clear();
		currentRow = null;
		buildContent();
	}
	
}
