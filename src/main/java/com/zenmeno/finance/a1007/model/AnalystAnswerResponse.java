package com.zenmeno.finance.a1007.model;

import java.util.List;

/**
 * Gson body of an analyst request in FinanceApi; the fields are the JSON keys.
 */
public class AnalystAnswerResponse {
    public String code;
    public String msg;
    public List<AnalystQaResponse.Item> data;
}
