package com.ValnoMex.PayCore.exceptions;

/**
 * An exception for when trying to open a checkout without submitting a subscription data
 * */
public class NoSubscriptionSubmittedException extends Exception{

}
