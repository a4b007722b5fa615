/*
 * Lays out VideoItems two per ListView row: row p shows item 2p on the left and item 2p+1 on the
 * right. Row views are recycled through a GridViewHolder kept in the view's tag. Tapping either
 * image opens VideoDetailA with that item's video id, unless the id is null or empty. The adapter
 * keeps the list it was given, so the owner changes that list in place and calls
 * notifyDataSetChanged.
 */
package com.zenmeno.finance.m2007.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmeno.finance.R;
import com.zenmeno.finance.m2007.tools.VideoItem;
import com.zenmeno.finance.m2007.ui.VideoDetailA;

import java.util.List;

/**
 * @描述: 视频列表适配器，每行显示两项
 */

public class VideoGridAdapter extends BaseAdapter {
    private List<VideoItem> items;
    private LayoutInflater inflater;
    private Context context;

    public VideoGridAdapter(List<VideoItem> items, LayoutInflater inflater, Context context) {
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    @Override
    public int getCount() {
        //返回总行数
        return (int) Math.ceil(items.size() / 2.0);
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        GridViewHolder holder;

        // A row layout is inflated only when there is no recycled view, and its child views are
        // looked up once and cached in the holder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.m2007_text_video_item, parent , false);
            holder = new GridViewHolder();

            holder.leftImage = (ImageView) convertView.findViewById(R.id.iv_bg_1);
            holder.leftTitle = (TextView) convertView.findViewById(R.id.tv_title_1);
            holder.rightImage = (ImageView) convertView.findViewById(R.id.iv_bg_2);
            holder.rightTitle = (TextView) convertView.findViewById(R.id.tv_title_2);

            convertView.setTag(holder);
        } else {
            holder = (GridViewHolder) convertView.getTag();
        }

        // Row 2, for example, binds items 4 and 5.
        loadImage(holder.leftImage, items.get(position * 2).getImageUrl(), items.get(position * 2).getTitle());
        holder.leftTitle.setText(items.get(position * 2).getTitle());
        // Listeners are set again on each bind, so a recycled view's clicks use the indices of the
        // row it now shows through the captured final position.
        holder.leftImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoDetail(items.get(position * 2).getVideoId());
            }
        });

        holder.rightImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openVideoDetail(items.get(position * 2 + 1).getVideoId());
            }
        });
        // Item 2p+1 is read for every row, so the list must have an even size; the list page adds
        // an empty item when the count is odd.
        loadImage(holder.rightImage, items.get(position * 2 + 1).getImageUrl(), items.get(position * 2 + 1).getTitle());
        holder.rightTitle.setText(items.get(position * 2 + 1).getTitle());


        return convertView;
    }

    private void loadImage(ImageView view, String imageUrl, String title) {
        // A null title, as on the empty padding item, loads without the default placeholder.
        if (title != null) {
            Glide
                    .with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .placeholder(R.drawable.newslist_img_small_default)
                    .into(view);
        } else {
            Glide
                    .with(context)
                    .load(imageUrl)
                    .centerCrop()
                    .into(view);
        }

    }

    private void openVideoDetail(String vid) {
        // Taps on an item with a null or empty id do nothing, which covers the empty padding item.
        if (vid != null && !vid.equals("")) {
            Intent intent = new Intent();
            intent.setClass(context, VideoDetailA.class);
            // The id goes under the "VID" extra, the same key the list page uses when opening the
            // header video.
            intent.putExtra("VID", vid);
            context.startActivity(intent);
        }
    }

    private static class GridViewHolder {
        private ImageView leftImage;
        private TextView leftTitle;
        private ImageView rightImage;
        private TextView rightTitle;

    }
}
