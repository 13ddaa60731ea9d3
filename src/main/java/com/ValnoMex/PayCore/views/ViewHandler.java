package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.view.View;

import com.ValnoMex.PayCore.utils.DPConvertor;
import com.ValnoMex.PayCore.utils.WebRequestParser;

/**
 * Base for the view builders; it holds the Activity and a shared dp converter.
 */
public abstract class ViewHandler {
	
	/**
	 * Static and reassigned by every constructor, so all handlers share the converter from the
	 * most recently created instance.
	 */
	protected static DPConvertor dpConvertor;
	
	/**
	 * The android context to work with.
	 */
	protected Activity activity;

	
	/**
	 * Default constructor.
	 */
	public ViewHandler(Activity _activity) {
		super();
		this.activity = _activity;
		dpConvertor = DPConvertor.getInstance(this.activity);
	}

	/**
	 * Create a progressedWebView according to the url...
	 * @param _content The content of the wanted view (url or regular html code);
	 * @param _wantScrolling Not used.
	 * @param _activity
	 * @return The created web view.
	 */
	public static ProgressedWebView getMessageConentView(String _content, boolean _wantScrolling, Activity _activity){
		// A valid URL is loaded over the network; any other string is rendered directly as HTML
		// content.
		final boolean isUrl = WebRequestParser.isValidUrl(_content);

		ProgressedWebView contentView = new ProgressedWebView(_activity);
		contentView.getSettings().setJavaScriptEnabled(true);				
		if(isUrl){
			contentView.loadUrl(_content);
		}
		else{
			// The content is HTML encoded in UTF-8, taken as it is, so '#' and '%' stay text.
			contentView.loadDataWithBaseURL(null, _content, "text/html", "utf-8", null);
		}
		
		return contentView;
	}

	/**
	 * The root view this handler built.
	 */
	public abstract View getView();
}
