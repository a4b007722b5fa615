/*
 * Holds one batch of news items read from JSON, with each item's fields bound to lowercase JSON
 * keys through Gson's SerializedName. Gson writes fields directly, so the derived impact fields
 * are filled only when setNewsAnal is called. That setter splits the analysis text into bull, bear
 * and neutral parts, or marks the item as of minor impact. getImportantLevel turns the level text
 * into a number, and isDisplayable filters on type and id length; both read the stored fields at
 * the moment they are called.
 */
package com.zenmeno.finance.m1005.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FreshNew implements Serializable {
    /**
     * Filled from the JSON key "data" and stays null when that key is absent; getList hands back
     * this same list, not a copy.
     */
    public List<NewsItem> data;

    public List<NewsItem> getList() {
        return data;
    }

    /**
     * Both this class and its outer class implement Serializable, so serializing a FreshNew also
     * serializes every element of its list.
     */
    public static class NewsItem implements Serializable {
        /**
         * 这个是新闻的唯一id号
         */
        @SerializedName("newsid")
        private String newsId;
        /**
         * 新闻标题
         */
        @SerializedName("newstitle")
        private String newsTitle;
        /**
         * 发布时间
         */
        @SerializedName("publishtime")
        private String publishTime;
        /**
         * 新闻类型
         */
        @SerializedName("newstype")
        private String newsType;
        /**
         * 新闻内容
         */
        @SerializedName("content")
        private String content;
        /**
         * 重要级别
         */
        @SerializedName("importantlevel")
        private String importantLevel;
        /**
         * 国家
         */
        @SerializedName("country")
        private String country;
        /**
         * 上期值
         */
        @SerializedName("previousvalue")
        private String previousValue;
        /**
         * 预测值
         */
        @SerializedName("forecasevalue")
        private String forecastValue;
        /**
         * 公布值
         */
        @SerializedName("currentvalue")
        private String currentValue;
        /**
         * 新闻基本面分析（多 空 中立 ||）
         */
        @SerializedName("newsanal")
        private String newsAnal;

        /**
         * impactBull, impactBear, impactNeutral and impactMinor have no SerializedName;
         * setNewsAnal writes them, and JSON maps to them only under these exact Java names.
         */
        private String impactBull;

        private String impactBear;

        private String impactNeutral;
        /**
         * 新闻状态
         */
        private int state;
        private String impactMinor;

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getNewsId() {
            return newsId;
        }

        public void setNewsId(String newsId) {
            this.newsId = newsId;
        }

        public String getNewsTitle() {
            return newsTitle;
        }

        public void setNewsTitle(String newsTitle) {
            this.newsTitle = newsTitle;
        }

        public String getNewsType() {
            return newsType;
        }

        public void setNewsType(String newsType) {
            this.newsType = newsType;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getPreviousValue() {
            return previousValue;
        }

        public void setPreviousValue(String previousValue) {
            this.previousValue = previousValue;
        }

        public String getForecastValue() {
            return forecastValue;
        }

        public void setForecastValue(String forecastValue) {
            this.forecastValue = forecastValue;
        }

        public String getCurrentValue() {
            return currentValue;
        }

        public void setCurrentValue(String currentValue) {
            this.currentValue = currentValue;
        }


        public String getImpactMinor() {
            return impactMinor;
        }

        public void setImpactMinor(String impactMinor) {
            this.impactMinor = impactMinor;
        }

        public String getImpactBull() {
            return impactBull;
        }

        public void setImpactBull(String impactBull) {
            this.impactBull = impactBull;
        }

        public String getImpactBear() {
            return impactBear;
        }

        public void setImpactBear(String impactBear) {
            this.impactBear = impactBear;
        }

        public String getImpactNeutral() {
            return impactNeutral;
        }

        public void setImpactNeutral(String impactNeutral) {
            this.impactNeutral = impactNeutral;
        }

        /**
         * 返回新闻的重要级别 1、2、3，无法识别时为0
         */
        public int getImportantLevel() {
            // Only an exact string match counts: "1" gives 1, while null, " 1", "01" or "4" all
            // fall through to 0.
            if ("1".equals(importantLevel)) {
                return 1;
            } else if ("2".equals(importantLevel)) {
                return 2;
            } else if ("3".equals(importantLevel)) {
                return 3;
            }
            return 0;
        }

        public void setImportantLevel(String importantLevel) {
            this.importantLevel = importantLevel;
        }

        public String getCountry() {
            return country;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public String getNewsAnal() {
            return newsAnal;
        }

        /**
         * 设置解析基本面分析结果，通过 split("\\|")
         */
        public void setNewsAnal(String newsAnal) {
            this.newsAnal = newsAnal;
            // Null or empty input is stored but leaves all four impact fields as they were.
            if (null != newsAnal && !"".equals(newsAnal)) {
                // "||" is caught before splitting, where it would give three empty parts; it sets
                // only the minor-impact text and leaves bull, bear and neutral untouched.
                if ("||".equals(newsAnal)) {
                    setImpactMinor("影响较小");
                } else {
                    // The limit -1 keeps trailing empty parts: "a|b|" gives ["a","b",""], while
                    // "a" gives ["a"], and the length checks below then fill bear and neutral with
                    // "".
                    String[] anal = newsAnal.split("\\|", -1);
                    //多
                    setImpactBull(anal[0]);
                    //空
                    setImpactBear(anal.length > 1 ? anal[1] : "");
                    //中
                    setImpactNeutral(anal.length > 2 ? anal[2] : "");
                    // Clears any minor-impact text left from an earlier "||" value, so the two
                    // forms never both hold text.
                    setImpactMinor("");
                }
            }

        }

        public String getPublishTime() {
            return publishTime;
        }

        public void setPublishTime(String publishTime) {
            this.publishTime = publishTime;
        }

        /**
         * 是否可显示：
         * 过滤新闻内置规定
         */
        public boolean isDisplayable() {
            // Hidden when the type is "118" or "119" or the id is not exactly 18 characters long;
            // newsType and newsId must both be non-null for this call.
            if (getNewsType().equals("119") || getNewsType().equals("118") || getNewsId().length() != 18) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            // Prints the raw importantLevel text, not the number that getImportantLevel returns,
            // and also prints content, which has no getter.
            return "FreshNew [newsid=" + newsId + ", newstitle=" + newsTitle + ", publishtime=" + publishTime
                    + ", newstype=" + newsType + ", content=" + content + ", importantlevel=" + importantLevel
                    + ", country=" + country + ", previousvalue=" + previousValue + ", forecasevalue=" + forecastValue
                    + ", currentvalue=" + currentValue + ", newsanal=" + newsAnal + ", impact_duo=" + impactBull
                    + ", impact_kong=" + impactBear + ", impact_zhong=" + impactNeutral + ", impact_jiaoxiao="
                    + impactMinor + "]";
        }
    }

}
