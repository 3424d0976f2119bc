package com.alsarel.search.agent.server;

/**
 * 업로드, 다운로드에 대한 상태 콜백 인터페이스
 */
public interface ProgressStatus {

	/**
	 * 
	 * @param percen 진행율
	 * @param size_total 총크기
	 * @param file_id 현재 처리 파일 ID
	 */

	public void transRate(final int percen, final long size_total,
			final long file_id);
}
