package com.zenmeno.finance.a1007.model;

/**
 * Gson body of an analyst request in FinanceApi; the fields are the JSON keys.
 */
public class AnalystListResponse {
    public String code;
    public String msg;
}
