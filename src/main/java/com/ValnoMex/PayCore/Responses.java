/*
 * Server replies held as public fields, with parsing getters only on BeginPaymentResponse. Most
 * result types extend HasResultInfo and so carry one ResultInfo, which Status turns into a Result
 * by upper-casing its Result string, giving FAIL for null or unknown words.
 * FreePaidPostBackURLResult and UnsubscribeResult declare their own ResultInfo field instead of
 * extending the base. BeginPaymentResponse keeps its price and several flags as strings and parses
 * them on each getter call, and BeginTransactionResult extends it with fields such as ExistingPPUs
 * that SinglePurchase reads when looking for an earlier purchase.
 */
package com.ValnoMex.PayCore;

public class Responses {

    public static class ActionParamsBase {
        public MOActionParams MOActionParams;
    }

    public static class AdsProvider {
        public String adPostBackUrl;
        public String appName;
        public String Price;
        public String iconUrl;
        public String postBackUrl;
    }

    public static class AdsProviderResult extends HasResultInfo {
        public boolean HasMore;
        public AdsProvider[] AdsProvider;
    }

    /**
     * Price, TermsCB and the two Windows expand flags arrive as strings; the getters below parse
     * them on every call and cache nothing.
     */
    public static class BeginPaymentResponse extends HasResultInfo {
        public String Currency;
        public String DeveloperEmail;
        public String ItemName;
        public String Price;
        public String TermsCB;
        public String TermsTextDefault;
        public String TermsURLDefault;
        public TimeoutBehavior TimeoutBehavior;
        public BillingMethodBase[] PaymentMethods;

        /**
         * Any failure is caught and yields 0: a null Price throws NullPointerException and text
         * such as "abc" throws NumberFormatException, so "4.99" gives 4.99 while a missing price
         * cannot be told apart from "0".
         */
        public double getPrice() {
            double val = 0;
            try {
                val = Double.parseDouble(Price);
            }
            catch (Exception e) {
            }
            return val;
        }

        /**
         * SinglePurchase copies this into its transactionId after a begin request and when it
         * finds an existing PPU.
         */
        public String TransactionID;
        public String UserID;

        public String WindowsBackgroundColor;
        public String WindowsFont;
        public int WindowsFontSize;
        public String WindowsFontColor;
        public String WindowsHeaderColor;
        public String WindowsFooterColor;
        public String WindowsTitle;
        public String WindowsTitle25;
        public String WindowsTitle75;
        public String WindowsCancelButton;
        public String WindowsMainIconUrl;
        public String WindowsHelpCancelButton;
        public String WindowsHelpExpand;
        /**
         * Boolean.parseBoolean is true only for "true" in any letter case; null, "1" or "yes" all
         * give false.
         */
        public boolean getWindowsHelpExpand() {
            return Boolean.parseBoolean(WindowsHelpExpand);
        }
        public String WindowsHelpOKButton;
        public String WindowsHelpText;
        public String WindowsHelpTitle;

        public String WindowsGeneralExpand;
        public boolean getWindowsGeneralExpand() {
            return Boolean.parseBoolean(WindowsGeneralExpand);
        }
        /**
         * Same rule for TermsCB, so an absent value reads as false.
         */
        public boolean getTermsCB() {
            return Boolean.parseBoolean(TermsCB);
        }

        public String FirstGroupType;
    }

    /**
     * SinglePurchase reads ExistingPPUs and TransactionID from this type through its begin
     * response.
     */
    public static class BeginTransactionResult extends BeginPaymentResponse {
        public boolean ShowAsExpended;
        public String SubscriptionID;

        public String CompanyEmail;
        public String PaymentEmail;
        public String CompanyLabel;

        public String ItemCategory;
        public String DeveloperCompany;
        public String[] ShowWindowOnStatuses;

        /**
         * checkExistingPurchase treats null and empty alike as no earlier purchase, takes element
         * 0 when no PPU id is requested, and otherwise matches ids ignoring case.
         */
        public String[] ExistingPPUs;

        public boolean IsAdAdultAllowed;
        public String[] ExcludedCategories;
    }

    public static class BillingMethodBase {
        public String BillMsg;
        public String Group;
        public boolean RequiresCaptcha;
        public boolean RefreshCaptcha;
        public String Token;
        public String TokenId;
        public String PrefixText;
        public String BillEmail;
        public String IconLabel;
        public String IconURL;
        public String ErrorMessage;
        public String Desc;
        public String OffersURL;
        public String URL;
        public String FBAppID;
        public String GCAppID;
        public String GooglePublicKey;
        public String PayPalAppID;
        public String ShortCode;
        public String CAPTCHA;
        public String IPN_URL;
        public String PixelURL;
        public String AdURL;
        public AdsProvider[] AdsProvider;

