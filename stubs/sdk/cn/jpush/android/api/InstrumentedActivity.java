// Stand-in for the unserved JPush SDK: the activity base class its statistics hook into (plain Activity here).
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
