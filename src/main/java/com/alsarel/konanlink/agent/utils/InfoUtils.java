/*
 * Reads the SetupLang setting under the KonanLink key; only a null result falls back to ko.
 */
package com.alsarel.konanlink.agent.utils;

import com.alsarel.search.agent.server.KMSProperty;

import org.apache.commons.lang3.StringUtils;

public class InfoUtils {

	public static String getLanguage() {
		return StringUtils.defaultString(KMSProperty.readString("HKCU\\Software\\KonanLink", "SetupLang"), "ko");
	}
}
