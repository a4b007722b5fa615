/*
 * Full-screen pager over an article's images. The intent supplies a JSON list of images and the
 * URL of the image that was tapped. parseImageUrls turns the list into ArticleImage items and
 * finds the tapped index, then initViewPager shows one zoomable page per item, starting at that
 * index. Each page shows its image loaded with Glide, its alt text and a one-based page counter.
 */
package com.zenmeno.finance.m1010.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmeno.finance.R;
import com.zenmeno.finance.a0000.ui.BaseActivity;
import com.zenmeno.finance.a0000.view.ViewFinder;
import com.zenmeno.finance.m1010.util.ArticleImage;
import com.zenmeno.finance.m1010.view.MyViewPager;
import com.zenmeno.finance.m1010.view.ZoomableImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZoomImageActivity extends BaseActivity{

    private MyViewPager viewPager;

    private String imageUrls;
    private Bundle extras;
    private String currentUrl;

    private ArticleImage currentItem;
    private int currentIndex;

    //json数据列表
    private List<ArticleImage> items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zoomimage);

        extras = getIntent().getExtras();
        // ImgUrls may arrive as a quoted, escaped JSON string. CurrentUrl must equal one item's
        // src exactly for the pager to open on that image.
        imageUrls = extras.getString("ImgUrls");
        currentUrl = extras.getString("CurrentUrl");

        items = new ArrayList<>();

        parseImageUrls();
        initViewPager();
    }

    /**
     * json解析
     */
    private void parseImageUrls()
    {
        try {
            // Unwraps the quoting: a quote just before [ or just after ] is dropped, and each
            // backslash-quote becomes a plain quote, so "[{\"src\":\"a\"}]" becomes [{"src":"a"}].
            imageUrls = imageUrls.replace("\"[", "[").replace("]\"", "]").replace("\\\"", "\"");

            JSONArray json = new JSONArray(imageUrls);

            for(int i=0; i<json.length(); i++)
            {
                JSONObject obj = json.getJSONObject(i);
                // Each object needs both alt and src. A missing key throws, which stops parsing
                // and keeps only the items added so far.
                currentItem = new ArticleImage();
                currentItem.setAlt(obj.getString("alt"));
                currentItem.setSrc(obj.getString("src"));

                items.add(currentItem);

                // With no match, currentIndex stays 0 and the pager opens on the first image. If
                // several items match, the last one wins.
                if(currentUrl.equals(currentItem.getSrc()))
                    currentIndex = i;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * viewpager初始化
     */
    private void initViewPager()
    {
        viewPager = (MyViewPager)findViewById(R.id.id_viewpager);
        if(viewPager != null)
        {
            viewPager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return items == null ? 0 : items.size();
                }

                @Override
                public Object instantiateItem(ViewGroup container,int position){
                    // A page is inflated fresh for each position and removed in destroyItem.
                    // isViewFromObject can compare by identity because the page view itself is
                    // returned as the key.
                    View container_view = LayoutInflater.from(ZoomImageActivity.this).inflate(R.layout.zoom_img_item,null);
                    ZoomableImageView image = (ZoomableImageView)container_view.findViewById(R.id.zoom_img);
                    TextView currPag = (TextView) ViewFinder.findView(container_view, R.id.currPag);
                    TextView countPag = (TextView) ViewFinder.findView(container_view, R.id.countPage);
                    TextView alt_text = (TextView) ViewFinder.findView(container_view, R.id.alt_text);

                    Glide.with(ZoomImageActivity.this).load(items.get(position).getSrc()).placeholder(R.drawable.newslist_image_default).into(image);
                    // The counter is one-based: position 0 shows 1 out of items.size().
                    currPag.setText(""+(position+1));
                    countPag.setText(""+items.size());
                    alt_text.setText(items.get(position).getAlt());
                    container.addView(container_view);
                    return container_view;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View)object);
                }

                @Override
                public boolean isViewFromObject(View arg0, Object arg1) {
                    return arg0 == arg1;
                }
            });
            // Runs after the adapter is set, so the parsed index refers to an existing page.
            viewPager.setCurrentItem(currentIndex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
