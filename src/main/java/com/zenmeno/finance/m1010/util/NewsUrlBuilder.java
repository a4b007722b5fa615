/*
 * Builds signed links to article detail pages and loads images into ImageViews. Each URL method
 * reads a fresh timestamp for the held Context, signs the ids concatenated with that timestamp,
 * and appends both as time and key next to the ids. The static image helpers need no instance:
 * they choose Picasso or Glide, show resId as the placeholder, and append a size suffix for the
 * default avatar.
 */
package com.zenmeno.finance.m1010.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.squareup.picasso.Picasso;
import com.zenmeno.finance.R;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.a1007.image.ImageTransformation;

public class NewsUrlBuilder {

	
	private Context context;
	
	public NewsUrlBuilder(Context context) {
		this.context = context;
	}
	
    /**
     * oid must be non-null because equals is called on it. Oid 101 selects the otcbeta path and
     * any other value selects the oem path; oid 101 with nid 5 signs "1015" followed by the
     * timestamp.
     */
    public String getDetailUrl(String oid, String nid) {
        String timestamp = RequestSigner.getTimestamp(context);
        String key = RequestSigner.sign(oid + nid + timestamp);
        if (oid.equals("101")) {
            return "http://htmdata.newsfeed.example/15/otcbeta/detail.php?s=YOUR_APP_KEY&oid="
                    + oid + "&nid=" + nid + "&time=" + timestamp + "&key=" + key;
        }
        return "http://htmdata.newsfeed.example/15/oem/detail.php?s=YOUR_APP_KEY&oid="
                + oid + "&nid=" + nid + "&time=" + timestamp + "&key=" + RequestSigner.sign(oid + nid + timestamp);
    }

    public String getTopNewsUrl(String oid, String nid) {
        String timestamp = RequestSigner.getTimestamp(context);
        return "http://htmdata.newsfeed.example/fx/16/news/top_detail.php?s=YOUR_APP_KEY&oid="
                + oid + "&nid=" + nid + "&time=" + timestamp + "&key=" + RequestSigner.sign(oid + nid + timestamp);
    }

    /**
     * pid sits between oid and nid in the signed string, so oid 1, pid 2, nid 3 signs "123" plus
     * the timestamp.
     */
    public String getPaperDetailUrl(String oid, String pid, String nid) {
        String timestamp = RequestSigner.getTimestamp(context);
        return "http://htmdata.newsfeed.example/15/content/paper/detail.php?s=YOUR_APP_KEY&oid="
                + oid + "&pid=" + pid + "&nid=" + nid + "&time=" + timestamp + "&key=" + RequestSigner.sign(oid + pid + nid + timestamp);
    }

    public String getExchangeUrl(String oid, String nid) {
        String timestamp = RequestSigner.getTimestamp(context);
        String url = "http://htmdata.newsfeed.example/15/exchange/detail.php?s=YOUR_APP_KEY&oid="
                + oid + "&nid=" + nid + "&time=" + timestamp + "&key=" + RequestSigner.sign(oid + nid + timestamp);
        Log.e("DEV", "url" + url);
        return url;
    }

    public String getWenDetailUrl(String oid, String nid) {
        String timestamp = RequestSigner.getTimestamp(context);
        return "http://htmdata.newsfeed.example/15/content/wen/detail.php?s=YOUR_APP_KEY&oid="
                + oid + "&nid=" + nid + "&time=" + timestamp + "&key=" + RequestSigner.sign(oid + nid + timestamp);
    }

    /**
     * The suffix is added before the empty check, so the default avatar with an empty path loads
     * "_100-100.jpg" through Picasso instead of reaching Glide. path must be non-null.
     */
    public static void loadImage(Context context, String path, ImageView iv_img, int resId) {
        //如果是用户头像需后面加特定后缀：_100-100.jpg
        if (resId == R.drawable.m2002_user_default_img) {
            path = path + "_100-100.jpg";
        }
        if (!path.equals("")) {
            // A path containing sl_ anywhere is resized to 80 by 60 dp. Both Picasso loads decode
            // as RGB_565 at two bytes per pixel and are tagged with the context so they can be
            // paused or cancelled together.
            if (path.lastIndexOf("sl_") != -1) {
                Picasso.with(context).load(path).resize(dipToPx(80, context), dipToPx(60, context)).config(Bitmap.Config.RGB_565).placeholder(resId).tag(context).into(iv_img);
            } else {
                Picasso.with(context).load(path).config(Bitmap.Config.RGB_565).placeholder(resId).tag(context).into(iv_img);
            }
        } else {
            // Only an empty path gets here, and it is handed to Glide with resId as the
            // placeholder.
            Glide.with(context).load(path).placeholder(resId).into(iv_img);
        }
    }

    /**
     * The density scaling is truncated by the cast, so 25 dip at density 1.5 gives 37 px.
     */
    private static int dipToPx(int dip, Context context) {
        return (int) TypedValue.applyDimension(android.util.TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Always uses Glide, adding ImageTransformation only when greyed is true. It follows the same
     * avatar suffix rule as loadImage but has no empty-path branch.
     */
    public static void loadImageTransform(Context context, String path, ImageView iv_img, int resId, boolean greyed) {
        //如果是用户头像需后面加特定后缀：_100-100.jpg
        if (resId == R.drawable.m2002_user_default_img) {
            path = path + "_100-100.jpg";
        }
        if (greyed) {
            Glide.with(context).load(path).placeholder(resId).transform(new BitmapTransformation[]{new ImageTransformation(context)}).into(iv_img);
        } else {
            Glide.with(context).load(path).placeholder(resId).into(iv_img);
        }

    }

    /**
     * Same as loadImageTransform except that the avatar suffix is never appended.
     */
    public static void loadImageOptional(Context context, String path, ImageView iv_img, int resId, boolean greyed) {
        if (greyed) {
            Glide.with(context).load(path).placeholder(resId).transform(new BitmapTransformation[]{new ImageTransformation(context)}).into(iv_img);
        } else {
            Glide.with(context).load(path).placeholder(resId).into(iv_img);
        }

    }
}
