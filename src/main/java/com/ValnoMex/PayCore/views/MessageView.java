/*
 * Builds a message screen from a caller-supplied ProgressedWebView wrapped in a ScrollView, with
 * an optional footer holding OK and Cancel buttons. The whole view tree is built once in the
 * constructor and returned by getView. A null button text leaves that button out, and the
 * remaining button is then centered instead of pinned to one side. In expanded mode the scroll
 * area and the footer stack vertically, with the footer directly under the content. Otherwise the
 * footer is pinned to the bottom of a full-size RelativeLayout and the scroll area fills the space
 * above it. Listeners and colors are applied afterwards through the setters, which act on the
 * fields the constructor filled.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.ValnoMex.PayCore.utils.AndroidIdGenerator;

public class MessageView extends ViewHandler {
	//as if it expands on the whols screen.
	private boolean expanded;

	/**
	 * Footer layout
	 */
	private RelativeLayout footerLayout;

	/**
	 * Supplied by the caller and placed as the only child of scrollView; a view that already has a
	 * parent makes ScrollView.addView throw.
	 */
	private ProgressedWebView webView;
	
	/**
	 * A footer view.
	 */
	private Button buttonCancel;
	
	/**
	 * A footer view.
	 */
	private Button buttonOk;

	/**
	 * Set when either button text is null, so a lone button gets CENTER_HORIZONTAL instead of a
	 * left or right alignment; with both texts null no button exists and the flag has no effect.
	 */
	private boolean centerButtons;
	
	/**
	 * The scrollable views which contains the message webView.
	 */
	private ScrollView scrollView;
	
	/**
	 * The root view of this class, the main view the returns to the user.
	 */
	private ViewGroup rootView;
	
	/**
	 * Default constructor.
	 */
	public MessageView(Activity _context,ProgressedWebView _content,String cancelTxt,String okTxt,boolean _expand) {
		super(_context);	
		
		this.expanded = _expand;
		this.footerLayout = new RelativeLayout(this.activity);
		// The footer needs an id because the non-expanded layout anchors the scroll view ABOVE it
		// by that id.
		this.footerLayout.setId(AndroidIdGenerator.GetNewId());
		this.webView = _content;
		this.scrollView = new ScrollView(this.activity);
		this.scrollView.setId(AndroidIdGenerator.GetNewId());
		this.scrollView.setScrollBarStyle(ScrollView.SCROLLBARS_INSIDE_OVERLAY);
		
		if(cancelTxt != null){
			buttonCancel = new Button(this.activity);
			buttonCancel.setText(cancelTxt);			
			buttonCancel.setId(AndroidIdGenerator.GetNewId());
		}
		else
		{
			centerButtons = true;
		}
					
		if (okTxt != null) {
			buttonOk = new Button(this.activity);
			buttonOk.setText(okTxt);			
			buttonOk.setId(AndroidIdGenerator.GetNewId());
			
		} else {
			centerButtons = true;
		}
		
		// In expanded mode a vertical LinearLayout gives the scroll view its content height and
		// places the footer right after it. Any exception here is only logged and leaves rootView
		// null, so getView then returns null.
		if(expanded)
		{
			try{
				LinearLayout layout = new LinearLayout(this.activity);
				layout.setOrientation(LinearLayout.VERTICAL);
				
				this.footerLayout.setLayoutParams(new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

				if (buttonOk != null) {
					// The width is the 130 dp constant converted to pixels; when both buttons
					// exist, OK takes the right edge and Cancel the left.
					RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
							dpConvertor.getPixels(ViewsConstants.Regulation.BUTTON_OK_WIDTH),
							ViewGroup.LayoutParams.WRAP_CONTENT);

					if (centerButtons) {
						buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					} else {
						buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					}

					footerLayout.addView(buttonOk, buttonLayoutParams);
				}

				if (buttonCancel != null) {
					RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
							dpConvertor.getPixels(ViewsConstants.Regulation.BUTTON_CANCEL_WIDTH),
									ViewGroup.LayoutParams.WRAP_CONTENT);

					if (centerButtons) {
						cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					} else {
						cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					}

					footerLayout.addView(buttonCancel, cancelButtonLayoutParams);
				}

				// A 10 dp top padding separates the buttons from the content above.
				footerLayout.setPadding(0, dpConvertor.getPixels(ViewsConstants.Regulation.FOOTER_TOP_PADDING), 0, 0);
				
				LinearLayout.LayoutParams scrollViewParams = new LinearLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				
				// The web view becomes the ScrollView's single child; ScrollView accepts only one.
				scrollView.addView(webView);
				layout.addView(scrollView, scrollViewParams);
				layout.addView(footerLayout);			
				this.rootView = layout;
			}
			catch(Exception e)
			{
				Log.e("MessageView", "error on arrangeViews() : " + e.getMessage());
			}			
		}
		else
		{
			// In non-expanded mode the footer is added first and pinned to the bottom, then the
			// scroll view is stretched from the top edge down to the footer.
			RelativeLayout layout = new RelativeLayout(this.activity);
			layout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
			{//define footer area
				RelativeLayout.LayoutParams footerParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
				footerParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
						
				if (buttonOk != null) {
					RelativeLayout.LayoutParams buttonLayoutParams = new RelativeLayout.LayoutParams(
							dpConvertor.getPixels(ViewsConstants.Regulation.BUTTON_OK_WIDTH),
							ViewGroup.LayoutParams.WRAP_CONTENT);

					if (centerButtons) {
						buttonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					} else {
						buttonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
					}

					footerLayout.addView(buttonOk, buttonLayoutParams);
				}

				if (buttonCancel != null) {
					RelativeLayout.LayoutParams cancelButtonLayoutParams = new RelativeLayout.LayoutParams(
							dpConvertor.getPixels(ViewsConstants.Regulation.BUTTON_CANCEL_WIDTH),
									ViewGroup.LayoutParams.WRAP_CONTENT);

					if (centerButtons) {
						cancelButtonLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
					} else {
						cancelButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
					}

					footerLayout.addView(buttonCancel, cancelButtonLayoutParams);
				}

				footerLayout.setPadding(0, dpConvertor.getPixels(ViewsConstants.Regulation.FOOTER_TOP_PADDING), 0, 0);

				layout.addView(footerLayout, footerParams);
			}
			
			//define the scrollview
			{
				
				RelativeLayout.LayoutParams scrollViewParams = new RelativeLayout.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
				scrollViewParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
				// Uses the id set on footerLayout in the constructor, so the scroll view ends
				// where the footer begins.
				scrollViewParams.addRule(RelativeLayout.ABOVE, footerLayout.getId());
				scrollView.addView(webView);
				layout.addView(scrollView, scrollViewParams);
			}					
			
			this.rootView = layout;
		}
	}
	
	/**
	 * Colors only the scroll area; the footer is colored separately through setFooterColor.
	 */
	public void setBackgroundColor(int c){
		this.scrollView.setBackgroundColor(c);
	}

	/**
	 * gets the root view of this class.
	 */
	public ViewGroup getView() {
		return this.rootView;
	}
	
	/**
	 * With a null cancel text there is no button and the listener is dropped; setOkOnClickListener
	 * behaves the same for OK.
	 */
	public void setCancelOnClickListener(View.OnClickListener listener){
		if(this.buttonCancel != null)
			buttonCancel.setOnClickListener(listener);
	}
	
	public void setOkOnClickListener(View.OnClickListener listener){
		if(this.buttonOk != null)
			this.buttonOk.setOnClickListener(listener);
	}

	/**
	 * Returns null when the constructor got a null cancel text; getButtonOk does the same for OK.
	 */
	public Button getButtonCancel() {
		return buttonCancel;
	}

	public Button getButtonOk() {
		return buttonOk;
	}
	
	public void setFooterColor(int color){
		this.footerLayout.setBackgroundColor(color);
	}

}
