/*
 * Gson-mapped news feed reply in which code, timestamp and msg wrap a list of News items, each
 * holding ids, title, publish time, picture, link, key and flag read from the JSON keys named in
 * @SerializedName. Both classes are Serializable, so a whole reply or a single item can travel in
 * an Intent or Bundle.
 */
package com.zenmeno.finance.m1010.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class NewsResponse implements Serializable{

    public String code;
    public String timestamp;
    public String msg;
    public List<News> news;

    /**
     * Returns the field itself rather than a copy, and it is null when the reply had no news key.
     */
    public List<News> getList() {
        return news;
    }


    public static class News implements Serializable {
	
		@SerializedName("oid")
		public String oid;
		@SerializedName("nid")
		public String NewsID;		//	新闻id
		@SerializedName("title")
		public String NewsTitle;	//	新闻标题
		@SerializedName("publish")
		public String NewsTime;		//	发表时间
		@SerializedName("picture")
		public String FirstColImage;	//	图片url
		public int readState = 0;//阅读状态 0未读 1已读
		public String NewsColumn;//栏目的名称
        public String pid;
        @SerializedName("url")
        public String newsUrl;
        @SerializedName("key")
        public String newKey;
        @SerializedName("flag")
        public String newFlag;

        public String getNewsID() {
            return NewsID;
        }
    
        public String getNewsTitle() {
            return NewsTitle;
        }

        public String getNewsTime() {
            return NewsTime;
        }

        public String getFirstColImage() {
            return FirstColImage;
        }
    
        public int getReadState()
        {
            return readState;
        }

		public String getNewsColumn()
		{
		    return NewsColumn;
		}

		public void setReadState(int ReadState) {
			this.readState = ReadState;
		}

		public void setNewsColumn(String NewsColumn)
		{
			this.NewsColumn = NewsColumn;
		}

        public void setNewsID(String NewsID) {
            this.NewsID = NewsID;
        }
    
        public void setNewsTitle(String NewsTitle) {
            this.NewsTitle = NewsTitle;
        }

        public void setNewsTime(String NewsTime) {
            this.NewsTime = NewsTime;
        }
    
        public void setFirstColImage(String FirstColImage) {
            this.FirstColImage = FirstColImage;
        }

        public String getOid() {
            return oid;
        }

        public void setOid(String oid) {
            this.oid = oid;
        }

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }


        /**
         * newsUrl, newKey and newFlag have getters but no setters, so outside code sets them only
         * through Gson or by writing the public fields.
         */
        public String getNewsUrl() {
            return newsUrl;
        }

        public String getNewKey() {
            return newKey;
        }

        public String getNewFlag() {
            return newFlag;
        }

        /**
         * Leaves out pid, newsUrl, newKey and newFlag, so the link fields never show up in logged
         * output.
         */
        @Override
        public String toString() {
            return "News{" +
                    "oid='" + oid + '\'' +
                    ", NewsID='" + NewsID + '\'' +
                    ", NewsTitle='" + NewsTitle + '\'' +
                    ", NewsTime='" + NewsTime + '\'' +
                    ", FirstColImage='" + FirstColImage + '\'' +
                    ", readState=" + readState +
                    ", NewsColumn='" + NewsColumn + '\'' +
                    '}';
        }
    }
}
