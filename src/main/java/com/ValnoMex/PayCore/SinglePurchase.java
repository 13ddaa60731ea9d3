/*
 * Runs a one-item purchase on top of Payment: it can detect a purchase the server already holds,
 * run the billing flow on a worker thread, and recompute the status by asking the server to
 * complete the charge. The flow thread begins payment with the selected billing method, then
 * either reports the outcome through callCompleteMethod or waits for the server's charge result,
 * stores the resulting status and, when a PPU id comes back, registers the purchase with
 * BillingManager and saves it locally. ppuId, transactionId and paymentStatus are the shared
 * state, and local purchase records are looked up by ppuId.
 */
package com.ValnoMex.PayCore;

import android.content.Context;

import com.ValnoMex.PayCore.Responses.ChargeResult;
import com.ValnoMex.PayCore.Status.Result;
import com.ValnoMex.PayCore.exceptions.InternalMemoryAccessException;
import com.ValnoMex.PayCore.exceptions.NetworkException;

import java.util.Date;

/**
 * Payment for a single item (PPU). After a successful flow the purchase is stored locally
 * under its PPU id.
 */
public final class SinglePurchase extends Payment {

    /**
     * Stays null until checkExistingPurchase finds a PPU or the flow receives one; neither
     * constructor sets it.
     */
    private String ppuId;

    SinglePurchase(Context context, String serviceProviderId, String serviceProviderPassword,
            String applicationId, String privateKey, String itemId) {
        super(context, serviceProviderId, serviceProviderPassword, applicationId, privateKey);
        this.itemId = itemId;
    }

    /**
     * Restores a purchase from a stored entry: the tag becomes the item id, the label the
     * transaction id, plus the last known status; a restored transaction id makes
     * isPaymentFlowStarted true at once.
     */
    SinglePurchase(Context context, String serviceProviderId, String serviceProviderPassword,
            String applicationId, String privateKey, PaymentEntry singlePurchaseData) {
        super(context, serviceProviderId, serviceProviderPassword, applicationId, privateKey);
        this.itemId = singlePurchaseData.getTag();
        this.transactionId = singlePurchaseData.getLabel();
        this.paymentStatus = singlePurchaseData.getStatus();
    }

