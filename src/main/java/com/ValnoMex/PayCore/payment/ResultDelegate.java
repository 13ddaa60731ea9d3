package com.ValnoMex.PayCore.payment;

import com.ValnoMex.PayCore.Status;
import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public class ResultDelegate implements PayPalResultDelegate,Serializable {
	
	/**
	 * Static, so every ResultDelegate shares one status object and constructing a new delegate
	 * replaces it for all of them.
	 */
	private static PayPalStatus result;
	public ResultDelegate(){
		result = new PayPalStatus(Status.Result.PENDING, null, null, null, -1, null);
	}
	
	public PayPalStatus getResult(){
		try{
			synchronized(result){
				// Blocks until a payment callback has set a status other than PENDING; one that
				// fired before this wait is seen at once. On interrupt the current, possibly
				// still PENDING, status is returned.
				while (result.getResult() == Status.Result.PENDING) {
					result.wait();
				}
			}
		}catch(InterruptedException e){
			e.printStackTrace();			
		}
		return result;
	}
	
	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		result.setData(Status.Result.SUCCESS,payKey, paymentStatus, null, -1, null);
		synchronized(result){
			result.notifyAll();			
		}		
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationID,
			String payKey, String errorID, String errorMessage) {
		int code; 
		try{
			// A non-numeric or null errorID becomes code -1, the same value used when there is no
			// error.
			code = Integer.valueOf(errorID);			
		} catch (NumberFormatException e){
			code = -1;
		}
		result.setData(Status.Result.FAIL,payKey, paymentStatus, correlationID, code, errorMessage);
		
		synchronized(result){
			result.notifyAll();
		}
	}

	@Override
	public void onPaymentCanceled(String paymentStatus) {
		result.setData(Status.Result.DENIED_BY_USER, null, paymentStatus, null, -1, null);
		
		synchronized(result){
			result.notifyAll();
		}		
	}

}
