/*
 * Runs one spell check through the Android spell checker service and reports the outcome to a
 * WindowActionProvider.SpellCheckAction. Init opens an English SpellCheckerSession with this
 * object as its listener. _onGetSuggestions splits the text on single spaces and sends one
 * TextInfo per word, with the word's index as its cookie. The service then calls
 * onGetSentenceSuggestions, which closes the session and either collects the suggestions for the
 * first flagged word or records where that word sits in the text. getLanguage instead lists the
 * checker's locales, and words found in the ignored or learned strings are passed over.
 */
package com.jaltatra.mobile.amp.wnd;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.textservice.SentenceSuggestionsInfo;
import android.view.textservice.SpellCheckerInfo;
import android.view.textservice.SpellCheckerSession;
import android.view.textservice.SpellCheckerSubtype;
import android.view.textservice.SuggestionsInfo;
import android.view.textservice.TextInfo;
import android.view.textservice.TextServicesManager;

import java.util.ArrayList;
import java.util.Locale;

public class SpellCheckImpl implements SpellCheckerSession.SpellCheckerSessionListener
{
	private static final String TAG = SpellCheckImpl.class.getSimpleName();
	private Context context;
	private SpellCheckerSession mScs;
	/**
	 * Receives setResult. Every call made in this class passes true, so the actual outcome is read
	 * from the lists and the miss fields.
	 */
	private WindowActionProvider.SpellCheckAction spell_action;
	private String source_words;
	private String str_ignored;	
	private String str_learned;
	private ArrayList suggestions_info_l = new ArrayList();
	private ArrayList sentences_suggestions_info_l = new ArrayList();
	private ArrayList language_l = new ArrayList();
	/**
	 * When true, suggestions for the flagged word go into sentences_suggestions_info_l. When
	 * false, only miss_start and miss_length of the first flagged word are recorded.
	 */
	private boolean real_spellchecker = true;
	private int miss_start = 0;
	private int miss_length = 0;
	
	private static final int NOT_A_LENGTH = -1;
	
	/**
	 * Passed to getSentenceSuggestions as the limit on suggestions per word.
	 */
	private int num_max_words = 5;
	
	public void init_ignored(String str)
	{
		str_ignored = str;
	}
	
	public void init_learned(String str)
	{
		str_learned = str;
	}
	
	public int get_numMaxWord()
	{
		return num_max_words;
	}
	
	public void set_numMaxWord(int max_num)
	{
		num_max_words = max_num;
	}
	
	public int get_miss_start()
	{
		return miss_start;
	}
	
	public int get_miss_length()
	{
		return miss_length;
	}
	
	public boolean get_real_spellchecker()
	{
		return real_spellchecker;
	}
	
	public void set_real_spellchecker(boolean bValue)
	{
		real_spellchecker = bValue;
	}


	/**
	 * Strips punctuation marks from the start or end of a word, visiting each mark once in array
	 * order. A mark is removed only when its first occurrence is at index 0 or ends the string.
	 * For example, "(word)" loses "(" and then ")" to give "word", and "hello," gives "hello".
	 */
	public String deletePunctuation(String str)
	{
		int i = 0;
		int nIndex = 0;

		String strResult = str;
		String[] strings = {"!", ".",",","~","?","！","。","，","～","？","@","#","$","%","^","&","*","(",")","-","_","+","=","{","[","}","]","|","\\",":",";","'","<", ">","/","`"};
		for(i = 0;i< strings.length;i++)
		{
			nIndex =strResult.indexOf(strings[i]);

			if(nIndex != -1)
			{
				if(nIndex == 0)
				{
					// The remaining text is exactly this mark, so nothing is left.
					if(strResult.length() == strings[i].length())
						return "";
					strResult = strResult.substring(strings[i].length());
				}
				else if(strResult.length() == nIndex + strings[i].length())
				{
					if(strResult.length() == strings[i].length())
						return "";

					strResult = strResult.substring(0,nIndex);
				}
			}
		}

		return strResult;
	}

	public boolean Init(Context context_,WindowActionProvider.SpellCheckAction spell_action_)
	{
		boolean bResult = false;
		context = context_;
		spell_action = spell_action_;
		TextServicesManager tsm = (TextServicesManager)context.getSystemService(Context.TEXT_SERVICES_MANAGER_SERVICE);
		if(tsm != null)
		{
			// The null bundle and false select the locale given here, English, instead of the
			// user's spell checker language setting.
			mScs = tsm.newSpellCheckerSession(null,Locale.ENGLISH,this, false);
			if(mScs == null)
			{
				//There is not spell check service on machine, we think every words are right. 
				this.setResult(true);
			}
			else
			{
				// Init returns true only when a live session exists. In that case Init reports
				// nothing itself; the callbacks do the reporting.
				bResult = true;
			}
		}
		else
		{
			// No text services at all: as with no spell checker, every word counts as correct.
			this.setResult(true);
		}

		return bResult;
	}

