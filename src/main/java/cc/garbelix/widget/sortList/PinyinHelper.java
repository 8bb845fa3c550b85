package cc.garbelix.widget.sortList;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Turns Chinese text into lower-case toneless pinyin through pinyin4j, e.g. "北京" gives
 * "beijing". Other characters pass through unchanged.
 */
public class PinyinHelper {
	private static final PinyinHelper INSTANCE = new PinyinHelper();

	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	private PinyinHelper() {
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static PinyinHelper getInstance() {
		return INSTANCE;
	}

	public String toPinyin(String text) {
		StringBuilder builder = new StringBuilder();
		for (char c : text.toCharArray()) {
			String[] readings = null;
			try {
				readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// The format above is a valid combination.
			}
			// The first reading is taken for a character with several.
			if (readings != null && readings.length > 0) {
				builder.append(readings[0]);
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}
}
