/*
 * A Dialog that can show an icon at the left of its title, given either as a Drawable or a
 * resource ID. The setters store the icon and request the left-icon window feature; Android
 * requires that request before content is set, so call them before the dialog is created. show
 * applies the icon after super.show and prefers the Drawable when both are set; a resource ID of 0
 * means none.
 */
package com.ValnoMex.PayCore.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Window;

public class InAppDialog extends Dialog {
	private Drawable titleIcon;
	private int titleIconRes;
	
	public InAppDialog(Context context) {
		super(context);
	}
	
	public InAppDialog(Context context, Drawable titleLeftIcon) {
		super(context);
		setTitleLeftIcon(titleLeftIcon);
	}
	
	public InAppDialog(Context context, int titleLeftIconRes) {
		super(context);
		setTitleLeftIconRes(titleLeftIconRes);
	}
	
	public void setTitleLeftIcon(Drawable titleLeftIcon) {
		titleIcon = titleLeftIcon;
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
	}
	
	public void setTitleLeftIconRes(int titleLeftIconRes) {
		titleIconRes = titleLeftIconRes;
		requestWindowFeature(Window.FEATURE_LEFT_ICON);
	}
	
	@Override
	public void show() {
		super.show();
		if(titleIcon != null)
			setFeatureDrawable(Window.FEATURE_LEFT_ICON, titleIcon);
		else if(titleIconRes != 0)
			setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, titleIconRes);
	}
}
