/*
 * Binds a list of NewsItem objects to list rows that show an optional image, a title and a time.
 * Rows are inflated once and then reused through convertView. For each row, getView sets the image
 * visibility, picks the title color from the item's title flag, and takes the time either straight
 * from the item or from RequestSigner.formatNewsTime with the key set by setKey.
 */
package com.zenmeno.finance.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.m1010.util.NewsUrlBuilder;
import com.zenmeno.finance.m2006.util.NewsItem;

import java.util.List;

public class NewsListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<NewsItem> items;
    private Context context;
    /**
     * Color used for titles whose title flag is 1; every other flag value uses the
     * item_title_color resource.
     */
    private int textColor;
    /**
     * Key passed to RequestSigner.formatNewsTime with each publish time. It stays "0" until setKey
     * replaces it.
     */
    private String key = "0";

    public NewsListAdapter(LayoutInflater inflater, Context context, List<NewsItem> items, int textColor) {
        this.inflater = inflater;
        this.context = context;
        this.items = items;
        this.textColor = textColor;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can report zero rows before any data exists.
        if (items == null || items.size() == 0) return 0;
        return items.size();
    }

    /**
     * Callers must pass a position from 0 to size minus 1; List.get throws for anything else.
     */
    public NewsItem getNewsItem(int position) {
        return items.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so the id handed to click listeners does not identify the item.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A reused row keeps the visibility and color it had for an earlier item, which is why
        // both branches below set them again.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.m1010_newslistitems, parent, false);
        }

        ImageView imageView = (ImageView) ViewFinder.findView(convertView, R.id.newsImage);
        TextView head = (TextView) ViewFinder.findView(convertView, R.id.newsHead);
        TextView time = (TextView) ViewFinder.findView(convertView, R.id.newsTime);

        // A null or empty URL sets the image to GONE, so it takes no space in the row instead of
        // showing a blank area.
        if (getNewsItem(position).getImageUrl() == null || getNewsItem(position).getImageUrl().equals("")) {
            imageView.setVisibility(View.GONE);
        } else {
            NewsUrlBuilder.loadImage(context, getNewsItem(position).getImageUrl(), imageView, R.drawable.newslist_image_default);
            imageView.setVisibility(View.VISIBLE);
        }

        head.setText(getNewsItem(position).getTitle());

        // Read through items.get rather than getNewsItem; both return the same element for a valid
        // position.
        applyTitleColor(head, items.get(position).getTitleFlag());

        // Items with id "0" carry their own display time
        if (items.get(position).getId().equals("0")) {
            time.setText(items.get(position).getTime());
        } else {
            // Until setKey is called, the key passed here is "0".
            time.setText(RequestSigner.formatNewsTime(key, getNewsItem(position).getPublishTime()));
        }
        return convertView;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Flag 1 selects the constructor's color; any other value, including 0, falls back to the
     * resource color.
     */
    private void applyTitleColor(TextView head, int titleFlag) {
        if (titleFlag == 1)
            head.setTextColor(textColor);
        else {
            head.setTextColor(context.getResources().getColor(R.color.item_title_color));
        }
    }
}
