/*
 * Builds a captcha block in a RelativeLayout: a title, the captcha image, an optional refresh
 * button to the image's right, a hint line and a text input for the answer. The constructor only
 * records whether a refresh button is wanted. init creates every widget, so getView,
 * setCaptchaImage, getCaptcha and getCapthaText all depend on it having run. The layout rules
 * chain through view IDs: the image sits below the title, the hint below the image and the input
 * below the hint, each left-aligned with the image. With refresh enabled, the image is rescaled to
 * the refresh bitmap's height, and the hint and input follow the rescaled size.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.utils.AndroidIdGenerator;
import com.ValnoMex.PayCore.utils.FileHandler;

public class CaptchaView extends ViewHandler {

	private RelativeLayout container;
	private ImageView captchaImage;
	private TextView titleView;
	private TextView hintView;
	private Button refreshButton;
	private EditText captchaInput;
	/**
	 * Fixed at construction, because refreshButton is only created when this is true;
	 * setRefreshOnClickListener checks it for that reason.
	 */
	private boolean includeRefresh;

	public CaptchaView(Activity act, boolean shouldAddRefreshButton) {
		super(act);
		includeRefresh = shouldAddRefreshButton;
	}
	
	public void init(String title, Bitmap image) {
		container = new RelativeLayout(activity);
		
		titleView = new TextView(activity);
		titleView.setTextColor(Color.BLACK);
		titleView.setText(title);
		// Each view gets a generated ID because the RelativeLayout rules below refer to these
		// views by ID.
		titleView.setId(AndroidIdGenerator.GetNewId());
		
		captchaImage = new ImageView(activity);
		captchaImage.setImageBitmap(image);
		captchaImage.setId(AndroidIdGenerator.GetNewId());
		
		hintView = new TextView(activity);
		hintView.setId(AndroidIdGenerator.GetNewId());
		
		captchaInput = new EditText(activity);
		InputFilter[] FilterArray = new InputFilter[1];
	    // The answer field accepts at most 32 characters.
	    FilterArray[0] = new InputFilter.LengthFilter(32);
	    captchaInput.setFilters(FilterArray);
	    captchaInput.setId(AndroidIdGenerator.GetNewId());
		
	    // Declared outside the if so the layout step can read the refresh bitmap's height when
	    // resizing the captcha.
	    Bitmap refreshBitmap = null;
	    if(includeRefresh) {
	    	refreshButton = new Button(activity);
	    	refreshBitmap = FileHandler.getImage("refresh_button.png", activity);
	    	Drawable refreshBitDrawable = new BitmapDrawable(refreshBitmap);
	    	refreshButton.setBackgroundDrawable(refreshBitDrawable);
	    	refreshButton.setId(AndroidIdGenerator.GetNewId());
	    }
	    
		try {
			RelativeLayout.LayoutParams lpContainer = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			int padding = dpConvertor.getPixels(ViewsConstants.Captcha.GLOBAL_MARGIN);
			container.setLayoutParams(lpContainer);
			// There is no left padding; top, right and bottom all get GLOBAL_MARGIN converted to
			// pixels.
			container.setPadding(0, padding, padding, padding);
			
			RelativeLayout.LayoutParams lpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpTitle.bottomMargin = dpConvertor.getPixels(ViewsConstants.Captcha.TITLE_BOTTOM_PADDING);
			lpTitle.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			container.addView(titleView, lpTitle);
			
			RelativeLayout.LayoutParams lpCaptcha = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCaptcha.addRule(RelativeLayout.BELOW, titleView.getId());
			lpCaptcha.leftMargin = dpConvertor.getPixels(ViewsConstants.Captcha.CAPTCHA_LEFT_MARGIN);
			container.addView(captchaImage, lpCaptcha);
			
			
			if(includeRefresh) {
				RelativeLayout.LayoutParams lpRefreshButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				lpRefreshButton.addRule(RelativeLayout.RIGHT_OF, captchaImage.getId());
				lpRefreshButton.addRule(RelativeLayout.ALIGN_TOP, captchaImage.getId());
				lpRefreshButton.leftMargin = dpConvertor.getPixels(ViewsConstants.Captcha.REFRESH_LEFT_MARGIN);
				container.addView(refreshButton, lpRefreshButton);
				
				//resize the height of the captcha
				image = FileHandler.getResizedBitmap(image,
										refreshBitmap.getHeight(),
										image.getWidth());
				// From here on, image refers to the resized bitmap, so the width and height read
				// below come from it and not from the original.
				captchaImage.setImageBitmap(image);
			}

			
			// The hint and the input take the image's pixel width, and the input also takes its
			// height. For example, a 120x40 captcha gives a 120-pixel-wide hint and a 120x40
			// input.
			int width = image.getWidth();
			RelativeLayout.LayoutParams lpHint = new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpHint.addRule(RelativeLayout.BELOW, captchaImage.getId());
			lpHint.addRule(RelativeLayout.ALIGN_LEFT, captchaImage.getId());
			container.addView(hintView, lpHint);
			
			RelativeLayout.LayoutParams lpInput = new RelativeLayout.LayoutParams(width, image.getHeight());
			lpInput.addRule(RelativeLayout.BELOW, hintView.getId());
			lpInput.addRule(RelativeLayout.ALIGN_LEFT, captchaImage.getId());
			container.addView(captchaInput, lpInput);
			
		} catch(Exception e) {
			// A failure part-way through is only logged, and the container keeps the views added
			// before it.
			Log.e("CAPTCHA VIEW", e.getMessage());
		}
	}

	@Override
	public View getView() {
		return container;
	}

	public boolean ismIncludeRefresh() {
		return includeRefresh;
	}
	
	public void setRefreshOnClickListener(View.OnClickListener listener) {
		if(includeRefresh) {
			// Without a refresh button, the listener is ignored.
			refreshButton.setOnClickListener(listener);
		}
	}
	
	public void setCaptchaImage(Drawable d) {
		// Replaces the image directly, without the height matching that init applies.
		captchaImage.setImageDrawable(d);
	}
	
	public ImageView getCaptcha() {
		return captchaImage;
	}

	public String getCapthaText() {
		// Returns null instead of throwing when the text can't be read, for example before init
		// while captchaInput is still null.
		String result = null;
		try {
			result = captchaInput.getText().toString();
		} catch(Exception e) {
		}
		
		return result;
	}
	
	
}
