package com.solvito.tiku.json;

import android.text.TextUtils;

import com.solvito.tiku.chapter.util.DataSetHandout;
import com.solvito.tiku.chapter.util.DataSetVadio;
import com.solvito.tiku.info.StandardReportInfo;
import com.solvito.tiku.info.TreeElementInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The reply to url_report: {"GetReportResult":{"S":"1", "AnswerQuestions", "RightQuestions",
 * "AnswerQuestionRank", "AnswerRightQuestionRank", "AvgAnswerQuestions", "AvgRightrQuestions",
 * "RightRatio", "ExamSites":[{ExamSiteId, ExamSiteName, TotalQuestions, UserTotalQuestions,
 * UserRightCount, StartCount, Children:[...]}]}}. The map holds "StandardReportInfo" and
 * "SpecialFirstList", the first-level knowledge points (each with its sub-points as children,
 * for ReportTreeViewAdapter). Null when S is not 1 or the text is not such a reply.
 */
public class StandardReportParser {

	/**
	 * Any JSONException ends in null rather than a half-filled map. That includes a reply without
	 * GetReportResult or one whose ExamSites entries are not objects.
	 */
	public HashMap<String, Object> parser(String returnData) {
		if (TextUtils.isEmpty(returnData))
			return null;
		try {
			// getJSONObject throws when GetReportResult is missing, and the catch below turns that
			// into null.
			JSONObject result = new JSONObject(returnData).getJSONObject("GetReportResult");
			// S is compared as text; optString turns a numeric 1 into "1", so either form passes.
			if (!"1".equals(result.optString("S")))
				return null;
			StandardReportInfo info = new StandardReportInfo();
			// Missing counts read as 0 through optInt, and a missing RightRatio reads as "".
			info.setAnswerQuestions(result.optInt("AnswerQuestions"));
			info.setRightQuestions(result.optInt("RightQuestions"));
			info.setAnswerQuestionRank(result.optInt("AnswerQuestionRank"));
			info.setAnswerRightQuestionRank(result.optInt("AnswerRightQuestionRank"));
			info.setAvgAnswerQuestions(result.optInt("AvgAnswerQuestions"));
			info.setAvgRightrQuestions(result.optInt("AvgRightrQuestions"));
			info.setRightRatio(result.optString("RightRatio"));
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("StandardReportInfo", info);
			// A missing ExamSites array gives an empty first level, not null.
			ArrayList<TreeElementInfo> first = parseSites(result.optJSONArray("ExamSites"), 1, null);
			// Only the first level gets positions, 0 upward in reply order; deeper points keep the
			// default.
			for (int i = 0; i < first.size(); i++)
				first.get(i).setPosition(i);
			hashMap.put("SpecialFirstList", first);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one level of the tree and recurses into Children. Level is 1 at the top and one more
	 * each step down; parent is null only for the first level. The depth follows the reply, with
	 * no limit.
	 */
	private ArrayList<TreeElementInfo> parseSites(JSONArray sites, int level, TreeElementInfo parent)
			throws JSONException {
		ArrayList<TreeElementInfo> list = new ArrayList<TreeElementInfo>();
		for (int i = 0; sites != null && i < sites.length(); i++) {
			JSONObject site = sites.getJSONObject(i);
			TreeElementInfo info = new TreeElementInfo();
			info.setExamSiteId(site.optInt("ExamSiteId"));
			info.setExamSiteName(site.optString("ExamSiteName"));
			info.setTotalQuestions(site.optInt("TotalQuestions"));
			info.setUserTotalQuestions(site.optInt("UserTotalQuestions"));
			info.setUserRightCount(site.optInt("UserRightCount"));
			info.setStartCount(site.optInt("StartCount"));
			info.setSiteLevel(level);
			info.setLevel(level);
			info.setParent(parent);
			// Every entry is kept here, so the last entry of each array is its last sibling.
			info.setLastSibling(i == sites.length() - 1);
			ArrayList<TreeElementInfo> children = parseSites(site.optJSONArray("Children"), level + 1, info);
			info.setChildList(children);
			info.setHasChild(!children.isEmpty());
			list.add(info);
		}
		return list;
	}

	/**
	 * The chapter course tree of url_chapter_vedio: {"MsgCode":1, "ChapterCourseList":[{ExamSiteId,
	 * ExamSiteName, SubjectId, BuyState, IsFree, ExpireDate, VideoId, ChapterCourseId, ChapterSize,
	 * ChapterPrice, LectureId, LectureURL, IsGuide, IsUpload, Learncount, TotalQuestions and
	 * UserTotalQuestions (video seconds in all and watched, or handouts in all and read),
	 * ChildList:[...]}]}. The
	 * map holds "SpecialFirstList", the first-level courses with their children. With onlyBought,
	 * only bought courses (BuyState 1) and the rows above them are kept. Null when MsgCode is not 1
	 * or the text is not such a reply.
	 */
	public HashMap<String, Object> parserCapter(String returnData, boolean onlyBought) {
		return parseChapters(returnData, onlyBought, false);
	}

	/**
	 * As parserCapter, for the chapter lists that can download; with onlyQueued, only courses
	 * whose video or handout is queued or downloaded (DataSetVadio, DataSetHandout) and the rows
	 * above them are kept.
	 */
	public HashMap<String, Object> parserDownloadCapter(String returnData, boolean onlyQueued) {
		return parseChapters(returnData, false, onlyQueued);
	}

	/**
	 * Shared body of parserCapter and parserDownloadCapter. Those callers never set onlyBought and
	 * onlyQueued together.
	 */
	private HashMap<String, Object> parseChapters(String returnData, boolean onlyBought, boolean onlyQueued) {
		if (TextUtils.isEmpty(returnData))
			return null;
		try {
			JSONObject result = new JSONObject(returnData);
			// A missing MsgCode reads as 0 and gives null.
			if (result.optInt("MsgCode") != 1)
				return null;
			ArrayList<TreeElementInfo> first = parseChapterList(result.optJSONArray("ChapterCourseList"), 1, null,
					onlyBought, onlyQueued);
			for (int i = 0; i < first.size(); i++)
				first.get(i).setPosition(i);
			HashMap<String, Object> hashMap = new HashMap<String, Object>();
			hashMap.put("SpecialFirstList", first);
			return hashMap;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	private ArrayList<TreeElementInfo> parseChapterList(JSONArray courses, int level, TreeElementInfo parent,
			boolean onlyBought, boolean onlyQueued) throws JSONException {
		ArrayList<TreeElementInfo> list = new ArrayList<TreeElementInfo>();
		for (int i = 0; courses != null && i < courses.length(); i++) {
			JSONObject course = courses.getJSONObject(i);
			TreeElementInfo info = new TreeElementInfo();
			info.setExamSiteId(course.optInt("ExamSiteId"));
			info.setExamSiteName(course.optString("ExamSiteName"));
			info.setSubjectId(course.optInt("SubjectId"));
			info.setBuyState(course.optInt("BuyState"));
			info.setIsFree(course.optInt("IsFree"));
			info.setExpireDate(course.optString("ExpireDate"));
			info.setVideoId(course.optString("VideoId"));
			info.setChapterCourseId(course.optInt("ChapterCourseId"));
			// ChapterSize and ChapterPrice fall back to 0 when missing or not numeric.
			info.setChapterSize((float) course.optDouble("ChapterSize", 0));
			info.setChapterPrice(course.optDouble("ChapterPrice", 0));
			info.setLectureId(course.optInt("LectureId"));
			info.setLectureURL(course.optString("LectureURL"));
			info.setIsGuide(course.optInt("IsGuide"));
			info.setIsUpload(course.optInt("IsUpload"));
			info.setLearncount(course.optInt("Learncount"));
			info.setTotalQuestions(course.optInt("TotalQuestions"));
			info.setUserTotalQuestions(course.optInt("UserTotalQuestions"));
			info.setSiteLevel(level);
			info.setLevel(level);
			info.setParent(parent);
			// Children are parsed first so the keep rule below can see whether any of them
			// survived.
			ArrayList<TreeElementInfo> children = parseChapterList(course.optJSONArray("ChildList"), level + 1, info,
					onlyBought, onlyQueued);
			// A row with a kept child always stays, even when it is neither bought nor queued
			// itself. A leaf stays only when it passes every filter that is on; with both off,
			// every row stays. Example: an unbought chapter whose one lesson has BuyState 1 stays,
			// with that lesson as its only child.
			boolean keep = !children.isEmpty()
					|| ((!onlyBought || info.getBuyState() == 1) && (!onlyQueued || isQueued(info)));
			// A dropped row already has its parent set, but it is never added to any list.
			if (!keep)
				continue;
			info.setChildList(children);
			info.setHasChild(!children.isEmpty());
			list.add(info);
		}
		// Marks are set after filtering, so the last kept row is the last sibling, not the last in
		// the reply.
		for (int i = 0; i < list.size(); i++)
			list.get(i).setLastSibling(i == list.size() - 1);
		return list;
	}

	/**
	 * Queued means either the video (by VideoId) or the handout (by LectureId as text) has
	 * download info.
	 */
	private static boolean isQueued(TreeElementInfo info) {
		return DataSetVadio.hasDownloadInfo(info.getVideoId())
				|| DataSetHandout.hasDownloadInfo(String.valueOf(info.getLectureId()));
	}
}
