/*
 * Binds a caller-owned list of announcements to rows. onBindViewHolder sets the title and time,
 * picks the title colour from the item's read state, and attaches a click handler that passes the
 * item to whichever listener is set.
 */
package com.zenmeno.finance.mxxxx.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.mxxxx.model.NewsItem;

import java.util.List;

/** The announcements list: title and publish time per row, read ones in the read colour; a tap reports the item. */
public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(NewsItem item);
    }

    private final List<NewsItem> items;
    private final LayoutInflater inflater;
    /**
     * A colour int applied to read titles; unread titles get back the colours captured in each
     * Holder.
     */
    private final int readColor;
    private OnItemClickListener listener;

    public NewsAdapter(List<NewsItem> items, LayoutInflater inflater, Context context, int readColor) {
        this.items = items;
        this.inflater = inflater;
        this.readColor = readColor;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(R.layout.mxxxx_announcement_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Final so the click handler keeps the item this row was bound to.
        final NewsItem item = items.get(position);
        holder.title.setText(item.getTitle());
        holder.time.setText(item.getPublishTime());
        // Both branches set the colour, so a recycled row never keeps the read colour of its
        // previous item.
        if (item.getReadState() == 1) {
            holder.title.setTextColor(readColor);
        } else {
            holder.title.setTextColor(holder.unreadColors);
        }
        // Set anew on every bind so a recycled row reports its current item.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // taps; with none set, taps are ignored.
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView time;
        final ColorStateList unreadColors;

        Holder(View view) {
            super(view);
            title = (TextView) view.findViewById(R.id.ann_title);
            time = (TextView) view.findViewById(R.id.ann_time);
            // Taken at creation, before any bind changes the colour, so these are the layout's own
            // colours.
            unreadColors = title.getTextColors();
        }
    }
}
