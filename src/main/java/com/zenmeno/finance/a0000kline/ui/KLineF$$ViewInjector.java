/*
 * Copies twelve views out of a KLineF layout into the fragment's fields and clears them again.
 * inject looks up each resource id through the finder, casts the view it finds to the field's type
 * and assigns it. The quoted text names the field, so a failure message can point at it. reset
 * sets the same twelve fields back to null, so the fragment stops holding those views.
 */
package com.zenmeno.finance.a0000kline.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.github.mikephil.charting.charts.CombinedChart;
import com.zenmeno.finance.R;

/**
 * The bound T extends KLineF lets inject and reset write the package-private fields of KLineF, or
 * of a subclass, directly.
 */
public class KLineF$$ViewInjector<T extends KLineF> implements ButterKnife.Injector<T> {

    @Override
    public void inject(ButterKnife.Finder finder, T target, Object source) {
        // findRequiredView fails instead of returning null when the id is missing from source, so
        // every field below is non-null once inject returns. castView then converts the view to
        // the field type and reports the field name if the class does not match.
        target.klineChartMaster = (CombinedChart) finder.castView((View) finder.findRequiredView(source, R.id.kline_chart_master, "field 'klineChartMaster'"), R.id.kline_chart_master, "field 'klineChartMaster'");
        target.klineChartDeputy = (CombinedChart) finder.castView((View) finder.findRequiredView(source, R.id.kline_chart_deputy, "field 'klineChartDeputy'"), R.id.kline_chart_deputy, "field 'klineChartDeputy'");
        target.data2show_master = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.data2show_master, "field 'data2show_master'"), R.id.data2show_master, "field 'data2show_master'");
        target.data2show_deputy = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.data2show_deputy, "field 'data2show_deputy'"), R.id.data2show_deputy, "field 'data2show_deputy'");
        target.parameter_ma0 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_ma0, "field 'parameter_ma0'"), R.id.parameter_ma0, "field 'parameter_ma0'");
        target.parameter_ma1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_ma1, "field 'parameter_ma1'"), R.id.parameter_ma1, "field 'parameter_ma1'");
        target.parameter_ma2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_ma2, "field 'parameter_ma2'"), R.id.parameter_ma2, "field 'parameter_ma2'");
        target.parameter_index_default = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_index_default, "field 'parameter_index_default'"), R.id.parameter_index_default, "field 'parameter_index_default'");
        target.parameter_index0 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_index0, "field 'parameter_index0'"), R.id.parameter_index0, "field 'parameter_index0'");
        target.parameter_index1 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_index1, "field 'parameter_index1'"), R.id.parameter_index1, "field 'parameter_index1'");
        target.parameter_index2 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_index2, "field 'parameter_index2'"), R.id.parameter_index2, "field 'parameter_index2'");
        target.parameter_index3 = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.parameter_index3, "field 'parameter_index3'"), R.id.parameter_index3, "field 'parameter_index3'");
    }

    @Override
    public void reset(T target) {
        // Each field cleared here matches one assigned in inject, so a field added to one method
        // needs the same line in the other.
        target.klineChartMaster = null;
        target.klineChartDeputy = null;
        target.data2show_master = null;
        target.data2show_deputy = null;
        target.parameter_ma0 = null;
        target.parameter_ma1 = null;
        target.parameter_ma2 = null;
        target.parameter_index_default = null;
        target.parameter_index0 = null;
        target.parameter_index1 = null;
        target.parameter_index2 = null;
        target.parameter_index3 = null;
    }
}
