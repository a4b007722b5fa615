/*
 * Holds the decoded reply of the all-answers request and, through AnalystAnswerResponse, of one
 * analyst's answers; code "0" with non-null data counts as success, and each item fills one list
 * row.
 */
package com.zenmeno.finance.a1007.model;

import java.util.List;

/**
 * Gson body of an analyst request in FinanceApi; the fields are the JSON keys.
 */
public class AnalystQaResponse {
    public String code;
    public String msg;
    public List<Item> data;

    /** A question and its analyst's answer; time in epoch seconds. */
    public static class Item {
        public String qid;
        public String expertid;
        public String expertname;
        public String asker;
        public String question;
        public String answer;
        public String time;
    }
}
