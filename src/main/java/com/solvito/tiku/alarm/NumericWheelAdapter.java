package com.solvito.tiku.alarm;

/**
 * The items of a wheel: the whole numbers from minValue to maxValue.
 */
public class NumericWheelAdapter {

	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	public String getItem(int index) {
		// Out-of-range indexes give null.
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		int value = minValue + index;
		// Values below 10 get a leading zero, e.g. 5 → "05".
		return value < 10 ? "0" + value : Integer.toString(value);
	}
}
