/*
 * Checks the spelling actions against dictionaries installed through SpellChecker. The arguments
 * are the text, start, length and language, followed by two space-separated lists of words to
 * skip.
 */
package com.jaltatra.mobile.amp;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import standin.SpellChecker;

public class SpellJobsTest extends AppTest {
	private void dictionary() {
		SpellChecker.install("en_US", "hello", "help", "world", "word", "spell", "spelling");
		SpellChecker.install("de_DE", "welt");
	}

	@Test
	public void guessesForTheFirstMisspeltWord() {
		dictionary();
		// Index 2 is the number of guesses and index 3 the length of the joined string:
		// "world|word" has 2 entries and 10 characters.
		Object[] r = app.ask(111, "iiis", "hello wrld and helo", 0, 19, "en_US", "", "");
		assertEquals(1, r[1]);
		assertEquals("world|word", r[4]);
		assertEquals(2, r[2]);
		assertEquals(10, r[3]);
		// ignored and learned words are skipped
		r = app.ask(111, "iiis", "hello wrld helo", 0, 15, "en_US", "wrld", "");
		assertEquals("hello|help", r[4]);
		// Skipping both wrong words leaves no guess.
		r = app.ask(111, "iiis", "hello wrld helo", 0, 15, "en_US", "", "wrld helo");
		assertEquals(0, r[2]);
		assertEquals("each session is closed after its use", 0, SpellChecker.openSessions());
	}

	@Test
	public void firstMisspeltWordPosition() {
		dictionary();
		// In "hello, wrld" the wrong word starts at 7 and is 4 long.
		Object[] r = app.ask(109, "iii", "hello, wrld", 0, 11, "en_US", "", "");
		assertEquals(1, r[1]);
		assertEquals(7, r[2]);
		assertEquals(4, r[3]);
		// "wor" is found at 5, its own position, not inside "word" at 0.
		r = app.ask(109, "iii", "word wor", 0, 8, "en_US", "", "");
		assertEquals("the word itself, not an earlier match", 5, r[2]);
		r = app.ask(109, "iii", "hello world", 0, 11, "en_US", "", "");
		assertEquals(0, r[2]);
		assertEquals(0, r[3]);
	}

	@Test
	public void completionsAndLanguages() {
		dictionary();
		Object[] r = app.ask(108, "iiis", "spel", 0, 4, "en_US");
		assertEquals("spell|spelling", r[4]);
		r = app.ask(107, "iiis");
		assertEquals(2, r[2]);
		assertEquals("de_DE|en_US", r[4]);
		// These four actions each take a word and answer 1.
		for (int act : new int[] { 110, 112, 113, 114 })
			assertEquals(1, app.ask(act, "i", "word")[1]);
	}

	@Test
	public void noSpellCheckerAnswersZero() {
		// With no dictionary installed the check answers 0, and removing the text services manager
		// gives 0 too.
		assertEquals(0, app.ask(111, "i", "helo", 0, 4, "en_US", "", "")[1]);
		((ShadowContextImpl) Shadow.extract(activity.getBaseContext())).removeSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		assertEquals(0, app.ask(109, "i", "helo", 0, 4, "en_US", "", "")[1]);
		assertEquals(0, app.ask(113, "i", "helo")[1]);
	}
}
