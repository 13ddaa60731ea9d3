/*
 * Holds one map point's coordinates and two text labels, built by parsePoint from the first object
 * of a JSON array.
 */
package www.conduit.app.pgplugins.maps;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoPointData {
	private double mLng;
	private double mLat;
	private String mTitle;
	private String mAddress;
	
	GeoPointData(double lng, double lat, String title, String address) {
		mLng = lng;
		mLat = lat;
		mTitle = title;
		mAddress = address;
	}
	
	public double getLng() {
		return mLng;
	}
	
	public double getLat() {
		return mLat;
	}
	
	public String getTitle() {
		return mTitle;
	}
	
	public String getAddress() {
		return mAddress;
	}
	
	/**
	 * Only element 0 is read, so any further points are ignored. getJSONObject and getDouble throw
	 * JSONException when the array is empty or "location", "lat" or "lng" is missing, while
	 * optString yields "" for an absent "header" or "text".
	 */
	public static GeoPointData parsePoint(JSONArray mapData) throws JSONException {
				
		JSONObject mapItem = mapData.getJSONObject(0);

		JSONObject center = mapItem.getJSONObject(MapsActivity.POINT_KEY);
		double lat = center.getDouble("lat");
		double lng = center.getDouble("lng");
		String title = mapItem.optString("header");
		String description = mapItem.optString("text");
		mapItem.optString("address");
		
		// The "text" value is stored in the address field.
		return new GeoPointData(lng, lat, title, description);
	}
}
