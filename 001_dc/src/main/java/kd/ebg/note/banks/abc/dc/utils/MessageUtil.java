/*
 * Cuts a postscript down to a fixed maximum length, 30 or 35 chars, before it goes into a message.
 * Null or empty input yields "". The length is counted in Java chars, so a 40-char text cut at 30
 * keeps its first 30 chars.
 */
package kd.ebg.note.banks.abc.dc.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StrUtil;

public class MessageUtil {

	public static String getFixed30PostScript(String postScript) {
		return getFixedPostScript(postScript, 30);
	}

	public static String getFixed35PostScript(String postScript) {
		return getFixedPostScript(postScript, 35);
	}

	private static String getFixedPostScript(String postScript, int formatLength) {
		if (StrUtil.isEmpty(postScript))
			return "";
		if (postScript.length() > formatLength) {
			return postScript.substring(0, formatLength);
		} else {
			return postScript;
		}
	}

	public static void main(String[] args) {
		// Prints the 30-char cut of a long localized sample text.
		String temp = ResManager.loadKDString("此合同为160KM 531-560#备料车间委外合同。 由于合同中立板（JC00008304G00）少于合同数量34件，且后期不再交付，故发票结算金额小",
				"MessageUtil_0", "ebg-note-banks-abc-dc", new Object[0]);
		System.out.println(getFixed30PostScript(temp));
	}
}
