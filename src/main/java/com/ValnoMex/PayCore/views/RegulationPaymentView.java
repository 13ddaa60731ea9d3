/*
 * Builds a vertical payment confirmation panel with a bold title, an optional message, an optional
 * terms-and-conditions row with an acceptance check box, and a row of buy and cancel buttons. The
 * constructor only prepares the item list. init then creates the root layout, has each add method
 * append its view to itemViews in display order, and finally attachItems copies them into the
 * root. hasTerms, set by addTermsLink, decides whether the check box and terms row exist and
 * whether the buy button starts disabled, so those steps must run after it. Ticking the box
 * enables the buy button and unticking disables it; enableCheckBox can remove the box and enable
 * buying outright.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ValnoMex.PayCore.android.utils.AppLog;
import com.ValnoMex.PayCore.utils.SDKFonts;
import com.ValnoMex.PayCore.utils.WebRequestParser;

import java.util.ArrayList;

public class RegulationPaymentView extends ViewHandler{

	/**
	 * Null until init calls createRootLayout, so getView returns null before init.
	 */
	protected LinearLayout rootLayout;
	
	protected CustomTextView titleView;
		
	protected TextView termsText;
	
	/**
	 * Optional message text view.
	 */
	protected TextView messageView;
	
	protected Button buttonCancel;
	
	protected Button buttonBuy;
	
	protected CheckBox termsCheckBox;
	
	protected LinearLayout termsLayout;
	
	protected LinearLayout buttonsLayout;
		
	/**
	 * True only when both the terms text and the terms URL are non-empty; read by addCheckBox,
	 * addTermsRow, addButtonRow and enableCheckBox.
	 */
	protected boolean hasTerms;
	
	/**
	 * The views tha we want to ad to the root layout.
	 */
	protected ArrayList<View> itemViews;
	
	/**
	 * Default constructor.
	 * @param _activity
	 */
	public RegulationPaymentView(Activity _activity) {
		super(_activity);
        // The list order is the on-screen order from top to bottom.
        itemViews = new ArrayList<View>();		
	}
	
	/**
	 * The initializer of the regulation view.
	 * @param _title
	 * @param _termsAndConditions
	 * @param _termsUrl
	 * @param _message
	 * @param _buyButtonText
	 * @param _buttonTag
	 * @param _OnBuyClickListener
	 * @param _cancelButtonText
	 * @param _onCancelClickListener
	 */
	public void init(String _title, String _termsAndConditions, String _termsUrl,String _message,String _buyButtonText, int _buttonTag, View.OnClickListener _OnBuyClickListener,
			String _cancelButtonText, View.OnClickListener _onCancelClickListener )
	{
		//create the root layout
		this.createRootLayout();		
		
		// The order of these calls matters. addTermsLink sets hasTerms and builds termsText,
		// addCheckBox builds termsCheckBox, and addTermsRow needs both before it puts them into
		// one row. addButtonRow reads hasTerms to choose the buy button's starting state.
		this.addTitle(_title);
		this.addMessage(_message);
		this.addTermsLink(_termsAndConditions, _termsUrl);
		this.addCheckBox();
		this.addTermsRow();		
		this.addButtonRow(_buyButtonText, _OnBuyClickListener, _cancelButtonText, _onCancelClickListener,_buttonTag);
		
		//attach all the views to the root layout
		this.attachItems();
	}
	
	protected final void createRootLayout(){
		rootLayout = new LinearLayout(super.activity);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);			
		// The left margin is GLOBAL_PADDING*2, that is 10*2 = 20 dp, converted to pixels.
		params.setMargins(dpConvertor.getPixels(ViewsConstants.Regulation.GLOBAL_PADDING*2), 0, 0, 0);
	
		rootLayout.setLayoutParams(params);
	}
	
	/**
	 * Attach all the views to the root layout.
	 */
	protected final void attachItems(){
		// Views are added in the order the add methods appended them, so the title comes first and
		// the button row last.
		for(View v : this.itemViews){
			rootLayout.addView(v);
		}
	}
	
	/**
	 * get the root view.
	 */
	public ViewGroup getView() {
		return this.rootLayout;
	}

	protected final void addButtonRow(String _buyButtonText, View.OnClickListener _OnBuyClickListener,
			String _cancelButtonText, View.OnClickListener _onCancelClickListener,int buyButtonTag)
	{
		buttonBuy = new Button(super.activity);
		
		SDKFonts sdkFonts = SDKFonts.getInstance(super.activity);
		
		buttonBuy.setTypeface(sdkFonts.getDeviceFont());
		buttonBuy.setTextSize(sdkFonts.getDeviceFontSize());
		
				
		buttonBuy.setText(_buyButtonText);
		//the buy button stays disabled until the terms are accepted
		if(!this.hasTerms)this.buttonBuy.setEnabled(true);
		else{
			// With terms, the button stays off until the check box listener in addCheckBox turns
			// it on.
			this.buttonBuy.setEnabled(false);
		}
		buttonBuy.setOnClickListener(_OnBuyClickListener);
		// The int is boxed to an Integer and can be read back through getTag() in the buy
		// listener.
		buttonBuy.setTag(buyButtonTag);
		
		
		buttonCancel = new Button(super.activity);
		buttonCancel.setTypeface(sdkFonts.getDeviceFont());
		buttonCancel.setTextSize(sdkFonts.getDeviceFontSize());
		
		buttonCancel.setText(_cancelButtonText);
		buttonCancel.setOnClickListener(_onCancelClickListener);
		
		//initialize the buttonsLayout
		buttonsLayout = new LinearLayout(super.activity);
		buttonsLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		
		buttonsLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//add padding to the buy button
		params.setMargins(0, 0, dpConvertor.getPixels(ViewsConstants.Regulation.GLOBAL_PADDING*2), 0);
		
		// A 20 dp (10*2) right margin on the buy button is the only gap between the two buttons.
		buttonsLayout.addView(buttonBuy, params);
		
		// Gravity centers the pair of buttons within the full-width row.
		this.buttonsLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		buttonsLayout.addView(buttonCancel);
		
		this.itemViews.add(buttonsLayout);
	}
	
	protected final void addTitle(String _title)
	{
		titleView = new CustomTextView(super.activity);
		
		SDKFonts sdkFonts = SDKFonts.getInstance(super.activity);
		
		// The title uses the device font in bold, with the same size and color as the other texts.
		titleView.setTypeface(Typeface.create(sdkFonts.getDeviceFont(), Typeface.BOLD));
		titleView.setTextSize(sdkFonts.getDeviceFontSize());
		titleView.setTextColor(sdkFonts.getDeviceFontColor());
		titleView.setText(_title);				
		this.itemViews.add(titleView);
	}
	
	protected final void addTermsRow(){				
		// Without terms no row is added and termsLayout stays null.
		if(this.hasTerms){
			termsLayout = new LinearLayout(super.activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The row gets margins of 5 dp above and 10 dp below.
			params.setMargins(0, dpConvertor.getPixels(ViewsConstants.Regulation.TERMS_AND_COND_UP_MARGIN), 
					0, dpConvertor.getPixels(ViewsConstants.Regulation.TERMS_AND_COND_BOTTOM_MARGIN));
			termsLayout.setLayoutParams(params);
			termsLayout.setOrientation(LinearLayout.HORIZONTAL);
			
			//add the terms check box
			termsLayout.addView(termsCheckBox);
			
			//add the terms text
			termsLayout.addView(termsText);
			
			this.itemViews.add(termsLayout);
		}
	}
	
	/**
	 * Add terms check box to the view.
	 */
	protected final void addCheckBox(){
		if(this.hasTerms){
			termsCheckBox = new CheckBox(super.activity);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			termsCheckBox.setLayoutParams(params);
			//add event
			termsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() 
			{
				@Override
				public final void onCheckedChanged(CompoundButton buttonView,boolean isChecked) 
				{						
					// buttonBuy is read when the box changes, not when the listener is built, so
					// it toggles the button that addButtonRow creates later.
					if(isChecked)
						buttonBuy.setEnabled(true);
					else
						buttonBuy.setEnabled(false);
				}				
			});
		}		
	}
	
	/**
	 * Adds the terms link view to the layout.
	 * @param _termsText
	 * @param _termsUrl
	 */
	protected final void addTermsLink(String _termsText,final String _termsUrl){
		// TextUtils.isEmpty treats null and "" alike, so, for example, a terms text with a null
		// URL gives no terms row.
		this.hasTerms = (!TextUtils.isEmpty(_termsText) && !TextUtils.isEmpty(_termsUrl));
		
		if(this.hasTerms)
		{
			termsText = new TextView(super.activity);						
			
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			termsText.setLayoutParams(params);
			
			//set typeFace to the font
			SDKFonts sdkFonts = SDKFonts.getInstance(super.activity);
			termsText.setTypeface(sdkFonts.getDeviceFont());
			termsText.setTextSize(sdkFonts.getDeviceFontSize());
			termsText.setTextColor(sdkFonts.getDeviceFontColor());
			
			termsText.setPadding(dpConvertor.getPixels(ViewsConstants.Regulation.GLOBAL_PADDING), 0, 0, 0);

			// The text is rendered as a link; opening it is done by the click listener below.
			termsText.setText(Html.fromHtml("<a href=" + "\"" + _termsUrl + "\">" + _termsText + "</a>"));
			
			//adds a on click listener that will send the user to the terms and conditions page.
			termsText.setOnClickListener(new View.OnClickListener(){
				@Override
				public final void onClick(View v) {
					// A URL rejected by WebRequestParser.isValidUrl is logged and the click
					// ignored; otherwise an ACTION_VIEW intent is passed to startActivity to open
					// it.
					if(!WebRequestParser.isValidUrl(_termsUrl)){
						Log.e("RegulationPaymentView", "Invalid URL string got from the server: " + _termsUrl);
						return;
					}
					Intent intent = new Intent();
					
					intent.setAction(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(_termsUrl));
					
					activity.startActivity(intent);			
				}			
			});			
		}

	}
	
	/**
	 * Add a message view to the root layout.
	 * @param _message The message to be added.
	 */
	protected final void addMessage(String _message){		
		// Only null skips the message; an empty string still adds an empty TextView.
		if(_message != null)
		{
			this.messageView = new TextView(super.activity);
			
			// FILL_PARENT in both directions stretches the message across the root layout.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			
			messageView.setLayoutParams(params);
			
			//set typeFace to the font
			SDKFonts sdkFonts = SDKFonts.getInstance(super.activity);
			messageView.setTypeface(sdkFonts.getDeviceFont());
			messageView.setTextSize(sdkFonts.getDeviceFontSize());			
			messageView.setTextColor(sdkFonts.getDeviceFontColor());
			
			messageView.setText(_message);
			
			this.itemViews.add(messageView);
		}		
	}
	
	public void enableCheckBox(boolean enable){
		AppLog.log(AppLog.LogType.INFO, "TermsCB : " + enable);
		
		// Only the disabling case with terms does anything; passing true just logs. It must follow
		// init, which builds termsLayout, termsCheckBox, buttonBuy and termsText. Removing the box
		// also enables buying and drops the text's 10 dp left padding.
		if(!enable && this.hasTerms){
			termsLayout.removeView(termsCheckBox);
			buttonBuy.setEnabled(true);
			termsText.setPadding(0,0,0,0);
		}		
	}
	
}
