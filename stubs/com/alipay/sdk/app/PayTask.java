package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for Alipay's client (billing, not rebuilt): it answers unpaid ("6001", cancelled by the
 * user) unless a test's own call has set the next result.
 */
public class PayTask {
    private static String nextResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    /** For tests only: the resultStatus the next payment answers with. */
    public static void setNextResultStatus(String resultStatus) {
        nextResultStatus = resultStatus;
    }

    /** Answers "resultStatus={...};memo={};result={...}" for the order. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = nextResultStatus;
        nextResultStatus = "6001";
        return "resultStatus={" + status + "};memo={};result={" + orderInfo + "}";
    }
}
