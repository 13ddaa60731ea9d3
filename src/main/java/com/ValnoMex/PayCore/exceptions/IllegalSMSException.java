package com.ValnoMex.PayCore.exceptions;

/**
 * An exception for when the sms-sent were not legal
 * 
 * @throws IllegalSMSException  for when the SMS sent are not legal
 * 
 * */
public class IllegalSMSException extends Exception{
	
		/**
	     * Constructs a {@code IllegalSMSException} with the specified detail
	     * message.
	     *
	     * @param detailMessage
	     *            the detail message for this exception.
	     */
	    public IllegalSMSException(String detailMessage) {
	        // Only passes the message to Exception; no field is added.
	        super(detailMessage);
	    }

	    /**
	     * Constructs a new {@code IllegalSMSException} with the current stack
	     * trace, the specified detail message and the specified cause.
	     *
	     * @param detailMessage
	     *            the detail message for this exception.
	     * @param throwable
	     *            the cause of this exception.
	     */
	    public IllegalSMSException(String detailMessage, Throwable throwable) {
	        // Keeps the cause so the original stack trace is reported with this one.
	        super(detailMessage, throwable);
	    }
	}
