/*
 * Shows related videos as RecyclerView rows with a thumbnail, a title and a play count. Each bound
 * row view carries its VideoItem as its tag. The adapter itself is every row's click listener: it
 * reads that tag and passes the item to the OnVideoClickListener given through setListener.
 * setListener should be called before rows can be tapped, because onClick calls the listener
 * directly.
 */
package com.zenmeno.finance.m2007.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenmeno.finance.R;
import com.zenmeno.finance.m2007.tools.VideoItem;

import java.util.List;

/**
 * @描述: 视频详情页相关视频适配器
 */

public class VideoDetailAdapter extends RecyclerView.Adapter
        implements View.OnClickListener {
    private List<VideoItem> items;
    private LayoutInflater inflater;
    private Context context;
    private OnVideoClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because newViewHolder is the only place holders are made, and it always
        // returns a VideoDetailViewHolder.
        bindItem((VideoDetailViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    public interface OnVideoClickListener {
        void onVideoClick(VideoItem vid);
    }

    public void setListener(OnVideoClickListener listener) {
        this.listener = listener;
    }


    public VideoDetailAdapter(List<VideoItem> items, LayoutInflater inflater, Context context) {
        this.items = items;
        this.inflater = inflater;
        this.context = context;
    }

    public VideoDetailViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attach leaves attaching the row to the RecyclerView, while the parent
        // still supplies the layout params.
        View item = inflater.inflate(R.layout.m2007_detail_item, parent, false);
        TypedValue value = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a drawable resource id, so
        // rows show the theme's press feedback; true follows attribute references down to the
        // final resource.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, value, true);
        item.setBackgroundResource(value.resourceId);
        // One listener serves every row; which video was tapped is carried by the tag set in
        // bindItem, not by the listener.
        item.setOnClickListener(this);
        return new VideoDetailViewHolder(item);
    }

    public void bindItem(VideoDetailViewHolder holder, int position) {
        holder.titleView.setText(items.get(position).getTitle());
        holder.playCountView.setText(items.get(position).getPlayCount() + " 次播放");
        Glide
                .with(context)
                .load(items.get(position).getImageUrl())
                .placeholder(R.drawable.newslist_img_small_default)
                .into(holder.thumbnail);
        // The tag is reset on every bind, so a recycled row reports the item it now shows rather
        // than the one it showed before.
        holder.itemView.setTag(items.get(position));

    }


    @Override
    public int getItemCount() {
        //返回总行数
        if (items == null || items.size() == 0) {
            // A null list and an empty list both give zero rows.
            return 0;
        }
        return items.size();
    }

    @Override
    public void onClick(View view) {
        // The tag is the VideoItem stored by bindItem for this row.
        VideoItem vi = (VideoItem) view.getTag();
        this.listener.onVideoClick(vi);
    }

    static class VideoDetailViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView titleView;
        TextView playCountView;

        public VideoDetailViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.video_detail_item_img);
            titleView = (TextView) v.findViewById(R.id.video_detail_item_title);
            playCountView = (TextView) v.findViewById(R.id.video_detail_item_related);
        }
    }
}
