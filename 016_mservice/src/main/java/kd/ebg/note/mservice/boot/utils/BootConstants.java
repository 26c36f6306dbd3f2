/*
 * Shared string constants: names for the pay, payment query, balance and detail methods, plus two
 * error code values.
 */
package kd.ebg.note.mservice.boot.utils;

public interface BootConstants {
    String methodPay = "pay";
    String methodQueryPay = "queryPay";
    String methodBalance = "balance";
    String methodDetail = "detail";

    String errorCodePre = "preException";
    String errorCodeBiz = "serviceException";
}
