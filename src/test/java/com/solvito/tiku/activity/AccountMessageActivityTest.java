/*
 * Checks that the account screen shows the signed-in user's name and that the change button
 * toggles modes. The first click shows the editor, hides the name and relabels the button 完成; the
 * second restores the 修改 label and the name view.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.zhaobiao.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccountMessageActivityTest {

	@Test
	public void showsTheAccountAndSwitchesToEditing() {
		AccountInfo info = new AccountInfo();
		info.userId = 10001;
		info.userName = "demo";
		// Set before the activity is built, because the shown name is asserted right after setup
		// with no waiting.
		ExamApplication.setAccountInfo(info);
		AccountMessageActivity screen = Robolectric.buildActivity(AccountMessageActivity.class).setup().get();
		assertEquals("demo", ((TextView) screen.findViewById(R.id.tv_acount_name)).getText().toString());

		Button change = (Button) screen.findViewById(R.id.btn_account_change);
		change.performClick();
		assertEquals("完成", change.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.et_acount_name).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.tv_acount_name).getVisibility());
		change.performClick();
		assertEquals("修改", change.getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_acount_name).getVisibility());
	}
}
