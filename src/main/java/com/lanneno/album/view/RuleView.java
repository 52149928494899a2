/*
 * Draws a horizontal scale bar near the bottom of the view, with tick labels that follow a zoom
 * factor. onDraw passes the view size to drawRuleX. drawRuleX picks a unit from the current scale
 * and rounds the value of one segment to one decimal. It then sizes the segments in pixels to
 * match, and draws a baseline, ticks and labels. setScale stores 1.5 times its argument and
 * invalidates the view, so the next draw uses the new value.
 */
package com.lanneno.album.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lanneno.util.Dip2PxUtil;

import java.text.DecimalFormat;

public class RuleView extends View {
	private int ruleHeight;
	private int ruleLineHeight = 5;
	/**
	 * Gap in pixels (100 dp converted) between the view's bottom edge and the ruler baseline,
	 * before the offset multiplier is applied.
	 */
	private int ruleLineBottomMargin = Dip2PxUtil.dip2px(getContext(),
			100.0F);
	/**
	 * Overwritten at the start of every drawRuleX call, so this starting value is never used for
	 * drawing.
	 */
	private int ruleBottom = 63;
	private int ruleTop;
	private final static int ruleScaleHeight = 10;
	private final static int rule10Length = 63;
	private final static int offset = 1;
	private int textSize = 30;

	private float scale = 1;
	private Paint paint=new Paint();
	
	public RuleView(Context context) {
		this(context, null);
	}

	public RuleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RuleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint.setColor(Color.RED);
		setBackgroundColor(Color.TRANSPARENT);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawRuleX(canvas, getHeight(), getWidth(), offset);
	}

	public void drawRuleX(Canvas canvas, int height, int width, float offset) {
		ruleBottom = (int) (height - ruleLineBottomMargin * offset);
		ruleTop = (int) (ruleBottom - ruleScaleHeight * offset);

		paint.setTextSize(textSize * offset);
		DecimalFormat df = new DecimalFormat("######0");

		// Value of one segment. With scale 1, level is 3.4 and maxL is 34,000,000, which meets the
		// first threshold, so the unit is cm and showLevel is 3.4.
		float level = 3.4f / scale;
		float maxL = 10 * level * 1000 * 1000;
		String unit;
		float showLevel;
		if (maxL >= 1000 * 1000 * 10) {
			unit = "cm";
			showLevel = maxL / (1000 * 1000 * 10);
		} else if (maxL >= 1000 * 100) {
			unit = "mm";
			showLevel = maxL / (1000 * 1000);
		} else if (maxL >= 100) {
			unit = "μm";
			showLevel = maxL / 1000;
		} else {
			unit = "nm";
			showLevel = maxL;
		}

		// This rounds showLevel to one decimal, e.g. 3.44 → 34 → 3.4. The segment pixels are then
		// scaled so they match the rounded label; scale itself stays for the next draw.
		int roundedTenths = Integer.parseInt(df.format(showLevel * 10));
		float roundedLevel = roundedTenths / 10.0f;
		float labelScale = roundedLevel / showLevel;

		// points is rounded to a whole number with the same format before it sizes the segments.
		int points = Integer.parseInt(df.format(Dip2PxUtil.getPoints(getContext())));

		int scaledDistance = (int) (points * labelScale* offset);// pixel length of one ruler segment
		int lrmargin = (int) (200 * offset);
		int drawArea = width - lrmargin * 2;
		// Number of whole segments that fit between the two 200-unit margins; leftover width stays
		// empty, so the baseline stops at the last full segment.
		int count = drawArea / scaledDistance;

		// horizontal baseline
		canvas.drawRect(lrmargin, ruleBottom - ruleLineHeight * offset,
				lrmargin + scaledDistance * count, ruleBottom, paint);
		
		for (int i = 0; i <= count; i++) {
			float num = i * roundedLevel;
			String str;
			if (i == 0) {
				str = "0";
			} else {
				// Micrometre and nanometre labels are cut to integers, and other units keep one
				// decimal; the last tick also gets the unit appended.
				if ("μm".equals(unit) || "nm".equals(unit)) {
					str = ((int) num) + "";
				} else {
					str = String.format("%.1f", num);
				}
			}
			if (i == count) {
				str += " " + unit;
			}

			canvas.drawRect(
					i * scaledDistance + lrmargin,
					ruleTop - (offset > 1 ? ruleLineHeight * 2 * offset : ruleLineHeight
							* offset) - 5, i * scaledDistance + lrmargin
							+ ruleLineHeight * offset, ruleBottom, paint);

			canvas.drawText(str, i * scaledDistance + lrmargin - 5, ruleBottom
					+ textSize * offset + 5, paint);
		}

	}

	/**
	 * Returning false means this view never consumes touches, so they reach the views underneath.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = (float) (scale*1.5);
		invalidate();
	}
}
