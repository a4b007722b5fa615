package com.zenmeno.finance.a1007.model;

/**
 * Gson body of FinanceApi.getAnalyst (one analyst's answers): the same body as AnalystQaResponse.
 */
public class AnalystAnswerResponse extends AnalystQaResponse {
}
