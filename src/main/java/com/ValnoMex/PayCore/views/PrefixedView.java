package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.utils.FileHandler;

/**
 * This view class has a view as parameter and word before that.
 * For example, if you call this view with the the number "15" and 
 * with the word "Tel :", the output will be "Tel : 15"
 */
public class PrefixedView extends ViewHandler{

	/**
	 * The linear layout the this class created.
	 */
	private LinearLayout container;
	
	/**
	 * The prefix view ( the text before the viewtext).
	 */
	private TextView prefixText;
	
	/**
	 * The view on the right.
	 */
	private View contentView;
	
	/**
	 * This image points to the right, can be replaced by a bullet...
	 */
	private ImageView arrowIcon;
	
	/**
	 * Default constructor.
	 * @param _activityContext
	 * @param _prefixedText Prefixed view text. (The text in front of the content view )
	 * @param _contentView The content view.
	 */
	public PrefixedView(Activity _activityContext,String _prefixedText,View _contentView){
		// Lays out, left to right, an arrow icon, a fixed width prefix label and the given content
		// view.
		super(_activityContext);
		
		container = new LinearLayout(super.activity);
		container.setOrientation(LinearLayout.HORIZONTAL);
		
		arrowIcon = new ImageView(super.activity);
		arrowIcon.setImageBitmap(FileHandler.getImage(ViewsConstants.Images.LIST_PAYEMNT_ROW_ICON, _activityContext));
		arrowIcon.setPadding(0, 0, dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.PAYMENT_BUTTON_LEFT_PADDING), 0);
		container.addView(arrowIcon);	

		prefixText = new TextView(super.activity);
		prefixText.setText(_prefixedText);

		// The prefix has a fixed width so that, across rows, the content views start at the same x
		// position.
		prefixText.setLayoutParams(new LinearLayout.LayoutParams(dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.LIST_PAYMENT_PREFIX_TEXT_WIDTH),LinearLayout.LayoutParams.WRAP_CONTENT));
		prefixText.setPadding(0, 0, dpConvertor.getPixels(ViewsConstants.ExpandleLinearView.PAYMENT_BUTTON_LEFT_PADDING), 0);

		contentView = _contentView;
		
		container.addView(prefixText);
		// The content view is added as given, so it must not already have a parent.
		container.addView(contentView);
	}
	
	
	/**
	 * Gets the root view of this class.
	 */
	public View getView() {
		return container;
	}
	
	public void setPrefixTextColor(int color){
		prefixText.setTextColor(color);
	}
	
	/**
	 * Set type face to the prefix text.
	 * @param type
	 * @param font
	 */
	public void setPrefixTextTypeFace(Typeface type,int font){
		prefixText.setTypeface(type,font);
	}
}
