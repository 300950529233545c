package com.aldador.aldadorMap;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Calendar;

/** A month grid: a header row of week days, then the days of the month, the selected day marked. */
public class CalendarView extends View {
	/** Gap and padding units (px) that the screen sizes the grid with. */
	public int gapUnit = 1, padUnit = 2;
	private int gap = 5, headerHeight = 40, lineHeight = 40, textSize = 18, lines = 2, pad = 0;
	private int year, month, selYear, selMonth, selDay;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context ctx) {
		this(ctx, null);
	}

	public CalendarView(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH) + 1;
	}

	/** The line height and the width of a digit at the text size. */
	public float[] getScaleSizes(int size) {
		paint.setTextSize(size);
		Paint.FontMetrics fm = paint.getFontMetrics();
		return new float[]{fm.descent - fm.ascent, paint.measureText("0")};
	}

	/** Gap between cells, header height, line height, text size, lines per cell, padding. */
	public void setGridSize(int gap, int headerHeight, int lineHeight, int textSize, int lines, int pad) {
		this.gap = gap;
		this.headerHeight = headerHeight;
		this.lineHeight = lineHeight;
		this.textSize = textSize;
		this.lines = lines;
		this.pad = pad;
	}

	private float cellWidth() { return getScaleSizes(textSize)[1] * 6 + gap; }
	private float cellHeight() { return lineHeight * lines + gap; }

	/** Width and height of the grid: 7 columns, a header and 6 weeks. */
	public float[] getMeasuredSize() {
		return new float[]{pad * 2 + 7 * cellWidth(), pad * 2 + headerHeight + 6 * cellHeight()};
	}

	public void showMonth(int year, int month) {
		this.year = year;
		this.month = month;
		invalidate();
	}

	public void selectDate(int year, int month, int day) {
		selYear = year;
		selMonth = month;
		selDay = day;
		showMonth(year, month);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cw = cellWidth(), ch = cellHeight();
		paint.setTextSize(textSize);
		paint.setTextAlign(Paint.Align.CENTER);
		String[] week = {"日", "一", "二", "三", "四", "五", "六"};
		paint.setColor(Color.GRAY);
		for (int i = 0; i < 7; i++) canvas.drawText(week[i], pad + cw * i + cw / 2, pad + headerHeight * 0.7f, paint);
		Calendar c = Calendar.getInstance();
		c.set(year, month - 1, 1);
		int first = c.get(Calendar.DAY_OF_WEEK) - 1;
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int d = 1; d <= days; d++) {
			int cell = first + d - 1;
			float x = pad + cw * (cell % 7), y = pad + headerHeight + ch * (cell / 7);
			boolean sel = year == selYear && month == selMonth && d == selDay;
			if (sel) {
				paint.setColor(0xFFB0D0FF);
				canvas.drawRect(x, y, x + cw - gap, y + ch - gap, paint);
			}
			paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(d), x + cw / 2, y + lineHeight * 0.8f, paint);
		}
	}
}
