/*
 * Click listener that shows or hides a help dialog built from a message string. With a non-null
 * message, the constructor builds a web content view and wraps it in a MessageView. The view's ok
 * and cancel buttons route their clicks back to this handler, and the view is placed in an
 * InAppDialog while both button ids are recorded. onClick then dismisses the dialog for either of
 * those ids and shows it for any other view.
 */
package com.ValnoMex.PayCore.payment.handlers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.ValnoMex.PayCore.views.InAppDialog;
import com.ValnoMex.PayCore.views.MessageView;
import com.ValnoMex.PayCore.views.ProgressedWebView;
import com.ValnoMex.PayCore.views.ViewHandler;

public class FreePaidHelpHandler extends OnClickHandler{

	private String helpMessage;
	private MessageView messageView;
	private InAppDialog dialog;
	private final int cancelButtonId;
	private final int okButtonId;	
	
	public FreePaidHelpHandler(Activity activity,
			String 	helpMessage,
			String  helpOkText,
			String  helpCancelText,
			String title,
			Drawable titleIcon,
			int backgroundColor,
			boolean expand){
		
		super(activity);
		if (helpMessage!=null){		
			this.helpMessage = helpMessage;
			ProgressedWebView messageConentView = ViewHandler.getMessageConentView(helpMessage, true, activity);
		
			this.messageView = new MessageView(activity,messageConentView, helpCancelText, helpOkText, expand);
			
			messageView.setCancelOnClickListener(this);
			messageView.setOkOnClickListener(this);
			messageView.setBackgroundColor(backgroundColor);
			// The ids are final, so both branches must assign them; with a null message they are
			// set to 0, and onClick ignores every click anyway.
			cancelButtonId = getButtonId(messageView.getButtonCancel());
			okButtonId = getButtonId(messageView.getButtonOk());
			
			//create a new dialog for help contents
			this.dialog = new InAppDialog(activity);
			if(title==null){
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);		
			}
			else{
				dialog.setTitle(title);
				dialog.setTitleLeftIcon(titleIcon);
			}			
			dialog.setContentView(messageView.getView());		
		}
		else{
			
			okButtonId = 0;
			cancelButtonId = 0;
			
		}		
	}
	
	private static int getButtonId(Button button) {
		// This value is returned unchanged if getId throws, as it would for a null button.
		int toReturn = -1158849345;
		try{
			toReturn = button.getId();
			
		}
		catch(Exception e){
			
		}
		
		return toReturn;
	}

	
	@Override
	public void onClick(View v){
		if ( helpMessage != null ){

			//	if id is cancel (X) -  hide the help-message
			if ( v.getId() == cancelButtonId ||
				 v.getId() == okButtonId ){

				dialog.dismiss();
			}
			//	otherwise - show the help-message
			else{
				dialog.show();
			}
		}
	}	

	public MessageView getConentView(){
		return this.messageView;
	}
}
