package com.solvito.newer.tiku.group_book.base;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;

import butterknife.ButterKnife;

/**
 * Base of the newer screens: onCreate runs initWindow, then initArgs with the intent's extras
 * (false closes the screen), then sets getContentLayoutId's layout, injects the views
 * (ButterKnife) and runs initWidget and initData.
 */
public abstract class BaseActivity extends AppCompatActivity {

	/** Design width that setCustomDensity scales the screen to, in dp. */
	private static final float DESIGN_WIDTH_DP = 360f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initWindow runs before super.onCreate so that window features are requested before any
		// content exists.
		initWindow();
		super.onCreate(savedInstanceState);
		// getExtras is null when the intent carries no extras, so initArgs must accept a null
		// bundle.
		if (initArgs(getIntent().getExtras())) {
			setContentView(getContentLayoutId());
			ButterKnife.inject(this);
			initWidget();
			initData();
		} else {
			// No layout has been set here, so initWidget and initData never run on this path.
			finish();
		}
	}

	/** Window settings made before the content is set. */
	protected void initWindow() {
	}

	/** Reads the screen's arguments; false when they are unusable. */
	protected boolean initArgs(Bundle bundle) {
		return true;
	}

	protected abstract int getContentLayoutId();

	protected void initWidget() {
	}

	protected void initData() {
	}

	/**
	 * Scales this screen's density so that its width is DESIGN_WIDTH_DP dp, keeping the user's
	 * font scale.
	 */
	protected void setCustomDensity() {
		// Only this activity's metrics are changed. Only views inflated after the call use the new
		// density, so call it before the layout is set, as in initWindow.
		Application app = getApplication();
		DisplayMetrics appMetrics = app.getResources().getDisplayMetrics();
		float fontScale = appMetrics.scaledDensity / appMetrics.density;
		// Example: a 1080-pixel-wide screen gives density 3.0 and densityDpi 480. A font scale of
		// 1.15 then gives scaledDensity 3.45.
		float density = appMetrics.widthPixels / DESIGN_WIDTH_DP;
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		metrics.density = density;
		metrics.scaledDensity = density * fontScale;
		metrics.densityDpi = (int) (160 * density);
	}
}
