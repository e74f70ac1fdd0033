package com.solvito.newer.tiku.inter;

/**
 * What a dialog's user chose: the left or right button, or closing it from outside. A listener
 * overrides the choices it handles.
 */
public abstract class OnDialogListener {
	public void onLeftButton() {
	}

	public void onRightButton() {
	}

	public void onOutCancel() {
	}
}
