package com.solvito.tiku.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * An on/off switch: a checkable button that flips its state when tapped and reports it to its
 * OnCheckedChangeListener.
 */
public class SwitchButton extends CheckBox {

	/**
	 * Adds no behavior of its own; layouts may name it in place of a CheckBox.
	 */
	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