	private boolean isSentenceSpellCheckSupported()
	{
		// The sentence-level suggestion API used by _onGetSuggestions is available from API 16.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	public ArrayList getSentencesArrayList()
	{
		// Returns the live list, which onGetSentenceSuggestions clears and refills.
		return sentences_suggestions_info_l;
	}
	
	public ArrayList getLanguageList()
	{
		return language_l;
	}
	
	private void clearContext()
	{
		if(mScs != null)
		{
			mScs.close();
		}
	}
	
	private void setResult(boolean bValue)
	{
		Log.d(TAG,"setResult.1.");
		if(spell_action != null)
		{
			spell_action.setResult(bValue);
		}
	}

	public void getLanguage()
	{
		SpellCheckerInfo spellchecker_info;
		String str;
		SpellCheckerSubtype subtype;
		int subtype_count,i;

		// A list already filled by an earlier call is kept as it is. In both branches the session
		// is closed and the action is told.
		if(language_l.size() != 0)
		{
			clearContext();
			setResult(true);
		}
		else
		{
			if(mScs != null)
			{
				spellchecker_info = mScs.getSpellChecker();
				if(spellchecker_info != null)
				{
					subtype_count = spellchecker_info.getSubtypeCount();
					for(i=0; i<subtype_count; i++)
					{
						subtype = spellchecker_info.getSubtypeAt(i);
						if(subtype != null)
						{
							str = subtype.getLocale();
							language_l.add(str);
						}
					}
				}
			}
			clearContext();
			setResult(true);
		}
	}

	@Override
	public void onGetSuggestions(SuggestionsInfo[] suggestionsInfos)
	{
		int i;
		Log.d(TAG,"onGetSuggestions.1.");
		suggestions_info_l.clear();
		for(i =0;i< suggestionsInfos.length;i++)
		{
			suggestions_info_l.add(suggestionsInfos[i].getSuggestionAt(i));
		}

		clearContext();
	}

	public void _onGetSuggestions(String strBeGuessed,int nGuessStart,int nGuessLength,String local)
	{

		Log.d(TAG,"onGetSuggestions.2.");
		source_words = strBeGuessed;

		ArrayList array_list = new ArrayList();
		// Splitting on a single space keeps empty strings for repeated spaces. This keeps word
		// indices aligned with onGetSentenceSuggestions, which splits source_words the same way.
		String[] words_l = strBeGuessed.split(" ");
		int i;
		for(i =0;i< words_l.length;i++)
		{
			// Cookie and sequence both carry the word index, which the callback uses to find the
			// word again in words_list.
			array_list.add(new TextInfo(words_l[i],i,i));
		}

		TextInfo[] text_info = (TextInfo[])array_list.toArray(new TextInfo[0]);
		if(mScs != null)
		{
			Log.d(TAG,"onGetSuggestions.3.");
			// The call is asynchronous, and results arrive in onGetSentenceSuggestions. When mScs
			// is null nothing is sent and no result is reported.
			mScs.getSentenceSuggestions(text_info,num_max_words);
			Log.d(TAG,"onGetSuggestions.4.");
		}
		else
		{
			Log.d(TAG,"onGetSuggestions.5.");
		}
	}

	// Where word number cookie starts in source_words, which _onGetSuggestions split on single spaces.
	private int wordStart(String[] words_list, int cookie)
	{
		int start = 0;
		for(int k=0;k<cookie;k++)
			start += words_list[k].length() + 1;
		return start;
	}

	@Override
	public void onGetSentenceSuggestions(SentenceSuggestionsInfo[] sentences)
	{
		int word_length;
		int _word_length;
		int i;
		int j;
		int k;
		int cookie;
		String str_word;
		String[] words_list;
		String str_Punctuation;
		SuggestionsInfo s_list;
		String str_source;

		// Below API 16 the results are not read, and an empty outcome is reported.
		if(!isSentenceSpellCheckSupported())
		{
			Log.d(TAG,"not support on this platform.");
			clearContext();
			setResult(true);
		}
		else
		{
			Log.d(TAG,"alex onGetSentenceSuggestions......begin");
			// The results are all here: the session's use ends.
			clearContext();
			// Split exactly as in _onGetSuggestions, so a cookie indexes the same word.
			words_list = source_words.split(" ");
			if(true == real_spellchecker)
			{
				// Only the first reportable word counts: each branch below stores its data,
				// reports, and returns at once.
				sentences_suggestions_info_l.clear();
				for(i =0;i< sentences.length;i++)
				{
					word_length = sentences[i].getSuggestionsCount();
					for(j=0;j< word_length;j++)
					{
						s_list = sentences[i].getSuggestionsInfoAt(j);
						_word_length = s_list.getSuggestionsCount();
						// A word for which the checker gives no suggestions is never reported.
						if(_word_length == 0)//no match word
							continue;

						cookie = s_list.getCookie();
						if(cookie < 0)
							continue;

						// skip the word if a suggestion matches it without surrounding punctuation
						boolean bFound = false;
						str_Punctuation = deletePunctuation(words_list[cookie]);
						for(k=0;k<_word_length;k++)
						{
							str_word= s_list.getSuggestionAt(k);
							if(str_word.compareTo(str_Punctuation) == 0)
							{
								bFound = true;
								break;
							}
						}
						if(bFound)continue;
						
						str_source = words_list[cookie];

						// A word is skipped when its lowercase form occurs anywhere in the
						// lowercased ignored or learned string. Because this is a substring test,
						// "cat" counts as learned when the learned string contains "concat".
						if(str_ignored == null)
						{
							if(str_learned == null)
							{
								for(k=0;k<_word_length;k++)
								{
									sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));
									Log.d(TAG,s_list.getSuggestionAt(k));
								}

								setResult(true);
								return;
							}
							else if(str_learned.toLowerCase().indexOf( str_source.toLowerCase()) == -1)
							{
								for(k=0;k<_word_length;k++)
								{
									sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));
									Log.d(TAG,s_list.getSuggestionAt(k));
								}

								setResult(true);
								return;

							}
						}
						else
						{
							if(str_learned == null)
							{
								if(str_ignored.toLowerCase().indexOf(str_source.toLowerCase())  == -1)
								{
									for(k=0;k<_word_length;k++)
									{
										sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));
										Log.d(TAG,s_list.getSuggestionAt(k));
									}

									setResult(true);
									return;
								}
							}
							else
							{
								if((str_ignored.toLowerCase().indexOf(str_source.toLowerCase()) == -1) &&
								   (str_learned.toLowerCase().indexOf(str_source.toLowerCase()) == -1))
								{
									for(k=0;k<_word_length;k++)
									{
										sentences_suggestions_info_l.add(s_list.getSuggestionAt(k));
										Log.d(TAG,s_list.getSuggestionAt(k));
									}

									setResult(true);
									return;
								}

							}
						}
					}
				}
			}
			else
			{
				// Reset so that a check with no flagged word leaves miss_length at 0.
				miss_length = 0;
				miss_start = 0;
				for(i =0;i< sentences.length;i++)
				{
					word_length = sentences[i].getSuggestionsCount();
					for(j=0;j< word_length;j++)
					{
						s_list = sentences[i].getSuggestionsInfoAt(j);
						_word_length = s_list.getSuggestionsCount();
						if(_word_length == 0)//no match word
							continue;

						cookie = s_list.getCookie();
						if(cookie < 0)
							continue;

						// skip the word if a suggestion matches it without surrounding punctuation
						boolean bFound = false;
						str_Punctuation = deletePunctuation(words_list[cookie]);
						for(k=0;k<_word_length;k++)
						{
							str_word= s_list.getSuggestionAt(k);
							if(str_word.compareTo(str_Punctuation) == 0)
							{
								bFound = true;
								break;
							}
						}
						if(bFound)continue;
						
						str_source = words_list[cookie];

						if(str_ignored == null)
						{
							if(str_learned == null)
							{
								miss_length = sentences[i].getLengthAt(j); 	// get real word length from the word list
								miss_start = sentences[i].getOffsetAt(j) + wordStart(words_list, cookie);
								setResult(true);
								return;
							}
							else if(str_learned.toLowerCase().indexOf( str_source.toLowerCase()) == -1)
							{
								miss_length = sentences[i].getLengthAt(j);
								miss_start = sentences[i].getOffsetAt(j) + wordStart(words_list, cookie);
								setResult(true);
								return;

							}
						}
						else
						{
							if(str_learned == null)
							{
								if(str_ignored.toLowerCase().indexOf(str_source.toLowerCase())  == -1)
								{
									miss_length = sentences[i].getLengthAt(j);
									miss_start = sentences[i].getOffsetAt(j) + wordStart(words_list, cookie);
									setResult(true);
									return;
								}
							}
							else
							{
								if((str_ignored.toLowerCase().indexOf(str_source.toLowerCase()) == -1) &&
								   (str_learned.toLowerCase().indexOf(str_source.toLowerCase()) == -1))
								{
									miss_length = sentences[i].getLengthAt(j);
									miss_start = sentences[i].getOffsetAt(j) + wordStart(words_list, cookie);
									setResult(true);
									return;
								}
							}
						}
					}
				}
			}
			Log.d(TAG,"alex onGetSentenceSuggestions......end");
			// Reached only when no word was reported, so the suggestion list stays empty or
			// miss_length stays 0.
			setResult(true);
		}
	}

}
