/*
 * Shows one instrument's candlestick history in two charts that move together. The master
 * CombinedChart holds candles and 5, 10 and 20 bar moving averages, and the deputy chart holds one
 * indicator chosen by indicatorIndex. onCreateView reads the fragment arguments, configures both
 * charts and calls loadKLineData; the loader answers through onResult, which parses the bars into
 * klineBeans, and buildSeries turns them into parallel dates, candle and average lists before
 * applyChartData and refreshDeputyChart fill the charts. Live quotes reach handler as message 903,
 * and mergeRealtimePrice either rewrites the last bar or appends a new one through appendBean.
 * ChartGestureSync copies the touch matrix from the touched chart to the other on each gesture,
 * and a highlight on either chart is mirrored to the other and shown in the detail panel and label
 * views.
 */
package com.zenmeno.finance.a0000kline.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.github.mikephil.charting.charts.CombinedChart;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleData;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.zenmeno.finance.R;
import com.zenmeno.finance.trading.model.DecimalFormats;
import com.zenmeno.finance.a0000.listener.LoadingListener;
import com.zenmeno.finance.a0000.listener.UdpPushListener;
import com.zenmeno.finance.a0000.ui.BaseFragment;
import com.zenmeno.finance.common.util.QuoteUtils;
import com.zenmeno.finance.common.util.RequestSigner;
import com.zenmeno.finance.common.util.ScreenUtil;
import com.zenmeno.finance.a0000kline.bean.DataParse;
import com.zenmeno.finance.a0000kline.bean.KLineBean;
import com.zenmeno.finance.a0000kline.listener.TextCallback;
import com.zenmeno.finance.a0000kline.chart.ChartDataFactory;
import com.zenmeno.finance.a0000kline.chart.ChartDataUtil;
import com.zenmeno.finance.a0000kline.chart.DecimalValueFormatter;
import com.zenmeno.finance.a0000kline.chart.IndicatorCalculator;
import com.zenmeno.finance.a0000kline.chart.KLineLoader;
import com.zenmeno.finance.a1006.data.PriceData;
import com.zenmeno.finance.a1006.listener.DetailPanel;
import com.zenmeno.finance.a1006.threads.UDPThreadManage;
import com.zenmeno.finance.a1006.tools.UDPtools;
import com.zenmeno.finance.mxxxx.model.UserPreferences;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * K线
 */
public class KLineF extends BaseFragment implements TextCallback {

