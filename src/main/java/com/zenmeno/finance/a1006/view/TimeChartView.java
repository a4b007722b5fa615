/*
 * Draws an intraday chart. The dashed frame and middle line are always drawn; the price and
 * average paths appear only when data is set, initFlag is on and the view is not paused.
 * setKDataList, setLatestKData and addKData call rescale, which derives step, the price distance
 * from the middle line to an edge, and hands lastClose and step to the listener. The second
 * constructor has no listener, and draw prints the three prices itself.
 */
package com.zenmeno.finance.a1006.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.zenmeno.finance.a1006.data.KData;
import com.zenmeno.finance.a1006.listener.PriceUpdateListener;

import java.util.List;

/**
 * Intraday chart: the price line (closes) and the average line of the session's points, scaled
 * around the last close so that the middle line is the last close and the farthest point touches
 * the top or bottom edge. The live quote set by setLatestKData is the newest point's value.
 */
public class TimeChartView extends View {

	private final PriceUpdateListener listener;
	private final Paint pricePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint averagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint gridPaint = new Paint();

	/** Slots on the time axis (p_draw); 0 when unknown, then the points fill the width. */
	private int points;
	/**
	 * Volatile since setLastClose may write it off the main thread; setting it only redraws, and
	 * step follows at the next data call.
	 */
	private volatile float lastClose;
	private boolean initFlag;
	private boolean paused;
	private List<KData> kDataList;
	private KData latestKData;
	private float step;

	public TimeChartView(Context context, PriceUpdateListener listener) {
		super(context);
		this.listener = listener;
		pricePaint.setColor(Color.parseColor("#05bbf2"));
		pricePaint.setStyle(Paint.Style.STROKE);
		pricePaint.setStrokeWidth(2f);
		averagePaint.setColor(Color.parseColor("#ffae00"));
		averagePaint.setStyle(Paint.Style.STROKE);
		averagePaint.setStrokeWidth(2f);
		gridPaint.setColor(Color.GRAY);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPaint.setPathEffect(new DashPathEffect(new float[]{6f, 6f}, 0f));
	}

	public void setPoints(String draw) {
		try {
			// A null or non-numeric value leaves 0, so the points fill the width.
			points = Integer.parseInt(draw.trim());
		} catch (Exception e) {
			points = 0;
		}
	}

	/** May be called off the main thread. */
	public void setLastClose(float lastClose) {
		this.lastClose = lastClose;
		postInvalidate();
	}

	public void setInitFlag(boolean initFlag) {
		this.initFlag = initFlag;
	}

	public void setKDataList(List<KData> kDataList) {
		this.kDataList = kDataList;
		// rescale calls invalidate, so call this on the main thread.
		rescale();
	}

	public void setLatestKData(KData latestKData) {
		this.latestKData = latestKData;
		rescale();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		invalidate();
	}

	private static float value(String text) {
		try {
			return Float.parseFloat(text);
		} catch (Exception e) {
			return Float.NaN;
		}
	}

	private int count() {
		return kDataList == null ? 0 : kDataList.size();
	}

	/** Close of point i; the newest point shows the live quote when there is one. */
	private float close(int i) {
		// A live quote whose close does not parse does not override; the stored close is used
		// instead.
		if (i == count() - 1 && latestKData != null && !Float.isNaN(value(latestKData.getK_close()))) {
			return value(latestKData.getK_close());
		}
		return value(kDataList.get(i).getK_close());
	}

	private float average(int i) {
		KData k = (i == count() - 1 && latestKData != null) ? latestKData : kDataList.get(i);
		float v = value(k.getK_average());
		// Zero, negative or unparseable averages count as missing and are skipped when drawing.
		return v > 0 ? v : Float.NaN;
	}

