/*
 * Holds the app's screen configuration parsed from one JSON object: header, navigation layout,
 * text direction, background image, theme colors, pages, share intent and EULA link. The
 * constructor reads keys in a fixed order inside one catch-all, so the first missing or mistyped
 * key stops parsing. That field and every later one keep their defaults (null, 0 or false).
 * PageData and AppColors are built from nested objects, and AppColors turns per-element AppColor
 * entries into drawables and state lists for tabs, lists and grids. The getters return stored
 * values unchanged; the ad type comes only from setAdsType.
 */
package www.conduit.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//***********************************
//  App Data object
//***********************************
public class AppData {

  private static final String KEY_APP_MODE             = "app_mode";
  private static final String KEY_ACTIVITY_TEXT        = "activityText";
  private static final String KEY_HEADER               = "header";

  private static final String KEY_HEADER_TYPE          = "type";
  private static final String KEY_HEADER_CONTENT       = "content";
  private static final String KEY_HEADER_TEXT          = "text";
  private static final String KEY_HEADER_IMAGE         = "imageUrl";

  private static final String KEY_LAYOUT_TYPE          = "layoutType";
  private static final String KEY_IS_RTL               = "isRtl";

  private static final String KEY_BACKGROUND_IMAGE_URL = "background_image_url";
  private static final String KEY_COLORS               = "colors";
  private static final String KEY_PAGES                = "pages";

  private static final String KEY_APP_SHARE            = "appShare";
  private static final String KEY_EULA_URL             = "eulaUrl";

  /**
   * isRevu() compares m_appMode with this value.
   */
  private static final int EXPIRIENCE_MODE = 1;

  /**
   * Values of header.type; each one selects which header keys the constructor reads.
   */
  public static final int HEADER_TYPE_TEXT = 0;
  public static final int HEADER_TYPE_IMAGE = 1;
  public static final int HEADER_TYPE_TEXT_IMAGE = 2;

  /**
   * Values of layoutType kept in m_navigationType; getPageCheckRevu() tests for the first two.
   */
  public static final int NAV_TAB = 0;
  public static final int NAV_TOP_TAB = 1;
  public static final int NAV_LIST = 2;
  public static final int NAV_GRID = 3;

  // properties
  private int              m_appMode;
  private String           m_activityText;

  private int              m_headerType;
  private String           m_headerLabel;
  private String           m_headerIconUrl;

  private int              m_navigationType;
  private boolean          m_isRtl;
  private String           m_bgImgUrl;
  private AppColors        m_appColors;
  private PageData[]       m_pages;
  /**
   * Never read from JSON; it is 0 until setAdsType is called.
   */
  private int              m_adsType;
  private Intent           m_shareIntent;
  private String           m_eulaUrl;

