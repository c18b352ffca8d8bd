// Stand-in for the app's pinyin helper com.pinyin.PinyinConverter, which no served package
// provides: it hands on to pinyin4j (net.sourceforge.pinyin4j, com.belerweb:pinyin4j).
package com.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinyinConverter {

	private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

	static {
		FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	/**
	 * Pinyin of each Chinese character without tones or separators, in lower case; other
	 * characters are kept as they are. "中国香港" gives "zhongguoxianggang".
	 */
	public static String toPinyin(String text) {
		try {
			return PinyinHelper.toHanYuPinyinString(text, FORMAT, "", true);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			throw new IllegalStateException(e);
		}
	}
}
