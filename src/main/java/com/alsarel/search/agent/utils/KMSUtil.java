package com.alsarel.search.agent.utils;

import java.io.File;

public class KMSUtil {

	/**
	 * 폴더와 파일 이름을 합친 경로
	 * 
	 * @param folder	폴더
	 * @param name		파일 이름
	 * @return path
	 */
	public static String combine(String folder, String name) {
		return new File(folder, name).getPath();
	}
}
