/*
 * Holds the UI constants in one place, grouped by screen: image file names, button texts and
 * labels, and sizes, margins and colors. The sizes used by the views shown go through
 * dpConvertor.getPixels before use. For example, Regulation.BUTTON_OK_WIDTH of 130 becomes the OK
 * button's pixel width in MessageView. Most fields are static final compile-time constants. A few
 * fields in MainWindow, FreePaidItem and FreePaid are plain static ints, so code can change them
 * at run time and every later reader sees the new value.
 */
package com.ValnoMex.PayCore.views;

import android.graphics.Color;

/**
 * This class will use us so we can change the params from a central place.
 */
public class ViewsConstants {
	
	/**
	 * The images to use from the iner file system.
	 */
	public static class Images{
		/**
		 * These are file names, not resource ids; PrefixedView loads LIST_PAYEMNT_ROW_ICON through
		 * FileHandler.getImage.
		 */
		public static final String FREE_PAID_SMS_ICON = "ad_sms_icon.png";	
		
		public static final String FREE_PAID_CPA_ICON = "download_icon.png";
		public static final String FREE_PAID_CPL_ICON = "sign_up_icon.png";
		
		public static final String FREE_PAID_HELP_ICON = "question_mark.png";
		
		public static final String PAYPAYL_ICON = "pay_pal_button.png";
		
		public static final String MOBILE_BILL_ICON = "mobile_bill_button.png";
		
		public static final String CAPTCHA_REFRESH = "refresh_button.png";
		
		public static final String CANCEL_BUTTON = "cancel_button.png";
		
		public static final String DIALOG_TITLE_ICON = "ic_dialog_menu_generic.png";
		
		public static final String TITLE_ICON = "arrow.png";
		
		public static final String DIVIDER_IMAGE = "divider.png";
		
		public static final String OR_DIVIDER_IMAGE = "or_divider.png";
		
		/**
		 * An alias of TITLE_ICON, so changing that file name changes both.
		 */
		public static final String LIST_PAYEMNT_ROW_ICON = TITLE_ICON;
	}
	
	/**
	 * This is an inner, non-static class, but its static final fields are compile-time constants
	 * and are read as Regulation.X without an instance.
	 */
	public class Regulation{
		
		public static final String BUTTON_OK_TEXT = "OK";
		
		public static final String BUTTON_CANCEL_TEXT = "Cancel";
		
		public static final int TERMS_AND_COND_UP_MARGIN = 5;
		
		public static final int TERMS_AND_COND_BOTTOM_MARGIN = 10;
		
		public static final int FOOTER_TOP_PADDING = 10;
		
		/**
		 * RegulationPaymentView uses it doubled, 10*2 = 20 dp, for the root's left margin and the
		 * gap after the buy button, and once as a 10 dp padding before the terms text.
		 */
		public static final int GLOBAL_PADDING = 10;
		
		/**
		 * MessageView uses the OK and Cancel widths; both are 130 dp, so a centered lone button
		 * keeps the same width as a side-aligned one.
		 */
		public static final int BUTTON_OK_WIDTH = 130;
		
		public static final int BUTTON_CANCEL_WIDTH = 130;
	}
	
	public class Divider
	{
		public static final int DIVIDER_MARGIN = 10;
		
		public static final int TITLE_DIVIDER_PADDING = 10;
	}
	
	public static class MainWindow
	{
		/**
		 * Color values are android.graphics.Color ints, not dp sizes.
		 */
		public static final int DEFAULT_FOOTER_COLOR = Color.DKGRAY;
		
		public static final int CANCEL_BUTTON_LEFT_MARGIN = 20;
		public static final int CANCEL_BUTTON_RIGHT_MARGIN = 20;
		public static final int CANCEL_BUTTON_TOP_PADDING = 8;
		public static final int CANCEL_BUTTON_BOTTOM_PADDING = 8;
		public static final int CANCEL_BUTTON_WIDTH = 300;			
	
		public static final int CANCEL_BUTTON_SIDES_MARGIN = 70;
		
		/**
		 * Plain static and not final, so any assignment changes the default for every later
		 * reader.
		 */
		public static int BACKGROUND_DEFAULT_COLOR = Color.WHITE;
		
		public static int PAYMENT_METHOD_TITLE_TEXT_SIZE = 15;
		
		/*
		 * How much we need to leave empty in the
		 * left side of the first view in the main window.
		 */
		public static int FIRST_VIEW_LEFT_PADDING = 30;
		
	}
	
	public static class FreePaidItem
	{
		/**
		 * These widths are also non-final and can be reassigned at run time.
		 */
		public static int LONG_TEXT_WIDTH = 130;
						
