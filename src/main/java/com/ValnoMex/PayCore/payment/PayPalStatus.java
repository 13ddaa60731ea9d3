/*
 * Adds a PayPal pay key, payment status and correlation ID to the base Status result, code and
 * description. The constructor fills the base part through super, and setData later rewrites every
 * field.
 */
package com.ValnoMex.PayCore.payment;

import com.ValnoMex.PayCore.Status;

import java.io.Serializable;

public class PayPalStatus extends Status implements Serializable{

	private String payKey;
	private String paymentStatus;
	private String correlationID;
	
	public PayPalStatus(Result mainStatus, String payKey,
			String paymentStatus, String correlationID,
			int errorCode, String errorMessage) {
		super(mainStatus,errorCode,errorMessage);
		this.payKey = payKey;
		this.paymentStatus = paymentStatus;
		this.correlationID = correlationID;
	}

	/**
	 * Overwrites the inherited fields in place instead of building a new object, so any code
	 * holding this instance sees the new values.
	 */
	public void setData(Result status,String payKey, String paymentStatus, String correlationID, int errorCode, String errorMessage){
		this.result = status;
		this.payKey = payKey;	
		this.paymentStatus = paymentStatus;	
		this.correlationID = correlationID;
		this.errorCode = errorCode;	
		this.resultDescription = errorMessage;	
	}
	public String getPayKey() {
		return payKey;
	}

	public String getPaymentStatus() {
		return paymentStatus;
	}

	public String getCorrelationID() {
		return correlationID;
	}
	
	

}
