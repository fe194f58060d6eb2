/*
 * Checks that JsonParser.parseIatResult joins the first cw candidate of each ws entry, so 今天 wins
 * over 金天, and that input without a ws array comes back as empty text.
 */
package com.mobile.tcsm.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Turning a dictation result into text.
 */
public class JsonParserTest {

	@Test
	public void takesTheBestCandidateOfEachWordInOrder() {
		String result = "{\"sn\":1,\"ls\":true,\"ws\":[{\"bg\":0,\"cw\":[{\"w\":\"今天\",\"sc\":0},{\"w\":\"金天\",\"sc\":0}]},"
				+ "{\"bg\":0,\"cw\":[{\"w\":\"开会\",\"sc\":0}]},{\"bg\":0,\"cw\":[{\"w\":\"。\",\"sc\":0}]}]}";

		assertEquals("今天开会。", JsonParser.parseIatResult(result));
	}

	@Test
	public void aResultThatDoesNotParseGivesEmptyText() {
		assertEquals("", JsonParser.parseIatResult("{\"sn\":2}"));
	}

}
