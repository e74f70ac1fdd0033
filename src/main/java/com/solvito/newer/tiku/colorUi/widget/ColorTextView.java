package com.solvito.newer.tiku.colorUi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView whose text colour and background come from theme attributes (day/night themes set
 * them), resolved when set.
 */
public class ColorTextView extends TextView {

	public ColorTextView(Context context) {
		super(context);
	}

	public ColorTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColorTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/** Text colour from the theme attribute attrId; unchanged when the theme lacks it. */
	public void setColorResource(int attrId) {
		TypedValue value = new TypedValue();
		// resolveRefs true follows references. value then holds either a literal colour or the
		// resource id of a colour or colour-state-list.
		if (!getContext().getTheme().resolveAttribute(attrId, value, true))
			return;
		// A literal colour is set directly. Otherwise the colour is used only when a resource id
		// was resolved; if not, the text colour stays unchanged.
		if (value.type >= TypedValue.TYPE_FIRST_COLOR_INT && value.type <= TypedValue.TYPE_LAST_COLOR_INT)
			setTextColor(value.data);
		else if (value.resourceId != 0)
			setTextColor(getResources().getColorStateList(value.resourceId));
	}
}
