package com.ValnoMex.PayCore;

import android.content.Context;
import android.util.Log;

import com.ValnoMex.PayCore.exceptions.IllegalIDException;
import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;
import com.ValnoMex.PayCore.exceptions.NetworkException;
import com.ValnoMex.PayCore.exceptions.NoSubscriptionSubmittedException;
import com.ValnoMex.PayCore.exceptions.UnPurchasedException;
import com.ValnoMex.PayCore.info.Item;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This is the main class that should be used in order to perform purchases, and
 * fetch item information.
 * 
 */
public class BillingManager {

	/**
	 * Set once by init; getInstance returns null until init has been called.
	 */
	private static BillingManager instance = null;

	private String serviceProviderId;
	private String applicationId;
	private String password;
	private Context context;
	protected HashMap<String, SinglePurchase> purchases;
	public static final String SDK_VERSION = "2.2";

	public static final String SDK_BUILD_NUMBER = "23";

	/**
	 * Later calls are ignored, so the first context and credentials stay in effect.
	 */
	public static void init(Context con, String spID, String pass, String appId) {
		if (instance == null) {
			instance = new BillingManager(con, spID, pass, appId);
		}
	}

	public static BillingManager getInstance() {
		return instance;
	}

	private BillingManager(Context con, String spID, String pass, String appId) {
		Log.i("Acmebill SDK", "Acmebill SDK Version:" + SDK_VERSION
				+ " Build number:" + SDK_BUILD_NUMBER);
		Log.i("Acmebill SDK", "Acmebill SDK id:SDK_ID_PLACEHOLDER");
		Log.i("Acmebill SDK",
				"Logs are available only when programs/items are in pending status");
		serviceProviderId = spID;
		password = pass;
		applicationId = appId;
		context = con;
		purchases = new HashMap<String, SinglePurchase>();
	}

	/**
	 * This method should be called in order to purchase an item.
	 * 
	 * @param itemId
	 *            - the id of the item to purchase.
	 * @return SinglePurchase object which will be used to perform the
	 *         transaction.
	 * @throws InternalMemoryAccessException
	 *             - thrown if there is a problem with the device's memory.
	 */
	public SinglePurchase createSinglePurchase(String itemId)
			throws InternalMemoryAccessException {
		return new SinglePurchase(context, serviceProviderId, password,
				applicationId, getPrivateKey(), itemId);
	}

	/**
	 * 
	 * This method provides an instance of SinglePurchase based on an existing
	 * transaction id. If no stored entry is found for the id, the pending
	 * purchase of the given item is checked instead.
	 * 
	 * @param transactionId
	 *            - the id of the transaction.
	 * @param itemId
	 *            - the id of the purchased item.
	 * @return SinglePurchase based on the transactionId given.
	 * @throws IllegalIDException
	 *             - thrown if no instance of SinglePurchase is found for the
	 *             given transactionId parameter.
	 * @throws NetworkException
	 *             - thrown if an exception occured in the network layer during
	 *             the loading of the item.
	 * @throws InternalMemoryAccessException
	 *             - thrown if the SDK was not able to access the device
	 *             memory.
	 */
	public SinglePurchase getSinglePurchase(String transactionId, String itemId)
			throws IllegalIDException, InternalMemoryAccessException,
			NetworkException {
		// Lookup order: cached purchases, then the stored entry for the transaction id, then the
		// pending purchase of itemId.
		SinglePurchase sp = null;
		if (purchases.containsKey(transactionId)) {
			sp = purchases.get(transactionId);
		} else {
			try {
				PaymentEntry pe = PurchaseDatabase.findSingleItem(context,
						transactionId, getPrivateKey());
				sp = new SinglePurchase(context, serviceProviderId, password,
						applicationId, getPrivateKey(), pe);
			} catch (IllegalIDException e) { // fall back to the item's pending purchase
				sp = new SinglePurchase(context, serviceProviderId, password,
						applicationId, getPrivateKey(), itemId);
				if (sp.checkExistingPurchase(transactionId)) {
					purchases.put(transactionId, sp);
				} else {
					throw new IllegalIDException("Illegal  ID:" + transactionId);
				}
			}
		}
		return sp;
	}

	/**
	 * This method returns the purchase that was made by the single purchase
	 * method, but not terminated yet, for the item that has been supplied.
	 * 
	 * @param itemId
	 *            - the id of the item you are trying to recover a purchase for.
	 * @return a SinglePurchase instance for the pending purchase.
	 * @throws UnPurchasedException
	 *             - thrown in case no pending purchases for the given item can
	 *             be found.
	 *@throws InternalMemoryAccessException
	 *             - thrown if the SDK was not able to access the device
	 *             memory.
	 */
	public SinglePurchase getSinglePurchase(String itemId)
			throws UnPurchasedException, InternalMemoryAccessException,
			NetworkException {
		SinglePurchase sp = new SinglePurchase(context, serviceProviderId,
				password, applicationId, getPrivateKey(), itemId);
		// Passing null checks for any pending purchase of the item; the result is cached under its
		// own id.
		if (sp.checkExistingPurchase(null)) {
			purchases.put(sp.getId(), sp);
		} else {
			throw new UnPurchasedException(
					"Good not purchased for the following Item ID: " + itemId);
		}
		return sp;
	}

