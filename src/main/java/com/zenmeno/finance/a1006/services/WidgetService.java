/*
 * The widget host gets a PriceRows through onGetViewFactory and reads its rows through getCount
 * and getViewAt. rows starts empty and is refilled by onDataSetChanged with a copy of
 * CustomAppWidgetProvider's cached list. Each row shows name, last price and rate, colours the
 * rate by its sign, and carries its index for the provider's click template.
 */
package com.zenmeno.finance.a1006.services;

import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.zenmeno.finance.R;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.receiver.CustomAppWidgetProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of the home-screen widget's list: the watch-list quotes CustomAppWidgetProvider cached. A row's tap
 * fills "position" into the provider's to_detail template.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new PriceRows(getApplicationContext());
    }

    static class PriceRows implements RemoteViewsFactory {
        private final Context context;
        /**
         * Starts empty, so until the first onDataSetChanged the widget has no rows.
         */
        private List<PriceData> rows = new ArrayList<PriceData>();

        PriceRows(Context context) {
            this.context = context;
        }

        @Override
        public void onCreate() {
        }

        @Override
        public void onDataSetChanged() {
            List<PriceData> cached = CustomAppWidgetProvider.getCachedPrices();
            // A copy, so later changes to the provider's list do not alter what this factory reads
            // between refreshes; a null cache gives zero rows.
            rows = cached == null ? new ArrayList<PriceData>() : new ArrayList<PriceData>(cached);
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public RemoteViews getViewAt(int position) {
            PriceData p = rows.get(position);
            RemoteViews row = new RemoteViews(context.getPackageName(), R.layout.a1006_app_widget_item);
            row.setTextViewText(R.id.widget_name, p.getPrice_name());
            row.setTextViewText(R.id.widget_last, p.getPrice_last());
            // A null rate shows as just % and is coloured up, since it does not start with -.
            // "-1.25" shows as -1.25% in alerts_down, and "0.50" as 0.50% in alerts_up.
            String rate = p.getPrice_updownrate() == null ? "" : p.getPrice_updownrate();
            row.setTextViewText(R.id.widget_rate, rate + "%");
            row.setTextColor(R.id.widget_rate, context.getResources()
                    .getColor(rate.startsWith("-") ? R.color.alerts_down : R.color.alerts_up));
            // Only the index is filled in; the provider's to_detail template supplies the rest of
            // the intent.
            row.setOnClickFillInIntent(R.id.widget_item, new Intent().putExtra("position", position));
            return row;
        }

        @Override
        public RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions and hasStableIds is false, so after each refresh the host binds
            // rows by position.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }
    }
}
