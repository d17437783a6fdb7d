/*
 * Turns a string into per-character tokens using one shared pinyin4j formatter. The formatter is
 * set up once in the private constructor, and every call to get goes through the singleton that
 * getInstance returns.
 */
package com.valrotec.contacts;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;

/**
 * 汉字转拼音：每个字符一个 Token。汉字为类型 2（target 为不带声调的大写拼音），
 * 其他字符为类型 1，target 即原字符
 */
public class HanziToPinyin {

	/**
	 * Created eagerly when the class loads, so getInstance never returns null.
	 */
	private static final HanziToPinyin INSTANCE = new HanziToPinyin();

	/**
	 * Shared by every call to get; it is only read after the constructor sets it up.
	 */
	private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

	/**
	 * type and target are set by get; source is always the single input character.
	 */
	public static class Token {
		public int type;
		public String source;
		public String target;

		public Token(int type, String source, String target) {
			this.type = type;
			this.source = source;
			this.target = target;
		}
	}

	private HanziToPinyin() {
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		// WITH_V writes the ü vowel as "v", so the target stays ASCII letters only.
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
	}

	public static HanziToPinyin getInstance() {
		return INSTANCE;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		// Works per UTF-16 unit, so a character outside the basic plane becomes two tokens. An
		// empty string gives an empty list.
		for (int i = 0; i < input.length(); i++) {
			String source = String.valueOf(input.charAt(i));
			String[] pinyins = null;
			try {
				// An invalid format combination is caught, and pinyins stays null, so the
				// character falls back to type 1.
				pinyins = PinyinHelper.toHanyuPinyinStringArray(input.charAt(i), format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyins != null && pinyins.length > 0) {
				// Only the first reading is kept, so a character with several readings always maps
				// to the first one pinyin4j lists. For example "李a" gives (2, "李", "LI") then (1,
				// "a", "a").
				tokens.add(new Token(2, source, pinyins[0]));
			} else {
				tokens.add(new Token(1, source, source));
			}
		}
		return tokens;
	}
}