  /**
   * The order of reads below matters: anything read after a failing key is left unset.
   */
  public AppData (JSONObject appDataObj, Context context) {
    try {
      // app_mode and activityText are required. If either is missing, every field below stays at
      // its default.
      this.m_appMode = appDataObj.getInt(KEY_APP_MODE);
      this.m_activityText = appDataObj.getString(KEY_ACTIVITY_TEXT);

      JSONObject header = appDataObj.getJSONObject(KEY_HEADER);
      this.m_headerType = header.getInt(KEY_HEADER_TYPE);
      // Type 0 stores content as the label, 1 stores content as the icon URL, and 2 reads separate
      // text and imageUrl keys. Any other value leaves both label and icon URL null.
      switch(m_headerType){
        case HEADER_TYPE_TEXT:
          this.m_headerLabel = header.getString(KEY_HEADER_CONTENT);
          break;
        case HEADER_TYPE_IMAGE:
          this.m_headerIconUrl = header.getString(KEY_HEADER_CONTENT);
          break;
        case HEADER_TYPE_TEXT_IMAGE:
          this.m_headerLabel = header.getString(KEY_HEADER_TEXT);
          this.m_headerIconUrl = header.getString(KEY_HEADER_IMAGE);
          break;
      }


      this.m_navigationType = appDataObj.getInt(KEY_LAYOUT_TYPE);
      // Optional key: when it is absent or not a boolean, the layout is treated as left-to-right.
      this.m_isRtl = appDataObj.optBoolean(KEY_IS_RTL, false);

      this.m_bgImgUrl = appDataObj.getString(KEY_BACKGROUND_IMAGE_URL);
      // A missing or non-object colors entry throws here, leaving the colors, pages, share intent
      // and EULA URL unset.
      m_appColors = new AppColors(appDataObj.getJSONObject(KEY_COLORS));

      JSONArray pages = appDataObj.getJSONArray(KEY_PAGES);
      int pageLength = pages.length();
      m_pages = new PageData[pageLength];
      // Builds one PageData per array entry, in array order. PageData catches its own errors, so a
      // malformed page still fills its slot with partly-null data.
      for (int i = 0; i < pageLength; i++) {
        JSONObject pageData = pages.getJSONObject(i);
        m_pages[i] = new PageData(pageData);
      }

      // appShare is required. If it is missing, parsing stops before the EULA URL is read, which
      // then stays null rather than empty.
      m_shareIntent = Utils.parseShareData(context, appDataObj.getJSONObject(KEY_APP_SHARE), "Share via");
      // Caching out eula page url
      m_eulaUrl = appDataObj.optString(KEY_EULA_URL);
    }
    catch (Exception e) {
      Log.w("Conduit", e.toString());
    }
  }

  public AppColors getColors() {
    return m_appColors;
  }

  public int getAppMode()
  {
    return this.m_appMode;
  }

  /**
   * True only when app_mode is 1. If parsing failed before app_mode, m_appMode is 0 and this is
   * false.
   */
  public boolean isRevu()
  {
    return getAppMode() == EXPIRIENCE_MODE;
  }

  public PageData[] getPages()
  {
    return this.m_pages;
  }

  public String getBgImgUrl(){
    return this.m_bgImgUrl;
  }

  /**
   * True for tab and top-tab navigation (types 0 and 1), false for list, grid and any other value.
   */
  public boolean getPageCheckRevu()
  {
    return (getNavType() == NAV_TAB || getNavType() == NAV_TOP_TAB);
  }

  public int getHeaderType(){
    return this.m_headerType;
  }

  /**
   * Null unless the header type was 0 or 2.
   */
  public CharSequence getHeaderLabel() {
    return this.m_headerLabel;
  }

  /**
   * Null unless the header type was 1 or 2.
   */
  public String getHeaderIconUrl(){
    return this.m_headerIconUrl;
  }

  public int getNavType(){
    return this.m_navigationType;
  }

  public String getActivityText(){
    return this.m_activityText;
  }

  public boolean isRtl(){
   return m_isRtl;
  }

  public int getAdsType() {
    return m_adsType;
  }

  public void setAdsType(int m_adsType) {
    this.m_adsType = m_adsType;
  }

  public Intent getShareAppIntent() {
    return m_shareIntent;
  }

  public String getEulaUrl() {
    return this.m_eulaUrl;
  }

  /**
   * One page entry. Only pageId is read with getString; the other keys use optString, which
   * returns an empty string when a key is missing.
   */
  public static class PageData {
    private static final String KEY_PAGE_FOLDER_OR_URL     = "pageFolder";
    private static final String KEY_PAGE_ID                = "pageId";
    private static final String KEY_PAGE_LABEL             = "label";
    private static final String KEY_PAGE_ITEM              = "item";
    private static final String KEY_PAGE_ICON              = "icon";
    private static final String KEY_PAGE_BG_IMAGE          = "bgImage";

    private String    m_url;
    private String    m_id;
    private String    m_iconUrl;
    private String    m_label;
    private String    m_backGroundImage;