	/**
	 * This method should be called in order to register a user to the
	 * subscription.
	 * 
	 * @param subscriptionId
	 *            - the id of the subscription you want to purchase.
	 * @return A Subscription object which can be used in order to perform the
	 *         registration.
	 * @throws InternalMemoryAccessException
	 *             - thrown if there was a problem writing to the device memory.
	 */
	public Subscription createSubscription(String subscriptionId)
			throws InternalMemoryAccessException {
		// The subscription record is written first so that Subscription.getInstance can find it;
		// if it still fails, null is returned.
		PurchaseDatabase.createSubscription(context, subscriptionId,
				getPrivateKey());
		Subscription s = null;
		try {
			s = Subscription.getInstance(context, serviceProviderId, password,
					applicationId, getPrivateKey());
		} catch (NoSubscriptionSubmittedException e) {
			Log.e("BillingManager.createSubscription()",
					"Should never happen - new Subscription instance is created based on just created (sorry :) SubscriptionData instance, so it should ALWAYS be valid");
		}
		return s;
	}

	/**
	 * This method returns a Subscription instance if the user has previously
	 * sent a subscription request.
	 * 
	 * @throws NoSubscriptionSubmittedException
	 *             - thrown in case no subscription request was sent prevously.
	 * @throws InternalMemoryAccessException
	 *             - thrown if the SDK was not able to read the device memory.
	 * @return A Subscription Instance.
	 */
	public Subscription getSubscription()
			throws NoSubscriptionSubmittedException,
			InternalMemoryAccessException {
		// The result is discarded; the call is kept for the exceptions it can throw before an
		// instance is built.
		PurchaseDatabase.getSubscriptionData(context, getPrivateKey());
		return Subscription.getInstance(context, serviceProviderId, password,
				applicationId, getPrivateKey());
	}

	/**
	 * This method should be called in order to retrieve the information about
	 * the items of the given categories. This information will include item
	 * price and currency.
	 * 
	 * @param categoryIds
	 *            - an array that contains categories of items.
	 * @return an array of Item instances. Each instance contains information
	 *         about one item.
	 * @throws NetworkException
	 *             - thrown in case of problem in network layer.
	 */
	public Item[] getItems(String[] categoryIds) throws NetworkException {
		Responses.CategoryItems[] items = new ItemsClient(context).fetchItemsByCategories(
				applicationId, serviceProviderId, password, categoryIds).ItemList;
		ArrayList<Item> ret = new ArrayList<Item>();
		// A null or empty list gives an empty array; categories with a null or empty Value are
		// skipped.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				if (items[i] != null && items[i].Value != null
						&& items[i].Value.length > 0) {
					for (int j = 0; j < items[i].Value.length; j++) {
						Responses.Item each = items[i].Value[j];
						ret.add(new Item(each.ItemID, each.Price, each.Currency));
					}
				}
			}
		}
		Item[] toReturn = new Item[ret.size()];
		toReturn = ret.toArray(toReturn);
		return toReturn;
	}

	/**
	 * This method should be called in order to retrieve the status of the
	 * given items.
	 * 
	 * @param itemIds
	 *            - an array that contains ids of items.
	 * @return an array of Item instances. Each instance contains information
	 *         about one item.
	 * @throws NetworkException
	 *             - thrown in case of problem in network layer.
	 */
	public Item[] getItemsStatus(String[] itemIds) throws NetworkException {
		Responses.Item[] items = new ItemsClient(context).fetchItemsStatusByIds(
				applicationId, serviceProviderId, password, itemIds).Items;
		ArrayList<Item> ret = new ArrayList<Item>();
		// Unlike getItems, null entries inside the list are not skipped.
		if (items != null && items.length > 0) {
			for (int i = 0; i < items.length; i++) {
				Responses.Item each = items[i];
				ret.add(new Item(each.ItemID, each.Status));
			}
		}
		Item[] toReturn = new Item[ret.size()];
		toReturn = ret.toArray(toReturn);
		return toReturn;
	}

	/**
	 * This method should be called in order to retrieve the information about
	 * the country,carrier,and mcc-mnc code for current device
	 * 
	 * @return an array of Item instances. Each instance contains country and
	 *         carrier details.
	 * @throws NetworkException
	 *             - thrown in case of problem in network layer.
	 */
	public Item[] getCountryCarrierCodes() throws NetworkException {
		Responses.ItemsStatusestResult r = new ItemsClient(context)
				.fetchCountryCarrierCodes(applicationId, serviceProviderId, password);
		ArrayList<Item> ret = new ArrayList<Item>();
		// The result always holds exactly one Item, built from the single response.
		ret.add(new Item(r.Carrier, r.Country, r.MCCMNC));
		Item[] toReturn = new Item[ret.size()];
		toReturn = ret.toArray(toReturn);
		return toReturn;
	}

	/**
	 * Get array of all application categories
	 * 
	 * @return Categories array
	 */
	public String[] getCategories() {
		return new ItemsClient(context).fetchCategories(applicationId,
				serviceProviderId, password);
	}

	/**
	 * This method returns the SDK version.
	 * 
	 * @return SDK version.
	 */
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	public String getSDKBuildNumber() {
		return SDK_BUILD_NUMBER;
	}

	/**
	 * The key is the password followed by the device id; on any failure null is returned and
	 * passed on to callers.
	 */
	private String getPrivateKey() {
		String key = null;
		try {
			String imei = DeviceDetails.getInstance(context).getDeviceId();
			key = password + imei;
		} catch (Exception e) {
			Log.e("BillingManager",
					"error in getPrivateKey : " + e.getMessage());
		}
		return key;
	}

}
