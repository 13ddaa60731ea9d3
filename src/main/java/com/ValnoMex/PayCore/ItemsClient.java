/*
 * Fetches item, status, carrier-code and category lists from the billing server. Each public fetch
 * first asks for a new token with the application id, group id and password, then sends that token
 * in a request to its own URL through the inherited executeAPIRequest(). No token is cached, so
 * each call makes two server requests. When no token comes back, an empty result object is
 * returned instead of an error.
 */
package com.ValnoMex.PayCore;

import android.content.Context;

import com.ValnoMex.PayCore.android.utils.AppLog;
import com.ValnoMex.PayCore.exceptions.NetworkException;

final class ItemsClient extends BlingAuthenticate {
	public ItemsClient(final Context context) {
		// requestToken() reads this inherited context for the locale, digest and subscriber data,
		// so it must be set before any fetch.
		this.context = context;
	}

	final Responses.ItemsStatusestResult fetchCountryCarrierCodes(final String applicationId, final String groupId, final String password) throws NetworkException {
		Responses.ItemsStatusestResult result = new Responses.ItemsStatusestResult();
		final Requests.GetItems getItems = new Requests.GetItems();
		final Responses.TokenResult getTokenResult = requestToken(applicationId, groupId, password);
		// A response without a token gives a freshly built, empty result rather than a failure.
		if (getTokenResult.Token != null) {
			getItems.token = getTokenResult.Token;
			result = executeAPIRequest(RequestsURLs.getCountryCarrierCodesUrl, getItems, Responses.ItemsStatusestResult.class);
		}
		return result;
	}

	final Responses.ItemsStatusestResult fetchItemsStatusByIds(final String applicationId, final String groupId, final String password, final String[] itemsIds) throws NetworkException {
		Responses.ItemsStatusestResult result = new Responses.ItemsStatusestResult();
		final Requests.GetItems getItems = new Requests.GetItems();
		final Responses.TokenResult getTokenResult = requestToken(applicationId, groupId, password);
		if (getTokenResult.Token != null) {
			getItems.token = getTokenResult.Token;
			getItems.itemsIds = itemsIds;
			result = executeAPIRequest(RequestsURLs.getItemsStatusUrl, getItems, Responses.ItemsStatusestResult.class);
		}
		return result;
	}

	final Responses.ItemListResult fetchItemsByCategories(final String applicationId, final String groupId, final String password, final String[] itemsCategories) throws NetworkException {
		Responses.ItemListResult result = new Responses.ItemListResult();
		final Requests.GetItems getItems = new Requests.GetItems();
		final Responses.TokenResult getTokenResult = requestToken(applicationId, groupId, password);
		if (getTokenResult.Token != null) {
			getItems.token = getTokenResult.Token;
			getItems.itemsCategories = itemsCategories;
			result = executeAPIRequest(RequestsURLs.getItemsUrl, getItems, Responses.ItemListResult.class);
		}
		return result;
	}


	/**
	 * Network errors are swallowed here and give an empty array. If the server sends no list,
	 * CategoriesList is returned as it is, which may be null.
	 */
	final String[] fetchCategories(final String applicationId, final String groupId, final String password) {
		String[] categories = new String[0];
		try {
			final Responses.TokenResult getTokenResult = requestToken(applicationId, groupId, password);
			if (getTokenResult.Token != null) {
				final Requests.GetCategories request = new Requests.GetCategories();
				request.token = getTokenResult.Token;
				final Responses.CategoryListResult response = executeAPIRequest(RequestsURLs.getCategoriesUrl, request, Responses.CategoryListResult.class);
				categories = response.CategoriesList;
			}
		}
		catch (final NetworkException e) {
		}
		return categories;
	}


	Responses.TokenResult requestToken(final String applicationID, final String groupId, final String password) throws NetworkException {
		final Requests.GetToken request = new Requests.GetToken();
		request.applicationID = applicationID;
		// No item is named, because the token covers the whole application and group.
		request.itemID = null;
		request.language = DeviceDetails.getLocale();
		// The returned instance is discarded; the call is made with the context just before the
		// SDK version is read.
		DeviceDetails.getInstance(context);
		request.sdkID = DeviceDetails.getSdkVersion();
		final Requests.ServiceProviderAuthentication auth = new Requests.ServiceProviderAuthentication();
		// The auth block combines a digest taken from the context with the group id and password;
		// no token exists yet, so Token stays null.
		auth.Hash = this.getSha1Digest(context);
		auth.ServiceProviderId = groupId;
		auth.Password = password;
		auth.Token = null;
		request.auth = auth;
		request.customer = this.getSubscriber(context);
		final Responses.TokenResult getTokenResult = executeAPIRequest(RequestsURLs.getTokenUrl, request, Responses.TokenResult.class);
		// The server can turn on logging for the whole process. Nothing here turns it off again.
		if (getTokenResult.EnableLogger) {
			AppLog.ENABLE_LOGGER = true;
		}
		return getTokenResult;
	}
}
