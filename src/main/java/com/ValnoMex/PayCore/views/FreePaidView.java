/*
 * Wraps an ExpandableLinearView in horizontal mode with three views per row. Its title is a row
 * holding a bold heading, styled from SDKFonts, and a help icon. init must run first because it
 * creates every widget that the other methods use. Views passed to addFreePaidButton go into the
 * expandable view's rows.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.utils.AndroidIdGenerator;
import com.ValnoMex.PayCore.utils.FileHandler;
import com.ValnoMex.PayCore.utils.SDKFonts;

public class FreePaidView extends ViewHandler{

	private ExpandableLinearView expandableView;
	private ImageView helpIcon;
	private TextView titleView;


	public FreePaidView(Activity act) {
		super(act);
	}


	public void init(String title) {
		expandableView = new ExpandableLinearView(activity);
		
		LinearLayout row = new LinearLayout(activity);
		// The row needs an ID because ExpandableLinearView places its content below the title by
		// ID.
		row.setId(AndroidIdGenerator.GetNewId());
		row.setOrientation(LinearLayout.HORIZONTAL);
		
		
		//add title
		titleView = new CustomTextView(activity);
		titleView.setText(title);
		
		SDKFonts sdkFonts = SDKFonts.getInstance(activity);
		titleView.setTypeface(Typeface.create(sdkFonts.getDeviceFont(), Typeface.BOLD));
		titleView.setTextSize(sdkFonts.getDeviceFontSize());
		titleView.setTextColor(sdkFonts.getDeviceFontColor());
		
		//add help icon
		helpIcon = new ImageView(activity);
		Bitmap bitmap = FileHandler.getImage("question_mark.png", activity);		
		helpIcon.setImageBitmap(bitmap);	
		
		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The icon sits to the right of the heading, separated by HELP_ICON_LEFT_MARGIN converted
		// from dp.
		iconParams.leftMargin = dpConvertor.getPixels(ViewsConstants.FreePaid.HELP_ICON_LEFT_MARGIN);
		
		row.addView(titleView);
		row.addView(helpIcon, iconParams);
		
		// The title is a LinearLayout rather than a TextView, so setTitle sets the text of its
		// heading itself.
		expandableView.init(row, 3, LinearLayout.HORIZONTAL);
	}

	public View getView() {
		return expandableView.getView();
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

	public void addFreePaidButton(View view) {
		// Placement follows ExpandableLinearView.addView, so a new row starts after every three
		// buttons.
		expandableView.addView(view);
	}
	
	public void setHelpIconOnClickListener(View.OnClickListener listener) {
		helpIcon.setOnClickListener(listener);
	}
}
