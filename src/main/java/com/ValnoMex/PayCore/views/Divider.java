/*
 * Static factories for full-width horizontal divider images loaded through FileHandler. The second
 * factory loads or_divider.png instead of divider.png and is otherwise identical. Both return an
 * ImageView carrying LinearLayout params, so the result is meant for a LinearLayout parent.
 */
package com.ValnoMex.PayCore.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ValnoMex.PayCore.utils.FileHandler;

public class Divider {

	public static View getHorizontalDividerView(Activity activity, int marginTop, int marginBottom) {
		        
        ImageView divider = new ImageView(activity);
        LinearLayout.LayoutParams divider_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Only the vertical margins are set; left and right stay zero. Callers such as
        // CaptchaMainView pass the same value for top and bottom.
        divider_lp.setMargins(0, marginTop, 0, marginBottom);
        divider.setLayoutParams(divider_lp);
        Bitmap bitmap = FileHandler.getImage("divider.png", activity);        
        divider.setImageBitmap(bitmap);
        
        return divider;
	}
	
	public static View getORHorizontalDividerView(Activity activity, int marginTop, int marginBottom) {
        
        ImageView divider = new ImageView(activity);
        LinearLayout.LayoutParams divider_lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        divider_lp.setMargins(0, marginTop, 0, marginBottom);
        divider.setLayoutParams(divider_lp);
        Bitmap bitmap = FileHandler.getImage("or_divider.png", activity);        
        divider.setImageBitmap(bitmap);
        
        return divider;
	}
}