        public String BuyText;
        public String CancelText;
        public String LoaderText;
        public String MessageTitle;
        public String Message;
        public String TermsText;
        public String TermsURL;
        public String Title;
        public String WebViewOkText;
        public String WebViewCancelText;
        public String Type;
        /**
         * A primitive, so an absent value reads as false; the SinglePurchase flow reads a Service
         * flag to choose between reporting the outcome through callCompleteMethod and waiting for
         * the server's charge result.
         */
        public boolean Service;
        public String BillEmailorCode;
        public String SupportedLang;
    }

    public static class CategoryItems {
        public String Key;
        public Item[] Value;
    }

    public static class CategoryListResult extends HasResultInfo {
        public String[] CategoriesList;
    }

    /**
     * SinglePurchase keeps PPUID as the purchase id and saves the purchase only when PPUID is
     * non-null; completeCharge returns an empty instance, with ResultInfo null, when the complete
     * call throws.
     */
    public static class ChargeResult extends HasResultInfo {
        public String EndDate;
        public String PPUID;
        public String StartDate;
        public String SubscriptionID;
        public String UserID;
    }

    public static class CompleteSubscriptionResult extends HasResultInfo {
        public String EndDate;
        public String StartDate;
        public String SubscriptionID;
    }

    public static class FormResult extends HasResultInfo {
        public FormStructure[] FormStructure;
    }

    public static class FormStructure {
        public String CaptionType;
        public String DefaultValue;
        public boolean IsMandatory;
        public String ValidateExpression;
        public String Caption;
        public String Code;
    }

    /**
     * Does not extend HasResultInfo, so Status(HasResultInfo) cannot take it directly, though its
     * ResultInfo field can go to Status(ResultInfo).
     */
    public static class FreePaidPostBackURLResult {
        public String[] PostBacksURLs;
        public ResultInfo ResultInfo;
    }

    /**
     * Base for most result types; Status(HasResultInfo) reads only this field, and a null
     * ResultInfo yields FAIL.
     */
    public static class HasResultInfo {
        public ResultInfo ResultInfo;
    }

    public static class Item {
        public String Currency;
        public String Category;
        public String MCCMNC;
        public String Country;
        public String Carrier;
        /**
         * A double, unlike BeginPaymentResponse's string Price, so it needs no parsing getter and
         * defaults to 0.
         */
        public double Price;
        public String ItemID;
        public String Status;
        public String ItemName;
        public String ExternalURL;
        public String IconUrl;
    }

    public static class ItemInfo {
        public boolean IsMultiplePPUsAllowed;
        public boolean DisplayMarketingWindow;
        public String PromotionContinueText;
        public String PromotionTitle;
        public String PromotionMessage;
        public String BuyText;
        public String Title;
        public String Message;
        public String TermsText;
        public String CancelText;
        public String TermsURL;
    }

    public static class ItemInfoResult extends HasResultInfo {
        public ItemInfo ItemInfo;
    }

    public static class ItemListResult extends HasResultInfo {
        public CategoryItems[] ItemList;
    }

    public static class ItemPrice {
        public String Currency;
        public double Price;
        public String ItemID;
    }

    public static class ItemsStatusestResult extends HasResultInfo {
        public String Carrier;
        public String Country;
        public Item[] Items;
        public String MCCMNC;
    }

    public static class MOActionParams {
        public MO_Message[] MO_Array;
    }

    public static class MOResult extends HasResultInfo {
    }

    public static class MO_Message {
        public String ShortCode;
        public String Token;
    }

    public static class NotifyConsumedResult extends HasResultInfo {
    }

    /**
     * Enum.valueOf on these constants is case-sensitive, so a string must match None, Billing or
     * Free exactly.
     */
    public enum PaymentMethodGroup {
        None,
        Billing,
        Free
    }

    public static class PriceListResult extends HasResultInfo {
        public ItemPrice[] ItemPrices;
    }

    /**
     * Status upper-cases Result and looks it up with valueOf, so "success" becomes SUCCESS,
     * "TrialExpired" becomes TRIALEXPIRED, and null or an unknown word becomes FAIL; Desc and
     * ErrorCode are copied as they are.
     */
    public static class ResultInfo {
        public String Desc;
        public String Result;
        /**
         * Defaults to 0, whereas Status uses -1 as its default code, so a ResultInfo without a
         * code still gives 0 after conversion.
         */
        public int ErrorCode;
    }

    public static class SubscriptionStatus extends HasResultInfo {
        public String EndDate;
        public boolean IsValid;
        public boolean Churned;
        public String StartDate;
    }

    public static class TimeoutBehavior {
        public int RetryIterations;
        public int IterationInterval;
    }

    public static class TokenResult extends HasResultInfo {
        public String Token;
        public boolean EnableLogger;
        public String ServerUrl;
        public String UserID;
    }

    /**
     * Like FreePaidPostBackURLResult, it holds ResultInfo directly rather than through
     * HasResultInfo, next to the returned MO_Message.
     */
    public static class UnsubscribeResult {
        public MO_Message MO_Message;
        public ResultInfo ResultInfo;
    }

}
