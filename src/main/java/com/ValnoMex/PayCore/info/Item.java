/*
 * Holds item data set by one of three constructors, each filling its own group of fields: id,
 * price and currency; id and status; or carrier, country and MCCMNC. Fields that a constructor
 * does not set stay null, or 0.0 for price.
 */
package com.ValnoMex.PayCore.info;

public class Item
{
    private String	itemId;
    private double	price;
    private String	currency;
    private String itemStatus;
    private String carrier;
    public String getItemStatus() {
		return itemStatus;
	}

	private String country;
    private String mccmnc;
    
    public Item(String _itemID, double _price, String _currency)
    {
       itemId = _itemID;
       price = _price;
       currency = _currency;
    }
    
    public Item(String _itemID, String _status)
    {
    	itemId = _itemID;
    	itemStatus = _status;
    }
    
    /**
     * This constructor shares no fields with the other two, so getItemId and getItemStatus return
     * null on an item built here.
     */
    public Item(String _Carrier, String _Country, String _MCCMNC)
    {
    	carrier = _Carrier;
    	country = _Country;
    	mccmnc = _MCCMNC;
    }
    
    public String getItemId() { return itemId; }
    
    public double getPrice() { return price; }

    public String getCurrency() { return currency; }
    
    public String getCarrier()	{ return carrier; }
    
    public String getCountry() 	{ return country; }
    
    public String getMCCMNC() 	{ return mccmnc; }
    
}
