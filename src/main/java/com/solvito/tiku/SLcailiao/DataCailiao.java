package com.solvito.tiku.SLcailiao;

import android.util.Pair;

import com.solvito.tiku.info.ContextQuestionsInfo;
import com.solvito.tiku.info.PaperInfo;
import com.solvito.tiku.util.StaticMemberUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The materials (case texts) of the paper on screen, for the materials list: each as a pair of
 * its title ("材料一", "材料二", ...) and its ContextQuestionsInfo, in ContextQuestionId order.
 */
public class DataCailiao {
	/**
	 * Titles past the tenth use digits: the eleventh is "材料11".
	 */
	private static final String[] NUMBERS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	/**
	 * The materials of paper PAPERID from the paper map the screens share; null when that map
	 * holds no paper or another paper.
	 */
	public static List<Pair<String, ContextQuestionsInfo>> getAllData(String paperId) {
		Map<String, Object> paperMap = StaticMemberUtils.getPaperMap();
		if (paperMap == null) {
			return null;
		}
		PaperInfo paperInfo = (PaperInfo) paperMap.get("paperInfo");
		// A null or empty paperId skips the id check and accepts whatever paper the map holds.
		if (paperInfo == null || (paperId != null && paperId.length() > 0
				&& !paperId.equals(String.valueOf(paperInfo.getPaperId())))) {
			return null;
		}
		// Sorted by the key's numeric suffix, so suffix 10 comes after 9 rather than after 1 as
		// strings would.
		TreeMap<Integer, ContextQuestionsInfo> materials = new TreeMap<Integer, ContextQuestionsInfo>();
		for (Map.Entry<String, Object> entry : paperMap.entrySet()) {
			if (entry.getKey().startsWith("context_questions")) {
				// Every key with this prefix must end in an integer, or parseInt throws.
				materials.put(Integer.parseInt(entry.getKey().substring("context_questions".length())),
						(ContextQuestionsInfo) entry.getValue());
			}
		}
		List<Pair<String, ContextQuestionsInfo>> list = new ArrayList<Pair<String, ContextQuestionsInfo>>();
		for (ContextQuestionsInfo info : materials.values()) {
			int n = list.size();
			// Titles count by position in the sorted list, not by the key's number: suffixes 3 and
			// 7 give 材料一 and 材料二.
			list.add(new Pair<String, ContextQuestionsInfo>("材料" + (n < NUMBERS.length ? NUMBERS[n] : String.valueOf(n + 1)), info));
		}
		return list;
	}
}
