package com.ValnoMex.PayCore;

import android.util.Log;

import com.ValnoMex.PayCore.Responses.HasResultInfo;
import com.ValnoMex.PayCore.Responses.ResultInfo;

import java.io.Serializable;

/**
 * The result of a request or payment, or the validity of a purchase, together with an error
 * code and a description.
 */
public class Status implements Serializable {

    public static enum Result {
        /**
         * operation was accomplished but awaiting finer complete result (from server or sms or
         * other system). You can still call getStatus to recheck result.
         */
        PENDING,

        /**
         * operation successfully accomplished.
         */
        SUCCESS,

        /**
         * operation failed to accomplish either for internal reason or due to communication problem.
         */
        FAIL,

        /**
         * the subscription was cancelled.
         */
        UNSUBSCRIBED,

        /**
         * result received from server. valid subscription (or in non-subscription case onetime
         * charge or free download passed successfully)
         */
        VALID,

        /**
         * result received from server. invalid subscription (or ppu validation failed)
         */
        INVALID,

        /**
         * the user declined the payment
         */
        DENIED_BY_USER,

        /**
         * used internally before any billing flow request issued
         */
        NOT_STARTED,

        /**
         * valid user in subscription that churned
         */
        CHURNED,

        FREE,

        /**
         * Notifies of an expired trial period.
         */
        TRIALEXPIRED,

        /**
         * Notifies that no payment methods are available.
         */
        PAYMENTMETHODSNOTAVAILABLE,

        /**
         * Notifies that the item was already bought.
         */
        ITEMALREADYBOUGHT,

        /**
         * a free purchase completed successfully
         */
        FREESUCCESS,
        /**
         * a trial purchase completed successfully
         */
        TRIALSUCCESS,
        /**
         * a per download purchase completed successfully
         */
        PERDOWNLOADSUCCESS,
        /**
         * a per period start succeeded for the purchase
         */
        PERPERIODSTARTSUCCESS,
        /**
         * a per period continuation succeeded for the purchase
         */
        PERPERIODCONTINUESUCCESS,
        /**
         * a per period end succeeded for the purchase
         */
        PERPERIODENDSUCCESS,
        /**
         * a onetime charge received for the purchase
         */
        ONETIMECHARGESUCCESS,
        /**
         * subscription was successfully charged to the user account
         */
        SUBSCRIPTIONSUCCESS;
    }

    /**
     * Used when no server error code is available.
     */
    public static final int DEFAULT_ERROR_CODE = -1;

    protected Result result;

    protected int errorCode;

    protected String resultDescription;

    protected Status(Result result, int error, String description) {
        this.result = result;
        this.errorCode = error;
        this.resultDescription = description;
    }

    /*package*/Status(Result result, String description) {
        this(result, DEFAULT_ERROR_CODE, description);
    }

    /*package*/Status(Result result) {
        this(result, null);
    }

    /*package*/Status(final HasResultInfo res) {
        applyResultInfo(res.ResultInfo);
    }

    /*package*/Status(final ResultInfo resultInfo) {
        applyResultInfo(resultInfo);
    }

    private void applyResultInfo(final ResultInfo resultInfo) {
        // A missing result gives FAIL, and the error code and description stay at their defaults.
        if (resultInfo == null || resultInfo.Result == null) {
            result = Result.FAIL;
        } else {
            try {
                // Matching ignores case; for example "success" gives SUCCESS, while unknown text
                // is logged and gives FAIL.
                result = Result.valueOf(resultInfo.Result.toUpperCase());
            } catch (IllegalArgumentException e) {
                Log.e("LogiaPay SDK", "Status.setStatus faild to parse : " + resultInfo.Result);
                result = Result.FAIL;
            }
        }
        // The description and error code are copied even when the result text was unknown.
        if (resultInfo != null) {
            resultDescription = resultInfo.Desc;
            errorCode = resultInfo.ErrorCode;
        }
    }

    /*package*/final void copyFrom(Status status) {
        result = status.getResult();
        resultDescription = status.getResultDescription();
        errorCode = status.getErrorCode();
    }

    /*package*/final void setResultWithDescription(Result result, String resultDescription) {
        this.result = result;
        // Always resets the error code to -1, dropping any earlier server code.
        this.errorCode = DEFAULT_ERROR_CODE;
        this.resultDescription = resultDescription;
    }

    public Result getResult() {
        return result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getResultDescription() {
        return resultDescription;
    }

    public void setResult(Result result) {
        this.result = result;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setResultDescription(String resultDescription) {
        this.resultDescription = resultDescription;
    }

}
