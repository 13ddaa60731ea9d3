/*
 * A TextView that starts out bold and black; callers can still change typeface, size or color
 * afterwards.
 */
package com.ValnoMex.PayCore.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.TextView;

public class CustomTextView extends TextView {

	public CustomTextView(Context context) {
		super(context);
		
		//change to bold
		setTypeface(null, Typeface.BOLD);
		
		setTextColor(Color.BLACK);
	}

}