    /**
     * Both offsets are turned into pixels in onCreateView and passed to setViewPortOffsets. The
     * right one leaves room for the y-axis labels drawn outside the charts, and the bottom one
     * leaves room for the master's date labels.
     */
    private static final float RIGHT_AXIS_OFFSET_DP = 60.0F;
    private static final float BOTTOM_AXIS_OFFSET_DP = 14.0F;
    /**
     * loadKLineData picks DATE_FORMAT_MINUTE for periodIndex 0 to 5 and DATE_FORMAT_DAY for 6 to
     * 8. The chosen pattern formats both the x labels and the date passed to the detail panel.
     */
    private static final String DATE_FORMAT_MINUTE = "yyyy-MM-dd HH:mm";
    private static final String DATE_FORMAT_DAY = "yyyy-MM-dd";
    /**
     * These views are filled by ButterKnife.inject in onCreateView, so none of them may be touched
     * before that call. applyThemeColors can run earlier because it only sets color fields.
     */
    @InjectView(R.id.kline_chart_master) CombinedChart klineChartMaster;
    @InjectView(R.id.kline_chart_deputy) CombinedChart klineChartDeputy;
    @InjectView(R.id.data2show_master) LinearLayout data2show_master;
    @InjectView(R.id.data2show_deputy) LinearLayout data2show_deputy;
    @InjectView(R.id.parameter_ma0) TextView parameter_ma0;
    @InjectView(R.id.parameter_ma1) TextView parameter_ma1;
    @InjectView(R.id.parameter_ma2) TextView parameter_ma2;
    @InjectView(R.id.parameter_index_default) TextView parameter_index_default;
    @InjectView(R.id.parameter_index0) TextView parameter_index0;
    @InjectView(R.id.parameter_index1) TextView parameter_index1;
    @InjectView(R.id.parameter_index2) TextView parameter_index2;
    @InjectView(R.id.parameter_index3) TextView parameter_index3;
    // 可解析字符串数字的工具类
    private static QuoteUtils numberParser = new QuoteUtils();
    /**
     * The field is static, so applyThemeColors in any instance overwrites the value that every
     * other instance sees.
     */
    public static int titleColor = Color.parseColor("#2d2f3a");
    private final int maShortPeriod = 5;
    private final int maMidPeriod = 10;
    private final int maLongPeriod = 20;
    private final int[] maPeriods = new int[]{maShortPeriod, maMidPeriod, maLongPeriod};
    /**
     * These are the what-codes for handler: the first redraws both charts and the second only the
     * deputy. They are constant variables, which lets them serve as switch case labels.
     */
    private final int redrawBothWhat = 0x111;
    private final int redrawDeputyWhat = 0x222;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the fragment.
     * Redraws and price merges posted here run on that thread, one message at a time.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case redrawBothWhat:
                    klineChartMaster.notifyDataSetChanged();
                    klineChartDeputy.notifyDataSetChanged();
                    klineChartMaster.invalidate();
                    klineChartDeputy.invalidate();
                    break;
                case redrawDeputyWhat:
                    klineChartDeputy.notifyDataSetChanged();
                    klineChartDeputy.invalidate();
                    break;
                // Message 903 carries a PriceData, and handler is passed to UDPThreadManage in
                // onResume. Quotes for any code other than stockCode are dropped; a matching quote
                // is kept in latestPrice and merged into the bars.
                case 903: {
                    PriceData priceData = (PriceData) msg.obj;
                    if (priceData != null && priceData.getPrice_code() != null
                            && stockCode.equals(priceData.getPrice_code())) {
                        latestPrice = (PriceData) msg.obj;
                        mergeRealtimePrice(latestPrice);
                    }
                    break;
                }
            }
        }
    };
    Activity activity;
    private List<KLineBean> klineBeans;
    private DataParse dataParser;
    private String period = "day";
    /**
     * Index into periodNames; 6 is "day", the fallback used when the arguments give no usable
     * period.
     */
    private int periodIndex = 6;
    private String dateFormat = "yyyy-MM-dd HH:mm:ss";
    /**
     * Positions matter here. loadKLineData treats indices below 6 as intraday, and
     * mergeRealtimePrice maps each name to a bar length in seconds.
     */
    private String[] periodNames = {"min5", "min15", "min30", "min60", "hr2", "hr4", "day", "week", "month"};
    /**
     * Selects the case in buildIndicatorData and showDetailAt and the entry in indexLabels, so it
     * must stay within 0 to 10 for the labels to work.
     */
    private int indicatorIndex = 0;
    /**
     * dates, candleEntries and the three average lists are rebuilt together by buildSeries and
     * hold one element per bar; element i belongs to klineBeans.get(i).
     */
    private ArrayList<String> dates;
    private ArrayList<CandleEntry> candleEntries;
    private ArrayList<Entry> ma5Entries;
    private ArrayList<Entry> ma10Entries;
    private ArrayList<Entry> ma20Entries;
    /**
     * True while a value is highlighted. refreshCharts then skips redrawing the master, and
     * appendBean refreshes the labels only when the highlight sits on the newest bar.
     */
    private boolean userSelecting = false;
    private int selectedIndex;
    /**
     * Bar indices at the master's left and right edges, stored by updateVisibleRange. When
     * visibleEnd is 0 or equals visibleStart, refreshDeputyChart scrolls to the newest bar instead
     * of restoring this range.
     */
    private int visibleStart = 0;
    private int visibleEnd = 0;
    /**
     * Set by scheduleInitialRedraw after the first load. From then on buildSeries no longer calls
     * initViewport, so its zoom is not multiplied again on a reload.
     */
    private boolean firstLayoutDone = false;
    /**
     * Raised by loadKLineData and lowered only in onResult after bars arrive. While it is raised,
     * including after an empty response, mergeRealtimePrice ignores quotes.
     */
    private boolean loading = false;
    private String selectedTab, stockCode, decimalArg, flag, timeFlag;
    YAxis masterLeftAxis, masterRightAxis, deputyLeftAxis, deputyRightAxis;
    private int bgColor = Color.parseColor("#1b1c21");
    private final float dashLength = 6f;
    private final float dashSpace = 6f;
    private final float dragFriction = 0.4f;
    /**
     * Horizontal zoom, set by initViewport to the bar count divided by visibleCandlesNormal.
     */
    private float scaleX = 4f;
    private final float minScale = 1f;
    private float[][] macdValues, rsiValues, bollValues, kdjValues, cciValues,
            psyValues, wrValues, dmiValues, sarValues, rocValues, trixValues;
    private final int invalidIndex = -1;
    private LoadingListener loadListener;
    private UdpPushListener udpListener;
    private int textColor = Color.parseColor("#c8cfe5");
    private int secondaryTextColor = Color.parseColor("#c8cfe5");
    private int gridColor = Color.parseColor("#2d2f3a");
    XAxis masterXAxis, deputyXAxis;
    private Long lastTime = 0L;
    private UDPThreadManage udpManager;
    private PriceData latestPrice;
    DetailPanel detailPanel;
    private int rightOffset = 120;
    private int bottomOffset = 32;
    /**
     * initViewport zooms so that about this many bars fill the chart width; scaleForCount also
     * halves counts below it.
     */
    private final float visibleCandlesNormal = 45f;

    /**
     * Static index into decimalFormats, set from the "decimal" argument. It is shared by every
     * instance and read by roundToPrecision and the axis formatters.
     */
    public static int precisionIndex = 2;
    public static DecimalFormat[] decimalFormats = new DecimalFormat[]{DecimalFormats.FORMAT_0, DecimalFormats.FORMAT_1, DecimalFormats.FORMAT_2, DecimalFormats.FORMAT_3, DecimalFormats.FORMAT_4};

    /**
     * Colors only the three average labels and the indicator name; the four indicator value views
     * keep their layout color.
     */
    private void applyTextColors() {
        parameter_ma0.setTextColor(textColor);
        parameter_ma1.setTextColor(textColor);
        parameter_ma2.setTextColor(textColor);
        parameter_index_default.setTextColor(textColor);
    }

    /**
     * The host activity must implement UdpPushListener, LoadingListener and DetailPanel, or
     * attaching fails with ClassCastException. activity is stored only after all three casts pass,
     * and applyThemeColors reads it in onCreateView.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            udpListener = (UdpPushListener) activity;
            loadListener = (LoadingListener) activity;
            detailPanel = (DetailPanel) activity;
            this.activity = activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement " +
                    "OnUDPListener,loadDataListener");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause closes the manager that the preceding onResume created.
        udpManager.closeUDP();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new manager is built on every resume, after onCreateView has set stockCode and flag.
        // It is handed handler, whose case 903 expects a PriceData.
        udpManager = new UDPThreadManage(stockCode, udpListener, numberParser, handler);
        UDPtools.initUDP(flag);
        udpManager.startUDP();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.a0000kline_f, container, false);
        // applyThemeColors must run before setBackgroundColor because it sets bgColor. It reads
        // activity, which onAttach stored.
        applyThemeColors();
        view.setBackgroundColor(bgColor);
        // Binds the annotated view fields; everything below that touches a chart or label depends
        // on this call.
        ButterKnife.inject(this, view);

        // getArguments must be non-null. An absent string key comes back null and an absent int
        // key as 0.
        selectedTab = getArguments().getString("selected");
        stockCode = getArguments().getString("code");
        decimalArg = getArguments().getString("decimal");
        flag = getArguments().getString("flag");
        periodIndex = getArguments().getInt("timeValue");
        indicatorIndex = getArguments().getInt("indexValue");
        timeFlag = getArguments().getString("timeflag");

        // A non-numeric decimal leaves precisionIndex at whatever value it already had, and
        // another instance may have set that value because the field is static.
        if (!"".equals(decimalArg) && decimalArg != null) {
            try {
                precisionIndex = Integer.valueOf(decimalArg);
            } catch (NumberFormatException ignored) {
            }
        }
        if (flag == null) {
            flag = "hq";
        }
        // An out-of-range periodIndex is looked up by name instead: timeValue -1 with timeflag
        // "week" yields 7. When no name matches, the index keeps its old value.
        if (periodIndex < 0 || periodIndex > 8) {
            for (int i = 0; i < 9; i++) {
                if (periodNames[i].equals(timeFlag)) {
                    periodIndex = i;
                    break;
                }
            }
        }
        // Only a negative index is replaced, by 6, the "day" entry.
        if (periodIndex < 0) {
            periodIndex = 6;
        }
        rightOffset = ScreenUtil.dpToPx(getActivity(), RIGHT_AXIS_OFFSET_DP);
        bottomOffset = ScreenUtil.dpToPx(getActivity(), BOTTOM_AXIS_OFFSET_DP);

        // The charts get their listeners and axis settings before loadKLineData, and the axis
        // formatters capture precisionIndex as parsed above.
        setupChartListeners();
        applyTextColors();
        loadKLineData();
        return view;
    }

    private void setupChartListeners() {
        // Each chart's gesture listener copies its matrix to the other chart, so panning or
        // zooming either one moves both.
        klineChartDeputy.setOnChartGestureListener(new ChartGestureSync(klineChartDeputy, klineChartMaster));
        klineChartMaster.setOnChartGestureListener(new ChartGestureSync(klineChartMaster, klineChartDeputy));
        klineChartDeputy.setOnChartGestureListener(new ChartGestureSync(klineChartDeputy, klineChartMaster));

        configureMasterChart();
        configureDeputyChart();

        // A highlight picked on the deputy is copied to the master, and the bar at its x index is
        // shown. userSelecting then holds back master redraws in refreshCharts.
        klineChartDeputy.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                userSelecting = true;
                klineChartMaster.highlightValues(new Highlight[]{h});
                showDetailAt(h.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                klineChartMaster.highlightValues(null);
                klineChartDeputy.highlightValues(null);
            }
        });

        klineChartMaster.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                userSelecting = true;
                klineChartDeputy.highlightValues(new Highlight[]{h});
                showDetailAt(h.getXIndex());
            }

            @Override
            public void onNothingSelected() {
                klineChartMaster.highlightValues(null);
                klineChartDeputy.highlightValues(null);
            }
        });
    }

    /**
     * Ends a selection. It removes both highlights, puts the indicator name back in place of its
     * values, shows the averages of the rightmost visible bar and hides the detail panel if it is
     * open.
     */
    private void clearSelection() {
        userSelecting = false;
        klineChartMaster.highlightValue(null);
        klineChartDeputy.highlightValue(null);
        resetIndicatorLabels();
        showMaLabels(klineChartMaster.getHighestVisibleXIndex());
        if (detailPanel.isVisible()) {
            detailPanel.hideHighOpenValue();
        }
    }

    /**
     * Called on each translate gesture. It stores the visible index range for refreshDeputyChart
     * and ends any selection, which also refreshes the average labels.
     */
    public void updateVisibleRange() {
        visibleStart = klineChartMaster.getLowestVisibleXIndex();
        visibleEnd = klineChartMaster.getHighestVisibleXIndex();
        showMaLabels(visibleEnd);
        clearSelection();
    }

    /**
     * Only the right axis is drawn, outside the plot with exactly five labels. Y scaling is off so
     * a pinch only zooms x, and auto min/max refits the y range to the bars in view.
     */
    private void configureMasterChart() {
        klineChartMaster.setDrawBorders(true);
        klineChartMaster.setBorderWidth(0.8f);
        klineChartMaster.setBorderColor(gridColor);
        klineChartMaster.setDescription("");
        klineChartMaster.setDragEnabled(true);
        klineChartMaster.setScaleYEnabled(false);
        klineChartMaster.setNoDataText("");
        klineChartMaster.setNoDataTextColor(textColor);
        klineChartMaster.getLegend().setEnabled(false);

        masterXAxis = klineChartMaster.getXAxis();
        masterXAxis.setDrawLabels(true);
        masterXAxis.setDrawGridLines(true);
        masterXAxis.enableGridDashedLine(dashLength, dashSpace, 0f);
        masterXAxis.setDrawAxisLine(false);
        masterXAxis.setTextColor(textColor);
        masterXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        masterXAxis.setGridColor(gridColor);

        masterLeftAxis = klineChartMaster.getAxisLeft();
        masterLeftAxis.setDrawLabels(false);
        masterLeftAxis.setDrawGridLines(false);
        masterLeftAxis.setDrawAxisLine(false);

        masterRightAxis = klineChartMaster.getAxisRight();
        masterRightAxis.setDrawLabels(true);
        masterRightAxis.setLabelCount(5, true);
        masterRightAxis.setDrawGridLines(true);
        masterRightAxis.enableGridDashedLine(dashLength, dashSpace, 0f);
        masterRightAxis.setDrawAxisLine(false);
        masterRightAxis.setTextColor(textColor);
        masterRightAxis.setGridColor(gridColor);
        masterRightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        // decimalFormats[precisionIndex] is evaluated once here, so a later change of
        // precisionIndex does not change which format this axis uses.
        masterRightAxis.setValueFormatter(new DecimalValueFormatter(decimalFormats[precisionIndex]));

        klineChartMaster.setAutoScaleMinMaxEnabled(true);
        klineChartMaster.setDragDecelerationEnabled(true);
        klineChartMaster.setDragDecelerationFrictionCoef(dragFriction);
    }

    /**
     * Uses the same settings as the master, except for no x labels and three y labels, so the two
     * charts keep matching grids.
     */
    private void configureDeputyChart() {
        klineChartDeputy.setDrawBorders(true);
        klineChartDeputy.setBorderWidth(0.8f);
        klineChartDeputy.setBorderColor(gridColor);
        klineChartDeputy.setDescription("");
        klineChartDeputy.setDragEnabled(true);
        klineChartDeputy.setScaleYEnabled(false);
        klineChartDeputy.setNoDataText("");
        klineChartDeputy.getLegend().setEnabled(false);

        deputyXAxis = klineChartDeputy.getXAxis();
        deputyXAxis.setDrawLabels(false);
        deputyXAxis.setDrawGridLines(true);
        deputyXAxis.enableGridDashedLine(dashLength, dashSpace, 0f);
        deputyXAxis.setDrawAxisLine(false);
        deputyXAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        deputyXAxis.setGridColor(gridColor);

        deputyLeftAxis = klineChartDeputy.getAxisLeft();
        deputyLeftAxis.setDrawLabels(false);
        deputyLeftAxis.setDrawGridLines(false);
        deputyLeftAxis.setDrawAxisLine(false);

        deputyRightAxis = klineChartDeputy.getAxisRight();
        deputyRightAxis.setDrawLabels(true);
        deputyRightAxis.setLabelCount(3, true);
        deputyRightAxis.setDrawGridLines(true);
        deputyRightAxis.enableGridDashedLine(dashLength, dashSpace, 0f);
        deputyRightAxis.setDrawAxisLine(false);
        deputyRightAxis.setTextColor(textColor);
        deputyRightAxis.setGridColor(gridColor);
        deputyRightAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        deputyRightAxis.setValueFormatter(new DecimalValueFormatter(decimalFormats[precisionIndex]));

        klineChartDeputy.setAutoScaleMinMaxEnabled(true);
        klineChartDeputy.setDragDecelerationEnabled(true);
        klineChartDeputy.setDragDecelerationFrictionCoef(dragFriction);
    }

    /**
     * Wraps the candles and the three average lines in one CombinedData for the master. The last
     * factory argument is the period minus one (4, 9, 19), the first index whose average spans a
     * full window; earlier points hold only the bar's close, as movingAverage returns it.
     */
    private void applyChartData() {
        CandleData candleData = new CandleData(dates, ChartDataFactory.createCandleDataSet(candleEntries, true));
        ArrayList<ILineDataSet> maSets = new ArrayList<>();
        maSets.add(ChartDataFactory.createPartialColorLineDataSet(1, ma5Entries, true, true, maShortPeriod - 1));
        maSets.add(ChartDataFactory.createPartialColorLineDataSet(2, ma10Entries, false, false, maMidPeriod - 1));
        maSets.add(ChartDataFactory.createPartialColorLineDataSet(3, ma20Entries, false, false, maLongPeriod - 1));

        CombinedData combinedData = new CombinedData(dates);
        LineData lineData = new LineData(dates, maSets);
        combinedData.setData(candleData);
        combinedData.setData(lineData);
        klineChartMaster.setData(combinedData);

        // The offsets are left, top, right, bottom. Both charts use the same horizontal offsets,
        // so their x positions line up and syncViewport can copy matrices between them. rightOffset
        // is the room for the outside axis labels, and only the master keeps bottomOffset for its
        // date labels.
        klineChartMaster.setViewPortOffsets(5, 16, rightOffset, bottomOffset);
        klineChartDeputy.setViewPortOffsets(5, 16, rightOffset, 10);

        // Starts with the newest bar's averages in the labels and scrolls the master so that bar
        // is in view.
        showMaLabels(klineBeans.size() - 1);
        klineChartMaster.moveViewToX(klineBeans.size() - 1);
    }

    /**
     * MACD, indicator 0, gets a zero line on the deputy's right axis; every other indicator has
     * all limit lines removed.
     */
    private void refreshDeputyChart() {
        if (indicatorIndex == 0) {
            LimitLine limitLine = new LimitLine(0f, "");
            limitLine.setLineColor(Color.parseColor("#f847bd"));
            limitLine.setLineWidth(0.4f);
            deputyRightAxis.addLimitLine(limitLine);
        } else {
            deputyRightAxis.removeAllLimitLines();
        }
        klineChartDeputy.setData(buildIndicatorData());
        resetIndicatorLabels();

        // On the first load the deputy jumps to the newest bar and both charts are redrawn after
        // 36 ms. Later loads restore a stored pan range: start 100 and end 144 move the deputy to
        // x 100. Without a range the deputy goes to the newest bar, and only the deputy is
        // redrawn, after 300 ms.
        if (!firstLayoutDone) {
            klineChartDeputy.moveViewToX(klineBeans.size() - 1);
            scheduleInitialRedraw();
        } else {
            if (visibleEnd != 0 && visibleEnd != visibleStart) {
                klineChartDeputy.moveViewToX(visibleStart);
            } else {
                klineChartDeputy.moveViewToX(klineBeans.size() - 1);
            }
            scheduleRedraw();
        }
    }

    /**
     * firstLayoutDone is set before the message is posted, so the next buildSeries skips
     * initViewport.
     */
    private void scheduleInitialRedraw() {
        firstLayoutDone = true;
        handler.sendEmptyMessageDelayed(redrawBothWhat, 36L);
    }

    private void scheduleRedraw() {
        handler.sendEmptyMessageDelayed(redrawDeputyWhat, 300L);
    }

    /**
     * Switches the deputy indicator from outside the fragment. An equal index does nothing, and
     * with no bars yet the index is only stored and used when the data arrive.
     */
    public void setIndicator(int index) {
        if (indicatorIndex != index) {
            indicatorIndex = index;
            if (klineBeans != null && klineBeans.size() > 0) {
                refreshDeputyChart();
            }
        }
    }

    /**
     * Rounds by formatting the value with the current precision's DecimalFormat and parsing the
     * text back to a float. If either step throws, it returns 0.
     */
    public static float roundToPrecision(float value) {
        float result = 0f;
        try {
            result = Float.valueOf(decimalFormats[precisionIndex].format(value));
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Takes the simple average of closes over period bars ending at position. With period 5,
     * position 6 averages bars 2 to 6; position 3 has no full window and returns bar 3's close.
     */
    private float movingAverage(int period, int position) {
        if (position < period - 1) {
            return klineBeans.get(position).close;
        }
        float sum = 0f;
        for (int j = position + 1 - period; j <= position; j++) {
            sum += klineBeans.get(j).close;
        }
        return sum / period;
    }

    /**
     * Rebuilds every parallel list from klineBeans, which costs a pass over all bars with up to 20
     * closes summed per bar. initViewport runs only after the loop because it reads dates.size(),
     * and refreshDeputyChart then builds the indicator from the same dates and candleEntries.
     */
    private void buildSeries() {
        dates = new ArrayList<>();
        candleEntries = new ArrayList<>();
        ma5Entries = new ArrayList<>();
        ma10Entries = new ArrayList<>();
        ma20Entries = new ArrayList<>();

        for (int i = 0; i < klineBeans.size(); i++) {
            KLineBean item = klineBeans.get(i);
            String xValue = RequestSigner.formatDate(item.date, dateFormat);
            float open = item.open;
            float close = item.close;
            float high = item.high;
            float low = item.low;

            dates.add("" + xValue);
            candleEntries.add(new CandleEntry(i, high, low, open, close));
            ma5Entries.add(new Entry(movingAverage(maShortPeriod, i), i));
            ma10Entries.add(new Entry(movingAverage(maMidPeriod, i), i));
            ma20Entries.add(new Entry(movingAverage(maLongPeriod, i), i));
        }
        if (!firstLayoutDone) {
            initViewport();
        }
        applyChartData();
        refreshDeputyChart();
    }

    /**
     * Gives the maximum x zoom for count bars: counts under 45 are halved first, then scaled by
     * 5/127. 254 bars give 10, and 40 bars give 20/127·5, about 0.79.
     */
    private float scaleForCount(float count) {
        return (count < visibleCandlesNormal ? count / 2f : count) / 127f * 5f;
    }

    /**
     * Zooms both charts by the same amount so that about 45 bars fill the width: 450 bars give a
     * scaleX of 10, under a maximum of 450/127·5, about 17.7. postScale multiplies into the
     * existing touch matrix, so this must run only before firstLayoutDone is set.
     */
    private void initViewport() {
        visibleStart = 0;
        visibleEnd = 0;
        float maxScale = scaleForCount(dates.size());
        scaleX = klineBeans.size() / visibleCandlesNormal;
        ViewPortHandler viewPortHandler = klineChartDeputy.getViewPortHandler();
        viewPortHandler.setMaximumScaleX(maxScale);
        viewPortHandler.getMatrixTouch().postScale(scaleX, 1f);
        viewPortHandler = klineChartMaster.getViewPortHandler();
        viewPortHandler.setMaximumScaleX(maxScale);
        viewPortHandler.getMatrixTouch().postScale(scaleX, 1f);
    }

    /**
     * Starts a fresh load. loading blocks quotes, the host shows its loading state, period and the
     * date pattern follow periodIndex, and klineBeans is emptied. The loader reports back through
     * onResult on this fragment.
     */
    private void loadKLineData() {
        userSelecting = false;
        loading = true;
        loadListener.onPreExecute();
        dataParser = new DataParse();
        period = periodNames[periodIndex];
        if (periodIndex < 6) {
            dateFormat = DATE_FORMAT_MINUTE;
        } else {
            dateFormat = DATE_FORMAT_DAY;
        }
        klineBeans = new ArrayList<>();
        KLineLoader dataLoader = new KLineLoader();
        dataLoader.requestKLine(flag, selectedTab, stockCode, period, getRequestTag(), this);
    }

    /**
     * Shows a no-data text on the master, hides both label rows and ends the host's loading state.
     * loading stays true, so live quotes keep being ignored.
     */
    private void showNoData() {
        klineChartMaster.setNoDataText("暂无数据");
        data2show_master.setVisibility(View.GONE);
        data2show_deputy.setVisibility(View.GONE);
        loadListener.onPostExecute();
    }

    @Override
    public void onResult(String response) {
        // Both an empty and a null response end in showNoData; the equals test can come first
        // because "".equals(null) is false.
        if ("".equals(response) || response == null) {
            showNoData();
            return;
        }
        dataParser.parseKLine(response);
        klineBeans = dataParser.getKLineDatas();
        if (klineBeans == null || klineBeans.size() == 0) {
            showNoData();
            return;
        }
        // Only a non-empty parse clears loading, which lets mergeRealtimePrice use the bars.
        loading = false;
        data2show_master.setVisibility(View.VISIBLE);
        data2show_deputy.setVisibility(View.VISIBLE);
        buildSeries();
        loadListener.onPostExecute();
    }

    /**
     * Chooses dark or light theme colors from resources, except for the fixed light grid grey. It
     * runs before view injection, so it only sets fields; titleColor is static and changes for
     * every instance.
     */
    private void applyThemeColors() {
        if (UserPreferences.isDarkMode(activity)) {
            bgColor = getResources().getColor(R.color.activity_bg_night);
            gridColor = getResources().getColor(R.color.divider_bg_night);
            titleColor = getResources().getColor(R.color.item_title_color_night);
            textColor = getResources().getColor(R.color.kline_draw_macd_color_night);
        } else {
            bgColor = getResources().getColor(R.color.activity_bg);
            gridColor = Color.parseColor("#646464");
            titleColor = getResources().getColor(R.color.item_title_color);
            textColor = getResources().getColor(R.color.kline_draw_macd_color_day);
        }
    }

    /**
     * Folds one live quote into the bar list. Bar dates are epoch seconds, as the month case shows
     * by multiplying by 1000 for Calendar. The quote time is compared with the last bar's date,
     * and the bar length comes from period.
     */
    private synchronized void mergeRealtimePrice(PriceData data) {
        if (loading || klineBeans == null || klineBeans.size() <= 0 || data == null) {
            return;
        }
        KLineBean lastBean = klineBeans.get(klineBeans.size() - 1);
        int intervalSeconds = 0;
        if ("min1".equals(period)) intervalSeconds = 60;
        else if ("min5".equals(period)) intervalSeconds = 300;
        else if ("min15".equals(period)) intervalSeconds = 900;
        else if ("min30".equals(period)) intervalSeconds = 1800;
        else if ("min60".equals(period)) intervalSeconds = 3600;
        else if ("hr2".equals(period)) intervalSeconds = 7200;
        else if ("hr4".equals(period)) intervalSeconds = 14400;
        else if ("day".equals(period)) intervalSeconds = 86400;
        else if ("week".equals(period)) intervalSeconds = 604800;
        else if ("month".equals(period)) {
            // A month has no fixed length: this bar lasts until the same time in the next month.
            Calendar nextMonth = Calendar.getInstance();
            nextMonth.setTimeInMillis(Long.parseLong(lastBean.date) * 1000);
            nextMonth.add(Calendar.MONTH, 1);
            // A bar in a 31-day month gets 2678400 seconds and one in a 30-day month gets 2592000.
            // Calendar works in the default time zone, so a daylight-saving change within the
            // month shifts the result by an hour.
            intervalSeconds = (int) (nextMonth.getTimeInMillis() / 1000 - Long.parseLong(lastBean.date));
        }

        long lastBarTime = Long.parseLong(lastBean.date);
        long timeDiff = Long.parseLong(data.getPrice_quotetime()) - lastBarTime;

        boolean shouldUpdate;
        KLineBean bean;
        // For day, week and month bars, a quote more than one bar length after the last bar's date
        // starts a new bar dated exactly one length later, with open, high, low and close all at
        // the quote price. Any other quote widens the high or low and sets the close; with day, a
        // difference of 90000 opens a bar and 3600 updates one.
        if (period.equals("day") || period.equals("week") || period.equals("month")) {
            if (timeDiff > intervalSeconds) {
                shouldUpdate = false;
                bean = new KLineBean();
                bean.date = String.valueOf(Long.parseLong(lastBean.date) + intervalSeconds);
                bean.open = Float.valueOf(data.getPrice_last());
                bean.close = Float.valueOf(data.getPrice_last());
                bean.high = Float.valueOf(data.getPrice_last());
                bean.low = Float.valueOf(data.getPrice_last());
                bean.vol = Float.valueOf(data.getPrice_volume());
            } else {
                shouldUpdate = true;
                bean = lastBean;
                // The comparison uses parseFloatOrZero, but the assignments use Float.valueOf,
                // which throws on text it cannot parse.
                if (numberParser.parseFloatOrZero(data.getPrice_last()) > lastBean.high) {
                    lastBean.high = Float.valueOf(data.getPrice_last());
                }
                if (numberParser.parseFloatOrZero(data.getPrice_last()) < lastBean.low) {
                    lastBean.low = Float.valueOf(data.getPrice_last());
                }
                lastBean.close = Float.valueOf(data.getPrice_last());
            }
        } else if (timeDiff > 0 && timeDiff < intervalSeconds * 2) {
            shouldUpdate = false;
            bean = new KLineBean();
            bean.date = String.valueOf(Long.parseLong(lastBean.date) + intervalSeconds);
            bean.open = Float.valueOf(data.getPrice_last());
            bean.close = Float.valueOf(data.getPrice_last());
            bean.high = Float.valueOf(data.getPrice_last());
            bean.low = Float.valueOf(data.getPrice_last());
            bean.vol = Float.valueOf(data.getPrice_volume());
        } else {
            shouldUpdate = true;
            bean = lastBean;
            if (numberParser.parseFloatOrZero(data.getPrice_last()) > lastBean.high) {
                lastBean.high = Float.valueOf(data.getPrice_last());
            }
            if (numberParser.parseFloatOrZero(data.getPrice_last()) < lastBean.low) {
                lastBean.low = Float.valueOf(data.getPrice_last());
            }
            lastBean.close = Float.valueOf(data.getPrice_last());
        }
        // When shouldUpdate is true, bean replaces the last bar; when false, it is appended as a
        // new one.
        appendBean(shouldUpdate, bean);
    }

    /**
     * Writes bean into klineBeans, mirrors it into the master's data through ChartDataUtil, then
     * rebuilds the whole deputy indicator. When updating, the last bar is removed and the same
     * object added back, and the master's last candle and line entries are removed and re-added
     * with the new values. Averages are recomputed only for the last index.
     */
    private void appendBean(boolean shouldUpdate, KLineBean bean) {
        if (shouldUpdate) {
            klineBeans.remove(klineBeans.size() - 1);
        }
        klineBeans.add(bean);
        KLineBean lastBean = klineBeans.get(klineBeans.size() - 1);
        String xValue = RequestSigner.formatDate(lastBean.date, dateFormat);
        float open = lastBean.open;
        float close = lastBean.close;
        float high = lastBean.high;
        float low = lastBean.low;
        float[] maValues = new float[maPeriods.length];
        for (int i = 0; i < maPeriods.length; i++) {
            maValues[i] = movingAverage(maPeriods[i], klineBeans.size() - 1);
        }
        // For a new bar the candle and its three average points are added, and the x label is
        // appended only once both adds succeed; if either fails, no redraw is requested.
        if (!shouldUpdate) {
            if (ChartDataUtil.addCandleEntry(klineChartMaster, open, close, high, low) &&
                    ChartDataUtil.addLineEntries(klineChartMaster, maValues)) {
                if (!shouldUpdate) dates.add("" + xValue);
                refreshCharts();
            }
        } else if (ChartDataUtil.removeCandleEntry(klineChartMaster) &&
                ChartDataUtil.removeLineEntries(klineChartMaster) &&
                ChartDataUtil.addCandleEntry(klineChartMaster, open, close, high, low) &&
                ChartDataUtil.addLineEntries(klineChartMaster, maValues)) {
            if (!shouldUpdate) dates.add("" + xValue);
            refreshCharts();
        }

        // 刷新副图指标数据
        klineChartDeputy.setData(buildIndicatorData());
        // 安排一次延迟 invalidate，强制指标图表重绘
        scheduleRedraw();

        // 如果用户正在查看十字光标且当前选中的是最新K线，更新标签
        if (userSelecting && selectedIndex == klineBeans.size() - 1) {
            showDetailAt(selectedIndex);
        }
    }

    /**
     * While a selection is shown, the master is not notified or redrawn here. The labels follow
     * the newest bar only when the highest visible index reaches it: with 200 bars, a highest
     * visible index of 199 passes because 198 < 199.
     */
    private void refreshCharts() {
        if (!userSelecting) {
            klineChartMaster.notifyDataSetChanged();
            klineChartMaster.invalidate();
            if (klineBeans.size() - 2 < klineChartMaster.getHighestVisibleXIndex()) {
                showMaLabels(klineBeans.size() - 1);
            }
        }
    }

    /**
     * Recomputes the chosen indicator over all bars and keeps its value array in the matching
     * field for showDetailAt; the arrays of other indicators keep whatever they held. It returns
     * null with no bars, and any index outside 0 to 10 falls back to MACD.
     */
    private CombinedData buildIndicatorData() {
        if (klineBeans == null || klineBeans.size() == 0) return null;
        CombinedData comboData = null;
        switch (indicatorIndex) {
            case 0:
                macdValues = IndicatorCalculator.calcMacd(klineBeans);
                comboData = ChartDataFactory.buildMacdData(klineBeans, macdValues, dates);
                break;
            case 1:
                rsiValues = IndicatorCalculator.calcRsi(klineBeans);
                comboData = ChartDataFactory.buildMaLineData(klineBeans, rsiValues, dates);
                break;
            case 2:
                bollValues = IndicatorCalculator.calcBoll(klineBeans);
                comboData = ChartDataFactory.buildMaCandleData(klineBeans, bollValues, dates, candleEntries);
                break;
            case 3:
                kdjValues = IndicatorCalculator.calcKdj(klineBeans);
                comboData = ChartDataFactory.buildOffsetLineData(klineBeans, kdjValues, dates);
                break;
            case 4:
                cciValues = IndicatorCalculator.calcCci(klineBeans);
                comboData = ChartDataFactory.buildSingleLineData(klineBeans, cciValues, dates);
                break;
            case 5:
                psyValues = IndicatorCalculator.calcPsy(klineBeans);
                comboData = ChartDataFactory.buildSingleLineCandleData(klineBeans, psyValues, dates);
                break;
            case 6:
                wrValues = IndicatorCalculator.calcWr(klineBeans);
                comboData = ChartDataFactory.buildTwoLineOffsetData(klineBeans, wrValues, dates);
                break;
            case 7:
                dmiValues = IndicatorCalculator.calcDmi(klineBeans);
                comboData = ChartDataFactory.buildFourLineData(klineBeans, dmiValues, dates);
                break;
            case 8:
                rocValues = IndicatorCalculator.calcRocMa(klineBeans);
                comboData = ChartDataFactory.buildTwoLineDataWith24(klineBeans, rocValues, dates);
                break;
            case 9:
                trixValues = IndicatorCalculator.calcTrix(klineBeans);
                comboData = ChartDataFactory.buildTwoLineCandleData(klineBeans, trixValues, dates);
                break;
            case 10:
                sarValues = IndicatorCalculator.calcSar(klineBeans);
                comboData = ChartDataFactory.buildScatterCandleData(klineBeans, sarValues, dates, candleEntries);
                break;
            default:
                macdValues = IndicatorCalculator.calcMacd(klineBeans);
                comboData = ChartDataFactory.buildMacdData(klineBeans, macdValues, dates);
                break;
        }
        return comboData;
    }

    /**
     * Clamps only from above, so an index past the last bar shows the last one. Negative values go
     * on to setMaLabels, which shows placeholders for them.
     */
    private void showMaLabels(int index) {
        setMaLabels(index >= klineBeans.size() ? klineBeans.size() - 1 : index);
    }

    @SuppressLint("SetTextI18n")
    private void setMaLabels(int index) {
        if (index < maShortPeriod - 1) {
            parameter_ma0.setText("MA5:0.00");
        } else {
            parameter_ma0.setText("MA5:" + roundToPrecision(ma5Entries.get(index).getVal()));
        }
        if (index < maMidPeriod - 1) {
            parameter_ma1.setText("MA10:0.00");
        } else {
            parameter_ma1.setText("MA10:" + roundToPrecision(ma10Entries.get(index).getVal()));
        }
        if (index < maLongPeriod - 1) {
            parameter_ma2.setText("MA20:0.00");
        } else {
            parameter_ma2.setText("MA20:" + roundToPrecision(ma20Entries.get(index).getVal()));
        }
    }

    /**
     * One label per indicator, in the order of the cases in buildIndicatorData;
     * resetIndicatorLabels reads it with indicatorIndex directly.
     */
    private String[] indexLabels = {"MACD(12,26,9)", "RSI(6,12,24)", "BOLL(26,2)",
            "KDJ(9,3,3)", "CCI(14)", "PSY(12)", "WR(10,6)", "DMI(14,6)", "ROC(24,20)", "TRIS(12,20)", "SAR(4,2,20)"};

    /**
     * Puts the indicator's name back and blanks all four value views, for when no bar is selected.
     */
    private void resetIndicatorLabels() {
        parameter_index_default.setText(indexLabels[indicatorIndex]);
        parameter_index0.setText("");
        parameter_index1.setText("");
        parameter_index2.setText("");
        parameter_index3.setText("");
    }

    @SuppressLint("SetTextI18n")
    private void showDetailAt(int index) {
        if (index < 0) return;
        if (!detailPanel.isVisible()) {
            detailPanel.showHighOpenValue();
        }
        if (index >= klineBeans.size()) {
            index = klineBeans.size() - 1;
        }
        selectedIndex = index;
        if (index == 0) {
            detailPanel.setHighOpenValue(klineBeans.get(index), klineBeans.get(index).close, dateFormat);
        } else {
            detailPanel.setHighOpenValue(klineBeans.get(index), klineBeans.get(index - 1).close, dateFormat);
        }
        setMaLabels(index);
        parameter_index_default.setText("");
        // Stops when the index exceeds the deputy's x count; the catch also stops it when the
        // deputy has no data yet.
        try {
            if (index > klineChartDeputy.getXValCount()) return;
        } catch (NullPointerException ignored) {
            return;
        }
        // Reads the value array that buildIndicatorData last stored for the current indicator. The
        // number of rows shown matches each indicator, from one for CCI, PSY and SAR to four for
        // DMI.
        switch (indicatorIndex) {
            case 0:
                parameter_index0.setText("DIF:" + roundToPrecision(macdValues[0][index]));
                parameter_index1.setText(" DEA:" + roundToPrecision(macdValues[1][index]));
                parameter_index2.setText(" MACD:" + roundToPrecision(macdValues[2][index]));
                break;
            case 1:
                parameter_index0.setText("RSI6:" + roundToPrecision(rsiValues[0][index]));
                parameter_index1.setText(" RSI12:" + roundToPrecision(rsiValues[1][index]));
                parameter_index2.setText(" RSI24:" + roundToPrecision(rsiValues[2][index]));
                break;
            case 2:
                parameter_index0.setText("MID:" + roundToPrecision(bollValues[0][index]));
                parameter_index1.setText(" UPPER:" + roundToPrecision(bollValues[1][index]));
                parameter_index2.setText(" LOWER:" + roundToPrecision(bollValues[2][index]));
                break;
            case 3:
                parameter_index0.setText("K:" + roundToPrecision(kdjValues[0][index]));
                parameter_index1.setText(" D:" + roundToPrecision(kdjValues[1][index]));
                parameter_index2.setText(" J:" + roundToPrecision(kdjValues[2][index]));
                break;
            case 4:
                parameter_index0.setText("CCI:" + roundToPrecision(cciValues[0][index]));
                break;
            case 5:
                parameter_index0.setText("PSY:" + roundToPrecision(psyValues[0][index]));
                break;
            case 6:
                parameter_index0.setText("WR10:" + roundToPrecision(wrValues[0][index]));
                parameter_index1.setText(" WR6:" + roundToPrecision(wrValues[1][index]));
                break;
            case 7:
                parameter_index0.setText("+DI:" + roundToPrecision(dmiValues[0][index]));
                parameter_index1.setText(" -DI:" + roundToPrecision(dmiValues[1][index]));
                parameter_index2.setText(" ADX:" + roundToPrecision(dmiValues[2][index]));
                parameter_index3.setText(" ADXR:" + roundToPrecision(dmiValues[3][index]));
                break;
            case 8:
                parameter_index0.setText("ROC:" + roundToPrecision(rocValues[0][index]));
                parameter_index1.setText("ROCMA:" + roundToPrecision(rocValues[1][index]));
                break;
            case 9:
                parameter_index0.setText("TRIX:" + roundToPrecision(trixValues[0][index]));
                parameter_index1.setText(" TRMA:" + roundToPrecision(trixValues[1][index]));
                break;
            case 10:
                parameter_index0.setText("SAR:" + roundToPrecision(sarValues[0][index]));
                break;
        }
    }

    /**
     * Copies all nine values of the source's touch matrix into the target's and lets the target's
     * viewport handler apply and redraw it. Both charts share the same left and right offsets, so
     * the same translation and scale land on the same bars.
     */
    private void syncViewport(CombinedChart source, CombinedChart target) {
        float[] srcValues = new float[9];
        float[] dstValues = new float[9];
        source.getViewPortHandler().getMatrixTouch().getValues(srcValues);
        Matrix matrix = target.getViewPortHandler().getMatrixTouch();
        matrix.getValues(dstValues);
        System.arraycopy(srcValues, 0, dstValues, 0, srcValues.length);
        matrix.setValues(dstValues);
        target.getViewPortHandler().refresh(matrix, target, true);
    }

    /**
     * Set on one chart with the other as linkedChart, and every callback ends by copying this
     * chart's matrix to the linked one. Gesture end and single tap also clear the selection,
     * translate first records the visible range, and double tap calls toPriceLand on the detail
     * panel.
     */
    private class ChartGestureSync implements OnChartGestureListener {

        private CombinedChart chart;
        private CombinedChart linkedChart;

        public ChartGestureSync(CombinedChart chart, CombinedChart linkedChart) {
            this.chart = chart;
            this.linkedChart = linkedChart;
        }

        @Override
        public void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture) {
            klineChartMaster.highlightValue(null);
            klineChartDeputy.highlightValue(null);
            clearSelection();
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartLongPressed(MotionEvent me) {
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartDoubleTapped(MotionEvent me) {
            detailPanel.toPriceLand();
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartSingleTapped(MotionEvent me) {
            clearSelection();
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY) {
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartScale(MotionEvent me, float scaleX, float scaleY) {
            syncViewport(chart, linkedChart);
        }

        @Override
        public void onChartTranslate(MotionEvent me, float dX, float dY) {
            updateVisibleRange();
            syncViewport(chart, linkedChart);
        }
    }

}
