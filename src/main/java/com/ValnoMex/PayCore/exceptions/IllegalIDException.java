package com.ValnoMex.PayCore.exceptions;

/**
 * An exception for when the device ID is not legal
 * 
 * @throws IllegalIDException  for when value (String/Integer/Other) is not legal for ID
 * 
 * */
public class IllegalIDException extends Exception{
	
		/**
	     * Constructs a {@code IllegalIDException} with the specified detail
	     * message.
	     *
	     * @param detailMessage
	     *            the detail message for this exception.
	     */
	    public IllegalIDException(String detailMessage) {
	        // Only passes the message to Exception; no field is added.
	        super(detailMessage);
	    }

	    /**
	     * Constructs a new {@code IllegalIDException} with the current stack
	     * trace, the specified detail message and the specified cause.
	     *
	     * @param detailMessage
	     *            the detail message for this exception.
	     * @param throwable
	     *            the cause of this exception.
	     */
	    public IllegalIDException(String detailMessage, Throwable throwable) {
	        // Keeps the cause so the original stack trace is reported with this one.
	        super(detailMessage, throwable);
	    }
	}
