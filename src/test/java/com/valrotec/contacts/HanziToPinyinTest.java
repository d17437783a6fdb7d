/*
 * Checks HanziToPinyin tokens. A two-character Chinese name gives two tokens of type 2 with
 * uppercase pinyin targets. Every non-empty name, whether a space, a symbol, digits or mixed text,
 * gives one token per character, and the first token's source is the name's first character.
 */
package com.valrotec.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.util.ArrayList;

import org.junit.Test;

public class HanziToPinyinTest {

	@Test
	public void hanziGivePinyinTokens() {
		ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get("张三");
		assertEquals(2, tokens.size());
		assertEquals(2, tokens.get(0).type);
		assertEquals("ZHANG", tokens.get(0).target);
		assertEquals("SAN", tokens.get(1).target);
	}

	@Test
	public void everyNonEmptyNameGivesTokensOfItsOwnCharacters() {
		// ContactsManager takes substring(0, 1) of the joined tokens, so none may come back empty.
		for (String name : new String[] { "Tom", " ", "#", "1008", "李a" }) {
			ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(name);
			// The name is passed as the assertion message, so a failure shows which input broke;
			// "1008", for example, must give four tokens.
			assertEquals(name, name.length(), tokens.size());
			assertEquals(name.substring(0, 1), tokens.get(0).source);
		}
		ArrayList<HanziToPinyin.Token> mixed = HanziToPinyin.getInstance().get("李a");
		assertEquals("LI", mixed.get(0).target);
		// Type 2 is the type seen for hanzi above; the Latin letter in "李a" must get a different
		// type while keeping its own character as source.
		assertNotEquals(2, mixed.get(1).type);
		assertEquals("a", mixed.get(1).source);
	}
}
