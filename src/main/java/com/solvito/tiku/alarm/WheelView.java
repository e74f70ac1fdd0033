/*
 * Draws its adapter's items centred, the current one black with the label and its neighbours grey,
 * and turns vertical drags into whole-item steps through setCurrentItem. The height comes from
 * TEXT_SIZE and visibleItems. When cyclic, indices wrap so the first item follows the last.
 */
package com.solvito.tiku.alarm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical picker wheel: shows visibleItems items of its adapter around the current one;
 * dragging up or down moves the current item by one per item height (wrapping when cyclic).
 */
public class WheelView extends View {

	/** Text size of the items, in pixels. */
	public int TEXT_SIZE = 60;

	private NumericWheelAdapter adapter;
	private String label = "";
	private int visibleItems = 3;
	private boolean cyclic;
	/**
	 * Index into the adapter, kept within 0 to count-1 by setCurrentItem.
	 */
	private int currentItem;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(NumericWheelAdapter adapter) {
		this.adapter = adapter;
		invalidate();
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setVisibleItems(int count) {
		this.visibleItems = count;
		// Calls requestLayout rather than invalidate because the item count changes the measured
		// height.
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		// Out-of-range indices are dropped when not cyclic and wrapped when cyclic. With 60 items,
		// -1 becomes ((-1 % 60) + 60) % 60 = 59 and 61 becomes 1.
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!cyclic) {
				return;
			}
			index = ((index % count) + count) % count;
		}
		currentItem = index;
		invalidate();
	}

	private int itemHeight() {
		// Each row is one and a half text sizes tall: 60 px text gives 90 px rows, so three
		// visible items measure 270 px.
		return TEXT_SIZE * 3 / 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = itemHeight() * visibleItems;
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (adapter == null) {
			return;
		}
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int h = itemHeight();
		int centerY = getHeight() / 2;
		// Draws offsets -half to half, so 3 gives rows -1 to 1, while an even count such as 4
		// draws five rows.
		int half = visibleItems / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			int count = adapter.getItemsCount();
			if (cyclic) {
				index = ((index % count) + count) % count;
			}
			String text = adapter.getItem(index);
			// Without wrapping, neighbours past either end have no item and are skipped, leaving
			// their row blank.
			if (text == null) {
				continue;
			}
			paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
			// The baseline sits a third of the text size below each row's centre, which roughly
			// centres the glyphs vertically.
			float y = centerY + i * h + TEXT_SIZE / 3f;
			canvas.drawText(i == 0 ? text + label : text, getWidth() / 2f, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// A finger moving up 200 px with 90 px rows gives (int)(200 / 90) = 2 steps forward.
			// The start point resets only after a step, so smaller moves add up until they reach a
			// full row.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				lastY = event.getY();
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
