/*
 * Tests the note editor as the analysis screen opens it, with notes stored per user and question
 * in the service's store and read back through CollectionState. setUp adds a fresh account and
 * installs a recording Analysis subclass and an empty paper map in StaticMemberUtils. open()
 * builds the launch bundle from whatever remark that map holds, so each reopening reflects the
 * last save. The tests write, edit and empty a note, check the cancel dialog, and attach an album
 * picture and a camera picture that must upload before the note is saved with their ids.
 */
package com.solvito.tiku.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solvito.tiku.ExamApplication;
import com.solvito.tiku.info.AccountInfo;
import com.solvito.tiku.info.PapersAnalysisUserRemark;
import com.solvito.tiku.util.IntentUtil;
import com.solvito.tiku.util.StaticMemberUtils;
import com.solvito.zhaobiao.R;

import examserver.Account;
import examserver.CollectionState;
import examserver.StandIn;
import examserver.Store;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoteEditAcitvityTest {
	private static final int QUESTION = 100104;

	/** The analysis screen that opens the editor; it only records which page's note to refresh. */
	public static class Analysis extends DisplayAnalysisActivity {
		/**
		 * Starts at -1, so a refresh of page 0 can be told apart from no refresh at all.
		 */
		int refreshed = -1;

		@Override
		public void refreshPapersNoteView(int position) {
			// Overridden so the editor's callback is only recorded, since this instance is made
			// with new and has no screen to redraw.
			refreshed = position;
		}
	}

	private Store store;
	private int userId;
	private Analysis analysis;
	/**
	 * Shared with the editor through StaticMemberUtils; a save leaves the remark under
	 * "analysis__ReMark" plus the question id, which open() reads back.
	 */
	private HashMap<String, Object> paperMap = new HashMap<String, Object>();

	private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Before
	public void setUp() {
		store = StandIn.start().store();
		Account a = store.addAccount("noteedit01");
		userId = a.userId;
		AccountInfo account = new AccountInfo();
		account.userId = userId;
		account.subjectId = 5661;
		ExamApplication.setAccountInfo(account);
		analysis = new Analysis();
		// Both statics are set before any open(), so the editor's save can report to this Analysis
		// and update this map.
		StaticMemberUtils.setDisplayAnalysisActivity(analysis);
		StaticMemberUtils.setPaperMap(paperMap);
	}

	/** Opens the editor as the analysis page does: its saved remark (or none) for question 100104 on page 3. */
	private NoteEditAcitvity open() {
		PapersAnalysisUserRemark remark = (PapersAnalysisUserRemark) paperMap.get("analysis__ReMark" + QUESTION);
		Bundle bundle = new Bundle();
		// IsBianJi follows whether a remark is stored; the tests expect the title 编辑笔记 when it is
		// and 添加笔记 when not.
		bundle.putBoolean("IsBianJi", remark != null);
		bundle.putString("NoteContent", remark != null ? remark.getRemark() : "");
		bundle.putInt("SubjectId", 5661);
		bundle.putInt("RealQuestionId", QUESTION);
		bundle.putInt("QuestionId", QUESTION);
		bundle.putInt("position", 3);
		bundle.putSerializable("PapersAnalysisUserRemark", remark);
		// A new note gets empty lists, not null, for the picture urls and ids.
		bundle.putStringArrayList("paths", remark != null ? remark.getListUrls() : new ArrayList<String>());
		bundle.putIntegerArrayList("idpaths", remark != null ? remark.getListIds() : new ArrayList<Integer>());
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startNoteEditAcitvity(host, bundle);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(NoteEditAcitvity.class, intent).setup().get();
	}

	/** Types TEXT into the editor and saves; the editor closes once the service took it. */
	private static void save(NoteEditAcitvity editor, String text) throws InterruptedException {
		((EditText) editor.findViewById(R.id.edit_text)).setText(text);
		editor.findViewById(R.id.checked_save).performClick();
		idleUntil(editor::isFinishing);
		assertTrue(editor.isFinishing());
	}

	private CollectionState.Item note() {
		// Null when the store holds no note for this user and question, which is how the deletion
		// and cancel checks test absence.
		return CollectionState.of(store).find(userId, CollectionState.NOTE, QUESTION);
	}

	@Test
	public void writesEditsAndDeletesANote() throws Exception {
		NoteEditAcitvity editor = open();
		assertEquals("添加笔记", ((TextView) editor.findViewById(R.id.title_bar)).getText().toString());
		save(editor, "保密到中标结果确定");
		assertEquals("保密到中标结果确定", note().noteContent);
		// 3 is the position put in the bundle, passed back to the analysis screen on save.
		assertEquals(3, analysis.refreshed);
		assertEquals("保密到中标结果确定",
				((PapersAnalysisUserRemark) paperMap.get("analysis__ReMark" + QUESTION)).getRemark());

		// The note list now shows it under its site.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The same tag string is stored on ExamApplication and passed to the launch; the list's
		// first row should then count the one saved note.
		ExamApplication.startTag = ",300,306,310,";
		IntentUtil.startNoteTopicActivity(host, ExamApplication.startTag);
		NoteTopicActivity notes = Robolectric.buildActivity(NoteTopicActivity.class,
				shadowOf(host).getNextStartedActivity()).setup().get();
		ListView list = (ListView) notes.findViewById(R.id.detail_list);
		// Waits for a laid-out child, not only an adapter, because the count is read from the
		// first child view.
		idleUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		assertEquals("共1道题", ((TextView) list.getChildAt(0).findViewById(R.id.quantity)).getText().toString());

		// Edit: the editor opens with the saved text; the new text replaces it.
		editor = open();
		assertEquals("编辑笔记", ((TextView) editor.findViewById(R.id.title_bar)).getText().toString());
		assertEquals("保密到中标结果确定", ((EditText) editor.findViewById(R.id.edit_text)).getText().toString());
		save(editor, "评标结束前保密");
		assertEquals("评标结束前保密", note().noteContent);

		// An emptied note is deleted.
		save(open(), "");
		assertNull(note());
	}

	@Test
	public void cancelDialogKeepsOrClosesTheEditor() {
		NoteEditAcitvity editor = open();
		((EditText) editor.findViewById(R.id.edit_text)).setText("未保存的笔记");
		// Leaving with unsaved text raises a confirmation dialog instead of closing.
		editor.findViewById(R.id.checked_left).performClick();
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_negative).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());

		// Back shows the same dialog again, so the reference taken above still applies.
		editor.onBackPressed();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.btn_positive).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(editor.isFinishing());
		// Nothing was saved, so the store still holds no note for the question.
		assertNull(note());
	}

	/** Writes a small JPEG picture to PATH. */
	private static void picture(String path) throws Exception {
		FileOutputStream out = new FileOutputStream(path);
		// A 40 by 30 bitmap compressed as JPEG at quality 90 gives a real image file for the
		// editor to read and upload.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void chosenAndTakenPicturesAreUploadedOverSoapAndSavedWithTheNote() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		NoteEditAcitvity editor = open();
		LinearLayout images = (LinearLayout) editor.findViewById(R.id.container_image);

		// First a picture from the album, on a fresh install: the album answers with its file path.
		editor.findViewById(R.id.ib_noteedit_selectphoto).performClick();
		Intent pick = shadowOf(editor).getNextStartedActivity();
		String chosen = editor.getCacheDir() + "/album.jpg";
		picture(chosen);
		Uri picked = Uri.parse("content://album/images/1");
		// The cursor answers any query with the written file: moveToFirst succeeds, every column
		// index is 0 and getString returns the path, the way an album result resolves to a file.
		shadowOf(editor.getContentResolver()).setCursor(picked, new BaseCursor() {
			@Override
			public boolean moveToFirst() {
				return true;
			}

			@Override
			public int getColumnIndex(String column) {
				return 0;
			}

			@Override
			public String getString(int column) {
				return chosen;
			}

			// close does nothing, so the editor can close the cursor without error.
			@Override
			public void close() {
			}
		});
		// Delivers the album's answer to the pick request as if the chooser had returned the
		// content uri.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		View chosenDone = images.getChildAt(0).findViewById(R.id.iv_icon);
		// The test waits for the image's iv_icon to become visible before taking the second
		// picture.
		idleUntil(() -> chosenDone.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, chosenDone.getVisibility());

		editor.findViewById(R.id.ib_noteedit_takephoto).performClick();
		Intent capture = shadowOf(editor).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The camera intent names its output file in EXTRA_OUTPUT; the test writes the picture
		// there itself and returns a null data intent, as a camera that saved to the given path
		// would.
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		picture(output.getPath());
		shadowOf(editor).receiveResult(capture, Activity.RESULT_OK, null);

		assertEquals(2, images.getChildCount());
		// The counter shows the number of attached pictures over 4.
		assertEquals("2/4", ((TextView) editor.findViewById(R.id.text_image_count)).getText().toString());
		View done = images.getChildAt(1).findViewById(R.id.iv_icon);
		idleUntil(() -> done.getVisibility() == View.VISIBLE);
		assertEquals(View.VISIBLE, done.getVisibility());

		save(editor, "附图");
		assertEquals("附图", note().noteContent);
		// Each upload gave an image id that the saved note keeps, and the first id resolves to an
		// image in the store.
		assertEquals(2, note().imageIds.size());
		assertNotNull(CollectionState.of(store).image(note().imageIds.get(0)));
		PapersAnalysisUserRemark remark = (PapersAnalysisUserRemark) paperMap.get("analysis__ReMark" + QUESTION);
		// The remark put back into the paper map holds the same id list, so a reopened editor
		// would receive them as idpaths.
		assertEquals(note().imageIds, remark.getListIds());
	}
}
