/*
 * Holds the decoded reply of the analyst-list request; A1007Analyst_QA_A treats code "0" with
 * non-null data as success and otherwise shows msg.
 */
package com.zenmeno.finance.a1007.model;

import java.util.List;

/**
 * Gson body of an analyst request in FinanceApi; the fields are the JSON keys.
 */
public class AnalystListResponse {
    public String code;
    public String msg;
    public List<Analyst> data;

    /** An analyst; online "1" while answering questions. */
    public static class Analyst {
        public String expertid;
        public String name;
        public String title;
        public String online;
        public String avatar;
    }
}
