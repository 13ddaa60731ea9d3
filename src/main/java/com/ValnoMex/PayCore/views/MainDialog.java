/*
 * A dialog whose content is a caller-supplied view placed above a full-width cancel button pinned
 * to the bottom. The constructor builds this layout, and onCreate installs it as the dialog's
 * content. The cancel button's text and click listener come from the caller.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.ValnoMex.PayCore.utils.DPConvertor;

public class MainDialog extends InAppDialog {
	private RelativeLayout rootLayout;
	private Button cancelButton;
	
	private DPConvertor converter;
	
	public MainDialog(Activity activity, String cancelText, View.OnClickListener cancelListener, View mainView) {
		super(activity);
		converter = DPConvertor.getInstance(activity);
	
		rootLayout = new RelativeLayout(activity);		
		
		cancelButton = new Button(activity);
		cancelButton.setOnClickListener(cancelListener);	
		cancelButton.setText(cancelText);
		// The button needs an ID because the main view is positioned ABOVE it by that ID.
		cancelButton.setId(121232);
	
		try {	
			
			RelativeLayout.LayoutParams lpCancel = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpCancel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			lpCancel.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
			int marginTop 	  	= converter.getPixels(ViewsConstants.MainWindow.CANCEL_BUTTON_TOP_PADDING);
			int marginBottom  	= converter.getPixels(ViewsConstants.MainWindow.CANCEL_BUTTON_BOTTOM_PADDING);
			int horizontalMargin= converter.getPixels(ViewsConstants.MainWindow.CANCEL_BUTTON_SIDES_MARGIN);
			lpCancel.setMargins(horizontalMargin, marginTop, horizontalMargin, marginBottom);
			rootLayout.addView(cancelButton, lpCancel);
		
			// The main view matches the parent in both directions but is kept above the cancel
			// button, so it fills the space left after the button and its margins.
			RelativeLayout.LayoutParams lpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			lpRoot.addRule(RelativeLayout.ABOVE, cancelButton.getId());
			rootLayout.addView(mainView, lpRoot);
		} catch(Exception e) {
			// A failure is only logged, and the dialog is still built with whatever was added
			// before it.
			Log.e("MainDialog", "error in initLayoutParams :" + e.toString());
		}
	
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(rootLayout);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