    public PageData(JSONObject pageDataObj) {
      try {
        this.m_url              = pageDataObj.optString(KEY_PAGE_FOLDER_OR_URL);
        // pageId is the one required key. If it is missing, the exception is swallowed below:
        // m_url is already set, but icon, label, background and item stay null.
        this.m_id               = pageDataObj.getString(KEY_PAGE_ID);
        this.m_iconUrl          = pageDataObj.optString(KEY_PAGE_ICON);
        this.m_label            = pageDataObj.optString(KEY_PAGE_LABEL);
        this.m_backGroundImage  = pageDataObj.optString(KEY_PAGE_BG_IMAGE);
        // A label whose text is "null", the text of JSONObject.NULL, is treated as no label and
        // becomes empty.
        if( m_label.equals( JSONObject.NULL.toString() ) ) {
          m_label = "";
        }
        // optJSONObject gives null when item is missing or is not an object.
        mItem = pageDataObj.optJSONObject(KEY_PAGE_ITEM);
      }
      catch (Exception e) {
      }
    }

    public String getUrl() {
      return this.m_url;
    }

    public String getId() {
      return this.m_id;
    }

    public JSONObject getItem() {
      return mItem;
    }

    public String getIconUrl(){
      return this.m_iconUrl;
    }

    public String getLabel(){
      return this.m_label;
    }

    public String getBgImage(){
      return this.m_backGroundImage;
    }

    /**
     * Declared last but assigned in the constructor like the other fields.
     */
    private JSONObject    mItem;

  }
  
  /**
   * Theme colors for each UI element, one AppColor per JSON key. All 23 keys are read with
   * getJSONObject, so each one is required.
   */
  public static class AppColors {
    private static final String KEY_NAVLIST_BACKGROUND               = "navlist_background";
    private static final String KEY_NAVLIST_LIST_ITEM_TEXT           = "navlist_item_text";
    private static final String KEY_NAVLIST_LIST_ITEM_TEXT_SELECTED  = "navlist_item_text_selected";
    private static final String KEY_NAVLIST_LIST_ITEM_BACKGROUND          = "navlist_item_background";
    private static final String KEY_NAVLIST_LIST_ITEM_BACKGROUND_SELECTED = "navlist_item_background_selected";

    private static final String KEY_ITEM_B_BACKGROUND                   = "item_b_background";
    private static final String KEY_ITEM_B_TITLE                        = "item_b_title";

    private static final String KEY_NAVGRID_BACKGROUND               = "navgrid_background";
    private static final String KEY_NAVGRID_BUTTON_TEXT              = "navgrid_button_text";
    private static final String KEY_NAVGRID_BUTTON_TEXT_SELECTED     = "navgrid_button_text_selected";
    private static final String KEY_NAVGRID_BUTTON_BACKGROUND       = "navgrid_button_background";
    private static final String KEY_NAVGRID_BUTTON_BACKGROUND_SELECTED= "navgrid_button_background_selected";

    private static final String KEY_APP_BACKGROUND                   = "app_background";

    private static final String KEY_INFOBAR_BACKGROUND               = "infobar_background";
    private static final String KEY_INFOBAR_TITLE                    = "infobar_title";

    private static final String KEY_AUDIO_PLAYER_BACKGROUND             = "audio_player_background";
    private static final String KEY_AUDIO_PLAYER_BACKGROUND_MINIMIZE    = "audio_player_background_minimize";
    private static final String KEY_AUDIO_PLAYER_TEXT                   = "audio_player_text";
    private static final String KEY_AUDIO_PLAYER_TITLE                  = "audio_player_title";

    private static final String KEY_NAV_BACKGROUND = "navbar_item_background";
    private static final String KEY_NAV_BACKGROUND_SELECTED = "navbar_item_background_selected";
    private static final String KEY_NAV_TITLE                  = "navbar_item_title";
    private static final String KEY_NAV_TITLE_SELECTED         = "navbar_item_title_selected";

    private AppColor mTabBackground;
    private AppColor mTabBackgroundSelected;
    private AppColor mTabTitle;
    private AppColor mTabTitleSelected;

    private AppColor mAdBackground;
    private AppColor mAdText;

    private AppColor mAudioPlayerBackgroundExpanded;
    private AppColor mAudioPlayerBackgroundCollapsed;
    private AppColor mAudioPlayerText;
    private AppColor mAudioPlayerTitle;

    private AppColor mAppBackground;

