package com.solvito.tiku.info;

/**
 * A paper that can be downloaded for offline use. Two of them are equal when they name the same
 * paper, so a server list can be checked against the papers already stored.
 */
public class PaperDownloadIdInfo {
	private int PaperId;
	private int SubjectId;

	public int getPaperId() {
		return PaperId;
	}

	public void setPaperId(int paperId) {
		PaperId = paperId;
	}

	public int getSubjectId() {
		return SubjectId;
	}

	public void setSubjectId(int subjectId) {
		SubjectId = subjectId;
	}

	/**
	 * Equality looks only at PaperId and ignores SubjectId, so the same paper under two subjects
	 * counts once. hashCode returns PaperId to agree with equals, as HashSet and HashMap require.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof PaperDownloadIdInfo && ((PaperDownloadIdInfo) o).PaperId == PaperId;
	}

	@Override
	public int hashCode() {
		return PaperId;
	}
}
