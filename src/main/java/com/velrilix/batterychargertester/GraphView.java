package com.velrilix.batterychargertester;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/*
 *  line graph of battery level against elapsed time
 */
public class GraphView extends View {

	private int pointCount;
	private Paint paint;
	private int showLabels = 1;// 1=show ;0 = don't show
	private float[] xValues;
	private float[] yValues;

	// bounds of graph points
	private float minX;
	private float maxX;
	private float minY;
	private float maxY;

	private float baseX;// axis position
	private float baseY;

	/**
	 * Both arrays must be non-empty and equally long; pointCount follows xValues. Bounds are fixed
	 * here, so new data needs a new view.
	 */
	public GraphView(Context context, float[] xValues, float[] yValues,
			int showLabels) {
		super(context);
		this.xValues = xValues;
		this.yValues = yValues;
		this.showLabels = showLabels;
		this.pointCount = xValues.length;

		paint = new Paint();

		// data to be draw
		computeBounds(xValues, yValues);

	}

	/**
	 * Needs a non-empty array; an empty one throws ArrayIndexOutOfBoundsException.
	 */
	private float maxOf(float values[]) {
		// start from the first value
		float max = values[0];

		for (int i = 0; i < values.length; i++) {
			if (values[i] > max) {
				max = values[i];
			}
		}

		return max;
	}

	private float minOf(float values[]) {
		// start from the first value
		float min = values[0];

		for (int i = 0; i < values.length; i++) {
			if (values[i] < min) {
				min = values[i];
			}
		}
		return min;
	}

	/**
	 * Maps min..max into the middle 80% of size. For example, size 1000, range 0..10 and xy 5 give
	 * 100 + 400 = 500.
	 */
	private int toPixel(float size, float xy, float max, float min) {
		// 10% padding on each side
		return (int) (0.1 * size + (xy - min) / (max - min) * 0.8 * size);
	}

	/**
	 * Same mapping as toPixel, applied to every value.
	 */
	private int[] toPixels(float size, float min, float max, float[] axis) {
		// 10% padding on each side
		int rpx[] = new int[axis.length];
		for (int i = 0; i < axis.length; i++) {
			rpx[i] = (int) (0.1 * size + (axis[i] - min) / (max - min) * 0.8 * size);
		}

		return rpx;
	}

	private void computeBounds(float xData[], float yData[]) {

		minX = minOf(xData);
		minY = minOf(yData);
		maxX = maxOf(xData);
		maxY = maxOf(yData);

		// axis at the minimum, at zero, or at the maximum
		if (minX >= 0) {
			baseX = minX;
		} else if (minX < 0 && maxX >= 0) {
			baseX = 0;
		} else {
			baseX = maxX;
		}

		if (minY >= 0) {
			baseY = minY;
		} else if (minY < 0 && maxY >= 0) {
			baseY = 0;
		} else {
			baseY = maxY;
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {

		float graphHeight = getHeight();// total size of the graph
		float graphWidth = getWidth();// total size of the graph

		// y pixels count up from the bottom, so drawing subtracts them from graphHeight.
		int xPixels[] = toPixels(graphWidth, minX, maxX, xValues);
		int yPixels[] = toPixels(graphHeight, minY, maxY, yValues);

		// convert base to pixels
		int base_pixelY = toPixel(graphHeight, baseY, maxY, minY);
		int base_pixelX = toPixel(graphWidth, baseX, maxX, minX);

		paint.setStrokeWidth(2);
		// Fills opaque white before every draw.
		canvas.drawARGB(255, 255, 255, 255);
		for (int i = 0; i < pointCount - 1; i++) {
			paint.setColor(Color.RED);
			canvas.drawLine(xPixels[i], graphHeight - yPixels[i],
					xPixels[i + 1], graphHeight - yPixels[i + 1], paint);
		}

		paint.setColor(Color.BLACK);

		// x axis and y axis

		canvas.drawLine(0, graphHeight - base_pixelY, graphWidth, graphHeight
				- base_pixelY, paint);// base_pixelY from top

		canvas.drawLine(base_pixelX, 0, base_pixelX, graphHeight, paint);

		// write scale values by 5steps
		if (this.showLabels != 0) {
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(20);
			// Labels at min plus 0/5 to 4/5 of the range, rounded to one decimal. For 0..10 that
			// gives 0, 2, 4, 6 and 8; the maximum is drawn below.
			for (int i = 1; i <= 5; i++) {
				// Legends by 5 step
				float lxData = minX + (i - 1) * (maxX - minX) / 5;
				lxData = (float) Math.round(10 * lxData) / 10;

				float lyData = minY + (i - 1) * (maxY - minY) / 5;
				lyData = (float) Math.round(10 * lyData) / 10;
				canvas.drawText("" + lxData,
						toPixel(graphWidth, lxData, maxX, minX), graphHeight
								- base_pixelY + 20, paint);
				canvas.drawText("" + lyData, base_pixelX + 20, graphHeight
						- toPixel(graphHeight, lyData, maxY, minY), paint);
			}
			// draw max scale value

			canvas.drawText(String.format("%.01f", maxX),
					toPixel(graphWidth, maxX, maxX, minX), graphHeight
							- base_pixelY + 20, paint);
			canvas.drawText("" + maxY, base_pixelX + 20, graphHeight
					- toPixel(graphHeight, maxY, maxY, minY), paint);

			// The title sits at the top y-label height, centred across the width.
			canvas.drawText("Battery Level (%) vs Time Interval (Mins)",
					graphWidth / 2, graphHeight - toPixel(graphHeight, maxY, maxY, minY), paint);

		}

	}
}
