/*
 * Builds ChoicePapersAnswerView from an option key and value and checks which view shows the
 * value. A plain value goes to tv_choice_value1 with its spaces trimmed, and tv_choice_value stays
 * hidden. A value holding an img tag is shown in the ExamTextView tv_choice_value instead. Its
 * ImageSpan first holds a drawable that is not a BitmapDrawable and gets a decoded picture once
 * the download from the local ExamServer finishes, so the test polls for it.
 */
package com.solvito.tiku.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.solvito.tiku.info.PaperQuestionKeyValueInfo;
import com.solvito.zhaobiao.R;

import examserver.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The options of a choice question: plain text, and text with a picture that is downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ChoicePapersAnswerViewTest {

	private static PaperQuestionKeyValueInfo option(String key, String value) {
		PaperQuestionKeyValueInfo info = new PaperQuestionKeyValueInfo();
		info.setKey(key);
		info.setValue(value);
		info.setQuestionType(10);
		return info;
	}

	@Test
	public void showsPlainOptionAndLoadsPictureOfAnOption() throws Exception {
		StandIn.start();
		ChoicePapersAnswerView plain = new ChoicePapersAnswerView(RuntimeEnvironment.getApplication(),
				option("A", " 15 "));
		assertEquals("A", ((TextView) plain.findViewById(R.id.tv_choice_key)).getText().toString());
		assertEquals("15", ((TextView) plain.findViewById(R.id.tv_choice_value1)).getText().toString());
		assertEquals(View.GONE, plain.findViewById(R.id.tv_choice_value).getVisibility());

		ChoicePapersAnswerView picture = new ChoicePapersAnswerView(RuntimeEnvironment.getApplication(),
				option("B", "见图<img src=\"http://api.exam.example/img/q/100101b.png\" />"));
		ExamTextView value = (ExamTextView) picture.findViewById(R.id.tv_choice_value);
		assertEquals(View.VISIBLE, value.getVisibility());
		long deadline = System.currentTimeMillis() + 10000;
		// Reads the first ImageSpan on each pass, so the span must exist right after construction,
		// or the index [0] throws.
		while (((Spanned) value.getText()).getSpans(0, value.getText().length(), ImageSpan.class)[0]
				.getDrawable() instanceof BitmapDrawable == false && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			// Each pass sleeps, then runs the main-looper tasks so that a posted image update can
			// be applied.
			shadowOf(Looper.getMainLooper()).idle();
		}
		ImageSpan span = ((Spanned) value.getText()).getSpans(0, value.getText().length(), ImageSpan.class)[0];
		assertTrue(value.getText().toString().startsWith("见图"));
		// the picture the stand-in serves, downloaded and decoded
		assertTrue(span.getDrawable() instanceof BitmapDrawable);
		// A width above zero shows that the picture was really decoded.
		assertTrue(((BitmapDrawable) span.getDrawable()).getBitmap().getWidth() > 0);
	}
}