    /**
     * Checks if some of item's PPUs exist on server. In order to do this we have to call begin
     * request.
     * @throws NetworkException 
     */
    protected boolean checkExistingPurchase(final String ServerPPUId) throws NetworkException {
        // A begin request is made on every call, and its response is kept in beginPaymentResponse
        // for later use by the flow.
        beginPaymentResponse = getBeginPaymentResponse();
        if ((beginPaymentResponse.ExistingPPUs == null)
                || (beginPaymentResponse.ExistingPPUs.length == 0)) {
            return false;
        }
        // With no id requested, the first existing PPU is taken; otherwise ids are compared
        // ignoring case, so ExistingPPUs ["A1", "b2"] with "B2" matches the second entry and
        // stores "B2", the argument's spelling.
        if (ServerPPUId == null) {
            try {
                final String foundPPUId = beginPaymentResponse.ExistingPPUs[0];
                // A failed local save is ignored; the method still marks SUCCESS and returns true.
                PurchaseDatabase.savePurchase(context, beginPaymentResponse.TransactionID,
                        new Status(Result.SUCCESS), applicationId, foundPPUId);
            } catch (InternalMemoryAccessException e) {
            }
            paymentStatus.setResult(Result.SUCCESS);
            transactionId = beginPaymentResponse.TransactionID;
            this.ppuId = beginPaymentResponse.ExistingPPUs[0];
            return true;
        } else {
            for (String existingPPU : beginPaymentResponse.ExistingPPUs) {
                if (existingPPU.equalsIgnoreCase(ServerPPUId)) {
                    try {
                        PurchaseDatabase.savePurchase(context, beginPaymentResponse.TransactionID,
                                new Status(Result.SUCCESS), applicationId, ServerPPUId);
                    } catch (InternalMemoryAccessException e) {
                    }
                    paymentStatus.setResult(Result.SUCCESS);
                    transactionId = beginPaymentResponse.TransactionID;
                    this.ppuId = ServerPPUId;
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Always reports SUCCESS to the server; if the call throws, an empty ChargeResult with a null
     * ResultInfo comes back, which getStatus turns into FAIL.
     */
    private ChargeResult completeCharge(String transactionId) throws NetworkException {
        ChargeResult mCompleteResponse = null;
        try {
            mCompleteResponse = callCompleteMethod(transactionId, Result.SUCCESS.toString());
        } catch (Exception e) {
            mCompleteResponse = new ChargeResult();
        }
        return mCompleteResponse;
    }

    @Override
    protected Thread getFlowThread() {

        // The thread is returned unstarted; the whole flow, network calls included, runs inside
        // run().
        return new Thread() {
            @Override
            public void run() {
                try {
                    final Status status = billingMethod.beginPayment(beginPaymentResponse);

                    ChargeResult completeResp = null;

                    // With the Service flag set, this side reports the outcome: a begin result of
                    // SUCCESS sends "SUCCESS", and any other result, PENDING included, sends
                    // "FAIL".
                    if (billingMethod.billingMethod.Service) {
                        final String response = (status.getResult() == Result.SUCCESS) ? Result.SUCCESS
                                .toString() : Result.FAIL.toString();
                        completeResp = callCompleteMethod(transactionId, response);
                        final Status paymentResult = new Status(completeResp);
                        // storePaymentStatus replaces paymentStatus, so the savePurchase below
                        // records this new status object.
                        storePaymentStatus(paymentResult);
                    } else {
                        // Otherwise the server decides the charge and this call waits for its
                        // result.
                        completeResp = waitForServerChargeResult(beginPaymentResponse);
                        final Status laxFinalStatus = new Status(completeResp);
                        storePaymentStatus(laxFinalStatus);
                    }

                    // Either branch's charge result registers and saves a purchase that has a PPU.
                    if (completeResp != null && completeResp.PPUID != null) {
                        ppuId = completeResp.PPUID;
                        // When no BillingManager instance exists, the purchase is only saved
                        // locally.
                        if (com.ValnoMex.PayCore.BillingManager.getInstance() != null) {
                            com.ValnoMex.PayCore.BillingManager.getInstance().purchases.put(
                                    completeResp.PPUID, SinglePurchase.this);
                        }
                        PurchaseDatabase.savePurchase(context, transactionId, paymentStatus,
                                applicationId, completeResp.PPUID);
                    }
                } catch (Exception e) {
                    // Any exception, including one from the local save, turns the current status
                    // into FAIL with the exception's message, which may be null.
                    e.printStackTrace();
                    paymentStatus.setResultWithDescription(Status.Result.FAIL, e.getMessage());
                } finally {
                    // finishPayment runs on every path: success, failure or exception.
                    finishPayment();
                }
            }
        };
    }

    @Override
    public Status getStatus() throws NetworkException {
        // These two states are answered from the local status without any request.
        if (paymentStatus.getResult() == Result.NOT_STARTED
                || paymentStatus.getResult() == Result.DENIED_BY_USER)
            return paymentStatus;

        Status result = null;
        // get transaction ID
        if (transactionId == null) {
            // A begin request is made only when no transaction id is known, and its TransactionID
            // is kept for later calls.
            callBeginTransaction();
            transactionId = beginPaymentResponse.TransactionID;
        }
        if (transactionId == null) {
            // The server gave no transaction either, so the result is NOT_STARTED with code -1 and
            // no description.
            result = new Status(Result.NOT_STARTED, -1, null);
        } else {
            // Each call asks the server to complete the charge with SUCCESS and builds a fresh
            // Status; paymentStatus itself is left unchanged.
            final ChargeResult chargeResult = completeCharge(transactionId);
            try {
                // Matched ignoring case; a null ResultInfo or Result throws NullPointerException
                // here and ends in the FAIL below.
                if (chargeResult.ResultInfo.Result.equalsIgnoreCase("TrialExpired")) {
                    result = new Status(Result.TRIALEXPIRED,
                            chargeResult.ResultInfo.ErrorCode, chargeResult.ResultInfo.Desc);
                } else
                    result = new Status(chargeResult);
            } catch (Exception e) {
                result = new Status(Result.FAIL, "Internal server error");
            }
        }
        return result;
    }

    @Override
    public String getItemId() throws InternalMemoryAccessException {
        // Reads the saved entry keyed by ppuId and returns its tag, the same field the restoring
        // constructor takes as the item id.
        return PurchaseDatabase.findSingleItemByToken(context, ppuId, applicationId).getTag();
    }

    @Override
    public Date getCreationTime() throws InternalMemoryAccessException {
        final PaymentEntry entry = PurchaseDatabase.findSingleItemByToken(context, ppuId,
                applicationId);
        // No saved entry gives null; otherwise the timestamp is read as milliseconds since the
        // epoch, as Date(long) expects.
        return entry == null ? null : new Date(entry.getTimestamp());
    }

    public String getId() {
        return ppuId;
    }

    @Override
    protected boolean isPaymentFlowStarted() {
        // True once a transaction id is known, for example after checkExistingPurchase finds a PPU
        // or getStatus runs a begin request.
        return transactionId != null;
    }

    @Override
    protected void storePaymentStatus(Status status) {
        // The in-memory status is replaced first, so it stays updated even when the database write
        // below fails and its error is ignored.
        this.paymentStatus = status;
        try {
            PurchaseDatabase.storePurchaseStatus(context, applicationId, status, ppuId);
        } catch (Exception e) {
        }

    }
}
