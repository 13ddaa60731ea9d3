/*
 * Process-wide holder for the text font, size and color. It is created on the first getInstance
 * call and bound to that call's Activity, whose assets supply the font files. Setters store values
 * that the getters return later.
 */
package com.ValnoMex.PayCore.utils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;

public class SDKFonts {
	
	private static SDKFonts instance = null;
	private Activity activity = null;
	
	private Typeface typeface = null;
	private String 	deviceFontName = null;
	private int 	deviceFontSize;	
	private int 	deviceFontColor;
	
	/**
	 * Once the instance exists, later Activity arguments are ignored.
	 */
	public static SDKFonts getInstance(Activity _mActivity) {
		if(instance == null)
			instance = new SDKFonts(_mActivity);
		return instance;
	}
	
	private SDKFonts(Activity _mActivity) {
		this.activity = _mActivity;
	}

	public void setDeviceFont(String _deviceFont) {
		try {
			// Loads assets/<name>.ttf and falls back to sans serif if that fails. The name is
			// stored either way.
			this.typeface = Typeface.createFromAsset(this.activity.getAssets(), _deviceFont+".ttf");
		} catch (Exception e) {
			Log.e("LogiaPay SDK","SDKFonts.setDeviceFont"+e.getMessage());
			this.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
		}
		this.deviceFontName = _deviceFont;
	}
	
	public void setDeviceFontSize(int _deviceFontSize) {
		this.deviceFontSize = _deviceFontSize;
	}
	
	public void setDeviceFontColor(String _deviceFontColor) {
		// A null color is logged and keeps the previous color, which is 0 if never set. A string
		// Color.parseColor cannot read throws IllegalArgumentException to the caller.
		if(_deviceFontColor == null)
		{
			Log.e("LogiaPay SDK","SDKFonts.setDeviceFontColor not font color");
		} else
			this.deviceFontColor = Color.parseColor(_deviceFontColor);
	}

	public Typeface getDeviceFont() {
		// Serif is returned until setDeviceFont has run, unlike the sans-serif fallback used when
		// a load fails.
		if(typeface != null)
			return typeface;
		else
			return Typeface.create(Typeface.SERIF, Typeface.NORMAL);
	}

	public int getDeviceFontSize() {
		return this.deviceFontSize;
	}

	public int getDeviceFontColor() {
		return this.deviceFontColor;
	}

	
};
