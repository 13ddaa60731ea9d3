/*
 * Request bodies held as public fields with no methods, one nested class per kind of request or
 * nested part; nothing here fills or checks a value, so an unset String or array stays null, an
 * unset int is 0 and an unset boolean is false. Most of these classes carry a lowercase token
 * field, while GetToken, RetrievePostBackURL and SendMO carry a ServiceProviderAuthentication
 * instead. Shared parts are nested objects: BillingParameters inside Charge and
 * CompleteSubscription, FormToSubmit arrays inside GetForm and SubmitForm, Subscriber inside
 * GetToken and FreePaidApp inside RetrievePostBackURL.
 */
package com.ValnoMex.PayCore;

public class Requests {

    /**
     * Has the same two fields as BeginTransaction, but the types are separate, so a change to one
     * does not reach the other.
     */
    public static class BeginSubscription {
        public String token;
        public String itemID;
    }

    public static class BeginTransaction {
        public String token;
        public String itemID;
    }

    public static class BillingParameters {
        public String BillingData;
        public String BillingReceiptID;
        public String BillingMethod;
        public String BillingResult;
    }

    /**
     * Charge and CompleteSubscription have identical fields: token, billing parameters,
     * transaction id and validation token.
     */
    public static class Charge {
        public String token;
        public BillingParameters billingParameters;
        public String transactionID;
        public String validationToken;
    }

    public static class CompleteSubscription {
        public String token;
        public BillingParameters billingParameters;
        public String transactionID;
        public String validationToken;
    }

    /**
     * One code and value pair; GetForm and SubmitForm each hold an array of these, which stays
     * null if never assigned.
     */
    public static class FormToSubmit {
        public String ControlValue;
        public String Code;
    }

    public static class FreePaidApp {
        public String AppCode;
        public String OSUserID;
        public String DeviceID;
    }

    public static class GetCategories {
        public String token;
    }

    public static class GetForm {
        public String token;
        public String itemID;
        public FormToSubmit[] FormToSubmit;
        public String networkOperator;
    }

    public static class GetFreePaidApps {
        public String token;
        public String itemID;
        /**
         * An int, so a page size that is never set reads as 0 rather than null.
         */
        public int pageSize;
    }

    public static class GetInfo {
        public String token;
        public String itemID;
    }

    public static class GetItems {
        public String token;
        public String[] itemsCategories;
        public String[] itemsIds;
    }

    public static class GetPrices {
        public String token;
        public String[] itemIDs;
    }

    public static class GetSubscriptionStatus {
        public String token;
        public String subscriptionID;
    }

    /**
     * Has no token field; it carries the service provider credentials in auth and the device
     * description in customer, next to the SDK and network identifiers.
     */
    public static class GetToken {
        public String applicationID;
        public String itemID;
        public String sdkID;
        public String sdkVersion;
        public String sdkBuildNumber;
        public String netType;
        public String netUserId;

        public ServiceProviderAuthentication auth;

        public Subscriber customer;

        public String language;
    }

    public static class NotifyConsumedFreePaidApp {
        public String token;
        public String appName;
    }

    public static class RetrievePostBackURL {
        public ServiceProviderAuthentication auth;
        public FreePaidApp app;
    }

    public static class SendMO {
        public ServiceProviderAuthentication auth;
        public String ShortCode;
        public String MSISDN;
        public String Text;
        public String networkOperator;
        public String language;
    }

    /**
     * Its capitalised Token field is separate from the lowercase token that most other requests
     * carry.
     */
    public static class ServiceProviderAuthentication {
        public String Hash;
        public String Password;
        public String ServiceProviderId;
        public String Token;
    }

    public static class SubmitForm {
        public String token;
        public String itemID;
        public FormToSubmit[] FormToSubmit;
        public String networkOperator;
    }

    /**
     * Device and line details nested in GetToken; EmailEnabled and IsRoaming are primitives, so
     * when unset they read as false.
     */
    public static class Subscriber {
        public String AndroidID;
        public String CarrierName;
        public String DeviceID;
        public boolean EmailEnabled;
        public String HandsetIP;
        public String IMSI;
        public boolean IsRoaming;
        public String LineNumber;
        public String NetworkOperator;
        public String NetworkType;
        public String OSUserID;
        public String OSVersion;
        public String Resolution;
        public String SIMOperator;
        public String SIMSerialNumber;
    }

    public static class Unsubscribe {
        public String token;
        public String subscriptionID;
    }

}
