/*
 * Shadows TextServicesManager, SpellCheckerSession and SpellCheckerInfo so that sessions exist
 * only after install(); each word is checked against every dictionary whose locale starts with the
 * session's locale, and the static state is cleared by the Robolectric resetter.
 */
package standin;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadow.api.Shadow;

import java.util.ArrayList;
import java.util.Locale;
import java.util.TreeMap;

/**
 * STAND-IN for the device's spell checker service (not rebuilt): Robolectric's TextServicesManager
 * opens no session. With a dictionary installed (install()), newSpellCheckerSession gives a session
 * that checks each word against the dictionaries of its locale and suggests their words that start
 * with the word, then those nearest by edit distance; with none, there is no spell checker, as on a
 * device without one.
 */
public class SpellChecker {
	/** The installed dictionaries: locale, then its words in lower case. */
	private static final TreeMap<String, ArrayList<String>> dictionaries = new TreeMap<String, ArrayList<String>>();
	/** Sessions given and not yet closed. */
	private static int openSessions;

	public static synchronized int openSessions() {
		return openSessions;
	}

	public static synchronized void install(String locale, String... words) {
		ArrayList<String> list = new ArrayList<String>();
		for (String w : words)
			list.add(w.toLowerCase(Locale.ROOT));
		dictionaries.put(locale, list);
	}

	private static int distance(String a, String b) {
		int[][] d = new int[a.length() + 1][b.length() + 1];
		for (int i = 0; i <= a.length(); i++)
			for (int j = 0; j <= b.length(); j++)
				d[i][j] = i == 0 ? j : j == 0 ? i : Math.min(Math.min(d[i - 1][j] + 1, d[i][j - 1] + 1),
						d[i - 1][j - 1] + (a.charAt(i - 1) == b.charAt(j - 1) ? 0 : 1));
		return d[a.length()][b.length()];
	}

	/** One word's answer: in the dictionary, or a typo with its nearest words. */
	static synchronized SuggestionsInfo check(TextInfo info, int limit, String locale) {
		String word = info.getText().replaceAll("^\\p{Punct}+|\\p{Punct}+$", "").toLowerCase(Locale.ROOT);
		ArrayList<String> found = new ArrayList<String>();
		for (String key : dictionaries.keySet()) {
			if (!key.startsWith(locale))
				continue;
			ArrayList<String> words = dictionaries.get(key);
			if (words.contains(word))
				return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_IN_THE_DICTIONARY, new String[0],
						info.getCookie(), info.getSequence());
			for (int dist = 0; dist <= 2; dist++)
				for (String w : words)
					if (found.size() < limit && !found.contains(w)
							&& (dist == 0 ? w.startsWith(word) : distance(word, w) == dist))
						found.add(w);
		}
		return new SuggestionsInfo(SuggestionsInfo.RESULT_ATTR_LOOKS_LIKE_TYPO, found.toArray(new String[0]),
				info.getCookie(), info.getSequence());
	}

	@Implements(TextServicesManager.class)
	public static class Manager {
		@Resetter
		public static void reset() {
			synchronized (SpellChecker.class) {
				dictionaries.clear();
				openSessions = 0;
			}
		}

		@Implementation
		protected SpellCheckerSession newSpellCheckerSession(Bundle bundle, Locale locale,
				SpellCheckerSession.SpellCheckerSessionListener listener, boolean referToSpellCheckerLanguageSettings) {
			synchronized (SpellChecker.class) {
				if (dictionaries.isEmpty())
					return null;
				openSessions++;
			}
			SpellCheckerSession session = Shadow.newInstanceOf(SpellCheckerSession.class);
			((Session) Shadow.extract(session)).listener = listener;
			((Session) Shadow.extract(session)).locale = locale == null ? "" : locale.toString();
			return session;
		}
	}

	@Implements(SpellCheckerSession.class)
	public static class Session {
		SpellCheckerSession.SpellCheckerSessionListener listener;
		String locale;
		boolean closed;

		/** Answers on the main thread, one sentence a word, as the service's callbacks come. */
		@Implementation
		protected void getSentenceSuggestions(TextInfo[] textInfos, int suggestionsLimit) {
			// Each TextInfo is taken as one word spanning its whole text, where a real service
			// splits a sentence into words.
			final SentenceSuggestionsInfo[] result = new SentenceSuggestionsInfo[textInfos.length];
			for (int i = 0; i < textInfos.length; i++)
				result[i] = new SentenceSuggestionsInfo(new SuggestionsInfo[] { check(textInfos[i], suggestionsLimit, locale) },
						new int[] { 0 }, new int[] { textInfos[i].getText().length() });
			// Callbacks arrive only when the main looper runs, so a caller must idle it after
			// asking.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onGetSentenceSuggestions(result);
				}
			});
		}

		@Implementation
		protected SpellCheckerInfo getSpellChecker() {
			return Shadow.newInstanceOf(SpellCheckerInfo.class);
		}

		@Implementation
		protected void close() {
			synchronized (SpellChecker.class) {
				if (!closed)
					openSessions--;
				closed = true;
			}
		}
	}

	@Implements(SpellCheckerInfo.class)
	public static class Info {
		@Implementation
		protected int getSubtypeCount() {
			synchronized (SpellChecker.class) {
				return dictionaries.size();
			}
		}

		@Implementation
		@SuppressWarnings("deprecation")
		protected SpellCheckerSubtype getSubtypeAt(int index) {
			synchronized (SpellChecker.class) {
				return new SpellCheckerSubtype(0, new ArrayList<String>(dictionaries.keySet()).get(index), "");
			}
		}
	}
}