    private AppColor mHeaderBackground;
    private AppColor mHeaderText;
    
    private AppColor mListBackground;
    private AppColor mListItemBackground;
    private AppColor mListItemBackgroundSelected;
    private AppColor mListText;
    private AppColor mListTextSelected;

    private AppColor mGridBackground;
    private AppColor mGridButtonBackground;
    private AppColor mGridButtonBackgroundSelected;
    private AppColor mGridText;
    private AppColor mGridTextSelected;

    /**
     * In a state set, a negative attribute means that state must be absent. Unselected means not
     * selected, focused or pressed. Selected means selected but neither focused nor pressed.
     * Pressed means pressed while neither selected nor focused.
     */
    private int[] mUnselectedState = new int[]{-android.R.attr.state_selected,
            -android.R.attr.state_focused, -android.R.attr.state_pressed};
    private int[] mSelectedState = new int[]{android.R.attr.state_selected,
            -android.R.attr.state_focused, -android.R.attr.state_pressed};
    private int[] mPressedState = new int[]{-android.R.attr.state_selected,
            -android.R.attr.state_focused, android.R.attr.state_pressed};

    public AppColors(JSONObject colors) {
      try {
        // Keys are read in this order; a missing key leaves its field and all later ones null. The
        // JSON names differ from the field names: infobar_* fill the header fields, navbar_item_*
        // the tab fields, item_b_* the ad fields, and audio_player_background_minimize the
        // collapsed player background.
        mHeaderBackground               = new AppColor(colors.getJSONObject( KEY_INFOBAR_BACKGROUND ));
        mHeaderText                     = new AppColor(colors.getJSONObject( KEY_INFOBAR_TITLE ));

        mTabBackground                 = new AppColor(colors.getJSONObject(  KEY_NAV_BACKGROUND ));
        mTabBackgroundSelected         = new AppColor(colors.getJSONObject(  KEY_NAV_BACKGROUND_SELECTED ));
        mTabTitle                      = new AppColor(colors.getJSONObject(  KEY_NAV_TITLE ));
        mTabTitleSelected              = new AppColor(colors.getJSONObject(  KEY_NAV_TITLE_SELECTED ));

        mAdBackground                  = new AppColor(colors.getJSONObject( KEY_ITEM_B_BACKGROUND ));
        mAdText                        = new AppColor(colors.getJSONObject( KEY_ITEM_B_TITLE ));

        mAudioPlayerBackgroundExpanded  = new AppColor(colors.getJSONObject( KEY_AUDIO_PLAYER_BACKGROUND ));
        mAudioPlayerBackgroundCollapsed = new AppColor(colors.getJSONObject( KEY_AUDIO_PLAYER_BACKGROUND_MINIMIZE ));
        mAudioPlayerText                = new AppColor(colors.getJSONObject( KEY_AUDIO_PLAYER_TEXT ));
        mAudioPlayerTitle               = new AppColor(colors.getJSONObject( KEY_AUDIO_PLAYER_TITLE ));

        mAppBackground                  = new AppColor(colors.getJSONObject( KEY_APP_BACKGROUND ));


        mListBackground                 = new AppColor(colors.getJSONObject(  KEY_NAVLIST_BACKGROUND ));
        mListItemBackground             = new AppColor(colors.getJSONObject(  KEY_NAVLIST_LIST_ITEM_BACKGROUND ));
        mListItemBackgroundSelected     = new AppColor(colors.getJSONObject(  KEY_NAVLIST_LIST_ITEM_BACKGROUND_SELECTED ));
        mListText                       = new AppColor(colors.getJSONObject(  KEY_NAVLIST_LIST_ITEM_TEXT ));
        mListTextSelected               = new AppColor(colors.getJSONObject(  KEY_NAVLIST_LIST_ITEM_TEXT_SELECTED ));

        mGridBackground                 = new AppColor(colors.getJSONObject(  KEY_NAVGRID_BACKGROUND ));
        mGridButtonBackground           = new AppColor(colors.getJSONObject(  KEY_NAVGRID_BUTTON_BACKGROUND ));
        mGridButtonBackgroundSelected   = new AppColor(colors.getJSONObject(  KEY_NAVGRID_BUTTON_BACKGROUND_SELECTED ));
        mGridText                       = new AppColor(colors.getJSONObject(  KEY_NAVGRID_BUTTON_TEXT ));
        mGridTextSelected               = new AppColor(colors.getJSONObject(  KEY_NAVGRID_BUTTON_TEXT_SELECTED ));
      }
      catch (JSONException e) {
        Log.w("Conduit", e.toString());
      }
    }