		public static int MEDIUM_TEXT_WIDTH = 100;
		
		public static int SHORT_TEXT_WIDTH = 80;
	}
	
	public static class FreePaid
	{
		public static final String LABEL_SMS = "3 ads by SMS";
		
		public static final String LABEL_CPL = "Sign Up";
		
		public static final String LABEL_APPS = "Install an Application";
		
		public static int BUTTON_LEFT_MARGIN = 8;
		
		public static int ITEM_TEXT_SIZE = 13;
		
		public static int HELP_ICON_LEFT_MARGIN = 11; 	
	}

	
	public class Captcha
	{
		public static final int CAPTCHA_LEFT_MARGIN = 90;
		public static final int REFRESH_LEFT_MARGIN = 10;
		public static final int TITLE_BOTTOM_PADDING = 15;
		public static final int GLOBAL_MARGIN = 15;
		public static final String PROGRESS_DIALOG_TITLE = "Refreshing...";
	}
	
	public class FirstPayment{
		public static final int TEXT_NEAR_CHECKBOX_TEXT_SIZE = 13;
		/**
		 * Tied to Regulation.GLOBAL_PADDING, so changing that also changes this value of 10;
		 * FirstPayment.GLOBAL_PADDING below is a separate 10.
		 */
		public static final int TEXT_NEAR_CHECKBOX_LEFT_PADDING = Regulation.GLOBAL_PADDING;
		
		public static final int FREE_PAID_PART_BOTTOM_MARGIN = 15;
		public static final int MO_PART_BOTTOM_MARGIN = 15;
		public static final int MESSAGE_TEXT_SIZE = 15;
		public static final int GLOBAL_PADDING = 10;
		public static final int LAYOUT_LEFT_MARGIN = 20;
		public static final int MO_BUTTONS_SPACE = 20;
		public static final int CANCEL_BUTTON_TOP_PADDING = 30;
		public static final int PAYMENT_BUTTONS_TOP_BOTTOM_MARGIN = 4;
		public static final int BUY_CANCEL_BUTTON_WIDTH = 100;
		public static final String CHECK_BOX_NOT_CHECKED_MESSAGE = "Accept terms and conditions";
		public static final String CHECK_BOX_NOT_CHECKED_CONFIRM_BUTTON_TEXT = "Ok";
		public static final String FREE_PAID_TITLE = "Get it for Free";
		public static final String BILLING_BUTTONS_TITLE = "Discover additional payments options"; 
		public static final String PAYMENT_DIALOG_TEXT = "Processing your payment...";
		public static final String INITIALIZING_DIALOG_TEXT = "Initializing...";
		public static final String PROGRESS_DIALOG_TITLE = "Please wait...";
	}
	
	public class FPApp
	{
		public static final int NUM_OF_COLS = 3;
		public static final int HORIZONTAL_SPACING = 15;
		public static final int VERTICAL_SPACING = 10;
		public static final int GLOBAL_PADDING = 8;
		public static final int APP_NAME_HEIGHT = 30;
		public static final int APP_NAME_TEXT_SIZE = 12;
		public static final int PRICE_TEXT_SIZE = 13;
		
		public static final String APP_CURRENCY = "$";
		
		public static final String ERROR_MESSAGE = "Sorry no applicatons found";
	}
	
	public class ExpandleLinearView
	{		
		public static final int TITLE_BUTTOM_MARGIN = 20;
		
		/**
		 * PrefixedView converts this 140 dp to pixels for the fixed width of its prefix label, so
		 * the content views after the labels line up in one column.
		 */
		public static final int LIST_PAYMENT_PREFIX_TEXT_WIDTH = 140;
		
		public static final int TITLE_LEFT_MARGIN = 11;
		
		public static final int HORIZONTAL_LAYOUT_LEFT_MARGIN = 14;
		
		public static final int HORIZONTAL_LAYOUT_RIGHT_MARGIN = 10;
		
		public static final int HORIZONTAL_LAYOUT_BOTTOM_PADDING = 10;
		
		public static final int CHILD_VIEW_LEFT_MARGIN = 20;
		
		public static final int TITLE_ICON_TOP_MARGIN = 5;
		
		public static final int CHILD_VIEW_RIGHT_MARGIN = 25;
		
		//left padding for prefixed text and for text box
		public static final int PAYMENT_BUTTON_LEFT_PADDING = 5;
		
		//The prefix text color
		public static final int PAYMENT_BUTTON_PREFIX_TEXT_COLOR = Color.BLACK;

	}
}
