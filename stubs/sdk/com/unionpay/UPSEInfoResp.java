package com.unionpay;

/**
 * Stand-in for the UnionPay SDK's result constants (the SDK is not served by any registry).
 */
public class UPSEInfoResp {

    public static final String ERROR_TIMEOUT = "timeout";
}