	/** The largest distance of any close or average from the last close sets the scale. */
	private void rescale() {
		float max = 0f;
		for (int i = 0; i < count(); i++) {
			float c = close(i), a = average(i);
			if (!Float.isNaN(c)) max = Math.max(max, Math.abs(c - lastClose));
			if (!Float.isNaN(a)) max = Math.max(max, Math.abs(a - lastClose));
		}
		// When every point equals the last close, or there are no points, step falls back to 1% of
		// the last close (100 gives 1) or to 1 when it is 0, so a flat session lies on the middle
		// line.
		step = max > 0 ? max : (lastClose != 0 ? Math.abs(lastClose) / 100f : 1f);
		if (listener != null) {
			listener.setPriceLabels(lastClose, step);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float w = getWidth(), h = getHeight();
		canvas.drawRect(0, 0, w - 1, h - 1, gridPaint);
		canvas.drawLine(0, h / 2, w, h / 2, gridPaint);
		int n = count();
		if (paused || !initFlag || n == 0 || step <= 0) {
			return;
		}
		// dx spreads the width over the larger of points and n: with w 321, points 161 and n 50,
		// dx is 320/160 = 2 px, so the 50 points cover 98 px and the rest stays free; a single
		// point sits at x 0.
		float dx = (w - 1) / Math.max(1, Math.max(points, n) - 1);
		Path price = new Path(), avg = new Path();
		boolean priceOpen = false, avgOpen = false;
		for (int i = 0; i < n; i++) {
			float x = i * dx;
			float c = close(i), a = average(i);
			if (!Float.isNaN(c)) {
				// Maps lastClose to h/2 and lastClose ± step to the edges: with lastClose 100 and
				// step 2, a close of 102 gives y 0 and 99 gives 3h/4.
				float y = h / 2 - (c - lastClose) / step * (h / 2);
				// Missing values never start a new subpath, so the line joins the next valid point
				// straight across the gap.
				if (priceOpen) price.lineTo(x, y); else price.moveTo(x, y);
				priceOpen = true;
			}
			if (!Float.isNaN(a)) {
				float y = h / 2 - (a - lastClose) / step * (h / 2);
				if (avgOpen) avg.lineTo(x, y); else avg.moveTo(x, y);
				avgOpen = true;
			}
		}
		canvas.drawPath(avg, averagePaint);
		canvas.drawPath(price, pricePaint);
	}

	// ---- the order screen's chart (m2005 TimeLineFragment) ----

	/** Decimal places of the price labels the chart draws itself; null when a listener shows them. */
	private String decimal;
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/** A chart that labels its own price scale with the given decimal places (no listener). */
	public TimeChartView(Context context, String decimal) {
		this(context, (PriceUpdateListener) null);
		this.decimal = decimal;
		labelPaint.setColor(Color.GRAY);
		labelPaint.setTextSize(22f);
	}

	/** The instrument drawn (its code) and the slots of the time axis (draw, e.g. "160"). */
	public void init(String code, String draw) {
		setContentDescription(code);
		setPoints(draw);
	}

	/**
	 * Appends a point (a pushed quote) after the points set so far. With no last close set, the first point's open
	 * becomes the middle line.
	 */
	public void addKData(KData kData) {
		// A copy is built so the list passed to setKDataList is never modified; each call copies
		// every point.
		List<KData> list = new java.util.ArrayList<>();
		if (kDataList != null) list.addAll(kDataList);
		list.add(kData);
		// Only the first point's open is used, and only while lastClose is still 0, so a value
		// from setLastClose is kept.
		if (lastClose == 0 && !Float.isNaN(value(list.get(0).getK_open()))) {
			lastClose = value(list.get(0).getK_open());
		}
		setKDataList(list);
	}

	/** Draws the top, middle and bottom prices at the left edge when the chart labels its own scale. */
	@Override
	public void draw(Canvas canvas) {
		// super.draw runs onDraw first, so the labels lie over the lines.
		super.draw(canvas);
		if (decimal == null || !initFlag || count() == 0 || step <= 0) {
			return;
		}
		// Places are clamped to 0..4: "2" gives "%.2f", and an unparseable value gives NaN, which
		// casts to 0 for "%.0f"; Locale.US keeps the point as the separator.
		String pattern = "%." + Math.max(0, Math.min(4, (int) value(decimal))) + "f";
		float h = getHeight();
		// The baselines 24, just above h/2 and 6 px above the bottom sit beside the top edge,
		// middle line and bottom edge, which onDraw maps to these three prices.
		canvas.drawText(String.format(java.util.Locale.US, pattern, lastClose + step), 4, 24, labelPaint);
		canvas.drawText(String.format(java.util.Locale.US, pattern, lastClose), 4, h / 2 - 4, labelPaint);
		canvas.drawText(String.format(java.util.Locale.US, pattern, lastClose - step), 4, h - 6, labelPaint);
	}
}
