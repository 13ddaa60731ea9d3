/*
 * Builds one grid cell: a vertical LinearLayout with the icon on top, the app name below it and
 * the price last. The name is bold, single-line and cut off with an ellipsis at the end. Sizes
 * come from ViewsConstants.FPApp, with padding and name height converted from dp; getView returns
 * the container.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.utils.AndroidIdGenerator;

public class FPAppsItemView extends ViewHandler {
	private ImageView iconView;
	private CustomTextView nameView;
	private TextView priceView;
	private LinearLayout container;
	
	public FPAppsItemView(Activity activity, Bitmap icon, String name, String price) {
		super(activity);
		
		container = new LinearLayout(activity);
		container.setOrientation(LinearLayout.VERTICAL);
		
		int padding = dpConvertor.getPixels(ViewsConstants.FPApp.GLOBAL_PADDING);
		container.setPadding(padding, padding, padding, padding);
		
		
		//build image
		iconView = new ImageView(activity);
		// The icon may be null, in which case the ImageView shows nothing.
		iconView.setImageBitmap(icon);
		
		//build name		
		nameView = new CustomTextView(activity);
		nameView.setText(name);
		nameView.setId(AndroidIdGenerator.GetNewId());
		nameView.setEllipsize(TextUtils.TruncateAt.END);
		// setTextSize with a plain number uses scaled sp units, while the name's height below is
		// converted to pixels.
		nameView.setTextSize(ViewsConstants.FPApp.APP_NAME_TEXT_SIZE);
		nameView.setSingleLine(true);
		
		//build price
		priceView = new TextView(activity);
		priceView.setText(price);
		priceView.setTextSize(ViewsConstants.FPApp.PRICE_TEXT_SIZE);
		priceView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		priceView.setId(AndroidIdGenerator.GetNewId());
		
		int imageWidth = 0;
		if(icon != null)
			imageWidth = icon.getWidth();
		
		LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		imageLayout.gravity = Gravity.CENTER_HORIZONTAL;
		
		container.addView(iconView);
		
		// The name gets a fixed height of APP_NAME_HEIGHT dp, so every cell reserves the same
		// space for its one ellipsized line. Both name and price are centered horizontally.
		LinearLayout.LayoutParams lpName = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dpConvertor.getPixels(ViewsConstants.FPApp.APP_NAME_HEIGHT));
		lpName.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(nameView, lpName);
		
		LinearLayout.LayoutParams lpPrice = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lpPrice.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(priceView, lpPrice);
	}
	

	@Override
	public View getView() {
		return container;
	}

}
