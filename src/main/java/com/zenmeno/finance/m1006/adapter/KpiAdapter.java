/*
 * Binds a list of KpiItem rows into a RecyclerView, each row showing name, previous, survey and
 * actual values, a shortened time and a relevance icon. The adapter itself is the click listener
 * of every row view. Each bind stores the row's KpiItem as the view's tag, so a click can hand
 * that item to the registered ItemClickListener.
 */
package com.zenmeno.finance.m1006.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeno.finance.R;
import com.zenmeno.finance.m1006.model.KpiItem;

import java.util.List;

public class KpiAdapter extends RecyclerView.Adapter<KpiAdapter.KpiViewHolder>
        implements View.OnClickListener {

    private Context context;
    private List<KpiItem> items;
    private ItemClickListener listener;
    private LayoutInflater inflater;

    public void setOnItemClickListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public KpiAdapter(Context context, List<KpiItem> items, LayoutInflater inflater) {
        this.context = context;
        // The list is kept by reference, not copied, and getItemCount reads its size on each call.
        this.items = items;
        this.inflater = inflater;
    }

    @Override
    public KpiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.country_kpi_item, parent, false);
        final TypedValue typedValue = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a drawable id, so rows show
        // the standard touch feedback.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, typedValue, true);
        itemView.setBackgroundResource(typedValue.resourceId);
        itemView.setOnClickListener(this);
        return new KpiViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(KpiViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).name);
        holder.previousView.setText(items.get(position).previous);
        String time = items.get(position).time;
        // Drops everything from the last colon onward, so "08:30:00" shows as "08:30"; the time
        // text must contain a colon.
        time = time.substring(0, time.lastIndexOf(":"));
        holder.timeView.setText(time);
        String survey = items.get(position).survey;
        // An empty survey value is shown as "--" rather than as a blank cell.
        if(survey.equals(""))
            survey = "--";
        holder.surveyView.setText(survey);
        holder.actualView.setText(items.get(position).actual);
        setRelevanceIcon(holder, position);
        // onClick reads this tag back, so it must be set on every bind to follow recycled views.
        holder.itemView.setTag(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // When no listener is registered, clicks are ignored.
            listener.onItemClick(v, (KpiItem) v.getTag());
        }
    }

    class KpiViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView previousView;
        TextView timeView;
        TextView surveyView;
        TextView actualView;
        ImageView relevanceView;

        public KpiViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.kpi_name);
            previousView = (TextView) itemView.findViewById(R.id.kpi_previous);
            timeView = (TextView) itemView.findViewById(R.id.kpi_time);
            surveyView = (TextView) itemView.findViewById(R.id.kpi_survey);
            actualView = (TextView) itemView.findViewById(R.id.kpi_actual);
            relevanceView = (ImageView) itemView.findViewById(R.id.kpi_relevance);
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, KpiItem kpiItem);
    }

    private void setRelevanceIcon(KpiViewHolder holder, int position) {
        // Only "1", "2" and "3" set an icon; any other relevance value leaves the image view as it
        // was.
        switch (items.get(position).relevance) {
            case "1":
                holder.relevanceView.setImageResource(R.drawable.m1005_l1);
                break;
            case "2":
                holder.relevanceView.setImageResource(R.drawable.m1005_l2);
                break;
            case "3":
                holder.relevanceView.setImageResource(R.drawable.m1005_l3);
                break;
        }
    }
}