    /**
     * StateListDrawable uses the first added set that the view's state matches. The pressed set
     * reuses the selected drawable, so a press looks like selection. A focused view, or one that
     * is both selected and pressed, matches none of the three sets.
     */
    private StateListDrawable getColorStateDrawable (Drawable unselected, Drawable selected) {
      StateListDrawable stl = new StateListDrawable();
      stl.addState(mUnselectedState, unselected);
      stl.addState(mSelectedState, selected);
      stl.addState(mPressedState, selected);
      return stl;
    }
    
    /**
     * Only the unselected and selected sets are listed; unlike the drawable version, there is no
     * pressed entry.
     */
    private ColorStateList getColorStateList (int unselected, int selected) {
      return new ColorStateList(new int[][] {
                   mUnselectedState, mSelectedState
               }, new int[] {
                   unselected, selected
               });
    }

    /**
     * Each of these getters hands back the parsed BaseColor as is; it is null when that entry's
     * meta was empty.
     */
    public AppColor.BaseColor getAppBGColor(){
      return mAppBackground.getColor();
    }

    public AppColor.BaseColor getHeaderBGColor(){
      return mHeaderBackground.getColor();
    }

    public AppColor.BaseColor getHeaderTextColor(){
      return mHeaderText.getColor();
    }

    public AppColor.BaseColor getAudioPlayerBGExpandedColor(){
      return mAudioPlayerBackgroundExpanded.getColor();
    }

    public AppColor.BaseColor getAudioPlayerBGCollapsedColor(){
      return mAudioPlayerBackgroundCollapsed.getColor();
    }

    public AppColor.BaseColor getAudioPlayerTextColor(){
      return mAudioPlayerText.getColor();
    }

    public AppColor.BaseColor getAudioPlayerTitleColor(){
      return mAudioPlayerTitle.getColor();
    }
    
    public AppColor.BaseColor getAdBGColor(){
      return mAdBackground.getColor();
    }

    public AppColor.BaseColor getAdTextColor(){
      return mAdText.getColor();
    }

    /**
     * Backgrounds go through getDrawable(), so they can be gradients. Text colors go through
     * getColor(), which gives 0 for a gradient.
     */
    public Drawable getTabBGColor(){
      return getColorStateDrawable(mTabBackground.getColor().getDrawable(), mTabBackgroundSelected.getColor().getDrawable());
    }

    public ColorStateList getTabTextColor(){
      return getColorStateList(mTabTitle.getColor().getColor(), mTabTitleSelected.getColor().getColor());
    }
    
    /**
     * A plain drawable with no state handling, unlike the item and button backgrounds.
     */
    public Drawable getListBGColor(){
      return mListBackground.getColor().getDrawable();
    }
    
    public Drawable getListItemBGColor(){
      return getColorStateDrawable(mListItemBackground.getColor().getDrawable(), mListItemBackgroundSelected.getColor().getDrawable());
    }
    
    public ColorStateList getListTextColor(){
      return getColorStateList(mListText.getColor().getColor(), mListTextSelected.getColor().getColor());
    }

    public Drawable getGridBGColor(){
      return mGridBackground.getColor().getDrawable();
    }

    public Drawable getGridButtonBGColor(){
      return getColorStateDrawable(mGridButtonBackground.getColor().getDrawable(), mGridButtonBackgroundSelected.getColor().getDrawable());
    }

    public ColorStateList getGridTextColor(){
      return getColorStateList(mGridText.getColor().getColor(), mGridTextSelected.getColor().getColor());
    }
  }

}
