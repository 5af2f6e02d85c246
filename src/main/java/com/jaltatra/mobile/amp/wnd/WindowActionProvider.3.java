package com.jaltatra.mobile.amp.wnd;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.util.DeviceUtility;
import java.util.ArrayList;

/**
 * Runs device and spell-check actions for the runtime. Each action reads its arguments from AppMB
 * in Prepare and writes its results back to AppMB in Return.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener {
	private WindowActionProvider hWndActProvider = null;

	private Activity MainActivity = null;

	private MemoryBlock AppMB = null;
	
	/**
	 * GetBarCode.Return polls these two flags until one of them turns true. GetBarCode.Prepare
	 * clears both.
	 */
	public boolean            mCameraSynResult = false;
	public boolean            mCameraSynCancel = false;

	private DeviceUtility mDeviceUtility;
	

	class GetBarCode extends ImplAction {
		
		private AMBarCodeContainer  container;
		private int  iResult;
		private String   strBarCode;

		public GetBarCode(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		/**
		 * Each clone is a new instance with the same threading flags, so per-call fields start
		 * from their defaults.
		 */
		@Override
		public ImplAction clone() {
			return new GetBarCode(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			
			// Both flags are cleared here so that a finished or cancelled earlier scan cannot end
			// this call's wait in Return straight away.
			container = null;
			mCameraSynResult = false;
			mCameraSynCancel = false;

			
			return true;
		}

		@Override
		public int DoAction() {
			
			container = AMBarCodeContainer.Instance(MainActivity);
			container.startBarcodeCapture();
			container.setActionProvider(hWndActProvider);
			
			return 1;
		}

		@Override
		public void Return() {

			// Waits in 100 ms steps until another party sets mCameraSynResult or mCameraSynCancel.
			// An interrupt is only logged, so it never ends the wait early.
			while (!mCameraSynResult && !mCameraSynCancel) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			// Layout on success: 1, the code length plus one, the code text, then the type number.
			// For a 13-character code the second int is 14. A cancel writes only 65535, and any
			// other outcome writes only 0.
			AppMB.Reset();
			if(container.result != null)
			{
				AppMB.putInt(1);
				String strCode = container.result.getText();
				AppMB.putInt(strCode.length() + 1);
				AppMB.JavaPutString(0, strCode);
				// Map the scanned format to the runtime's barcode type number
				int nBarCodeType;
				switch(container.result.getBarcodeFormat())
				{
				case EAN_8:
					nBarCodeType = 3;
					break;
				case UPC_E:
					nBarCodeType = 4;
					break;
				case UPC_A:
					nBarCodeType = 6;
					break;
				case EAN_13:
					nBarCodeType = 7;
					break;
				case CODE_128:
					nBarCodeType = 11;
					break;
				case CODE_93:
					nBarCodeType = 12;
					break;
				case CODE_39:
					nBarCodeType = 13;
					break;
				case ITF:
					nBarCodeType = 14;
					break;
				case QR_CODE:
					nBarCodeType = 20;
					break;
				case DATA_MATRIX:
					nBarCodeType = 21;
					break;
				case AZTEC:
					nBarCodeType = 22;
					break;
				default:
					nBarCodeType = 0;
					Log.i("JaltatraMobile", "<---- no support codeType:" + String.valueOf(nBarCodeType));
				}
				AppMB.putInt(nBarCodeType);
			}
			else if(mCameraSynCancel)
			{
				AppMB.putInt(65535);
			}
			else
			{
				AppMB.putInt(0);
			}

			
			// The AWS thread is only notified after a rotation, and only when its id is non-zero.
			if(container.bScreenRotationed)
			{
            // Notify AWS main thread.
            int AWSThreadId = (int)MobServiceApp.Instance().GetAWSThreadId();
            if( AWSThreadId!=0 )
                NDKAppFunction.JavaPostThreadMessage( AWSThreadId, 0, 1333,
                                                      0, 0, 0, 0 );
			}
			
		}

	}

	class SpellCheckAction extends ImplAction {
		// 成员变量为 protected 供子类访问
		protected boolean mSpellCheckResult = false;
		protected boolean mSpellCheckCancel = false;

		protected boolean bNeedSyn = false;
		protected boolean bRet = false;

		public SpellCheckAction(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		/**
		 * Passing false also marks the action as cancelled, so either value ends the wait loop in
		 * Return.
		 */
		public void setResult(boolean bResult) {
			mSpellCheckResult = bResult;
			if (!mSpellCheckResult)
				mSpellCheckCancel = true;
		}

		@Override
		public SpellCheckAction clone() {
			return new SpellCheckAction(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
			// The wait happens only when Prepare set bNeedSyn. Without that, Return does not
			// block.
			if (bNeedSyn) {
				while (!mSpellCheckResult && !mSpellCheckCancel) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	/**
	 * Prepare does not clear the result flags here. A fresh clone starts with both false, and
	 * DoAction sets the result flag on success.
	 */
	class UnLearnWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String strTitle;
		private String strContent;
		private int iResult;

		public UnLearnWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new UnLearnWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			// On success the result flag is set here, so the wait in Return ends at once.
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}
		}

	}

	class LearnWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public LearnWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new LearnWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}

		}

	}

	class IgnoreWords extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public IgnoreWords(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new IgnoreWords(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}

		}

	}

	class GuessesWords extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String word_list;
		private int nGuessStart;
		private int nGuessLength;
		private String language_local;
		private String ignored_list;
		private String learned_list;

		private ArrayList suggest_word_list;

		public GuessesWords(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new GuessesWords(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			ignored_list = learned_list = "";
			AppMB.Reset();
			// The arguments must be read in this order: string, int, int, string, string, string.
			// Reset rewinds the block before the first read.
			word_list = AppMB.getString();
			nGuessStart = AppMB.getInt();
			nGuessLength = AppMB.getInt();
			language_local = AppMB.getString();
			ignored_list = AppMB.getString();
			// ignored_list and learned_list are pre-set to "" above, but they are always
			// overwritten by these reads.
			learned_list = AppMB.getString();

			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				spellChecker.set_real_spellchecker(true);
				spellChecker.init_ignored(ignored_list);
				spellChecker.init_learned(learned_list);
				spellChecker._onGetSuggestions(word_list, nGuessStart,
						nGuessLength, language_local);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {
			Log.d("SpellCheckAction", "OnReturn begin...");
			super.Return();
			if (bNeedSyn) {
				ArrayList list = spellChecker.getSentencesArrayList();
				int nLen = list.size();
				String str_divide = "";
				int len = 0;
				// Only non-empty entries are joined, and len counts just those. A separator
				// follows a kept entry unless that entry has the last index. For ["a","b",""] this
				// gives "a|b|" and len 2.
				for (int i = 0; i < nLen; i++) {
					String str = list.get(i).toString();
					if (!(str == null || str.equals(""))) {

						str_divide = str_divide + str;
						if (i != nLen - 1)
							str_divide = str_divide + "|";
						len += 1;
					}
				}
				// At most one trailing "|" can remain, because a separator only ever follows a
				// kept entry. It is stripped here, so "a|b|" becomes "a|b".
				if (str_divide.length() != 0) {
					int nIndex = str_divide.lastIndexOf("|");
					if (nIndex == str_divide.length() - 1)
						str_divide = str_divide.substring(0,
								(str_divide.length() - 1));
				}

				// Result layout: status, entry count, string length in chars, then the joined
				// text.
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(len);
				AppMB.putInt((int) str_divide.length());
				AppMB.JavaPutString(0, str_divide);

			}
			Log.d("SpellCheckAction", "OnReturn end...");
		}

	}

	class HasLearnedWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public HasLearnedWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new HasLearnedWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				setResult(bRet);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {

			super.Return();
			if (bNeedSyn) {
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
			}
		}

	}

	class FirstMisSpellWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String word_list;
		private int nGuessStart;
		private int nGuessLength;
		private String language_local;
		private String str_ignored;
		private String str_learn;

		private ArrayList suggest_word_list;

		public FirstMisSpellWord(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new FirstMisSpellWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			AppMB.Reset();
			word_list = AppMB.getString();
			nGuessStart = AppMB.getInt();
			nGuessLength = AppMB.getInt();
			language_local = AppMB.getString();
			str_ignored = AppMB.getString();
			str_learn = AppMB.getString();

			return true;
		}

		@Override
		public int DoAction() {
			int nResult = 0;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				// This passes false where GuessesWords passes true. The rest of the checker setup
				// is the same as there.
				spellChecker.set_real_spellchecker(false);
				spellChecker.init_ignored(str_ignored);
				spellChecker.init_learned(str_learn);
				spellChecker._onGetSuggestions(word_list, nGuessStart,
						nGuessLength, language_local);
				nResult = 1;
			}
			return nResult;
		}

		@Override
		public void Return() {
			Log.d("SpellCheckAction", "OnReturn begin...");
			super.Return();
			if (bNeedSyn) {
				// Result layout: status, the start of the first misspelling, then its length, as
				// the checker reports them.
				int start_ = spellChecker.get_miss_start();
				int length_ = spellChecker.get_miss_length();
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(start_);
				AppMB.putInt(length_);
			}
			Log.d("SpellCheckAction", "OnReturn end...");

		}

	}

	class CompletionForPartialWord extends SpellCheckAction {
		private SpellCheckImpl spellChecker;
		private String word_list;
		private int nGuessStart;
		private int nGuessLength;
		private String language_local;
		/**
		 * Caps the number of suggestions requested from the checker.
		 */
		private int completion_num = 10;

		private ArrayList suggest_word_list;

		public CompletionForPartialWord(boolean MustStrideThread,
				boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new CompletionForPartialWord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			AppMB.Reset();
			word_list = AppMB.getString();
			nGuessStart = AppMB.getInt();
			nGuessLength = AppMB.getInt();
			language_local = AppMB.getString();

			return true;
		}

		@Override
		public int DoAction() {
			int nResult;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {

				spellChecker.set_real_spellchecker(true);
				spellChecker.set_numMaxWord(completion_num);
				spellChecker._onGetSuggestions(word_list, nGuessStart,
						nGuessLength, language_local);
				nResult = 1;
			} else {
				nResult = 0;
			}
			return nResult;
		}

		@Override
		public void Return() {
			Log.d("SpellCheckAction", "OnReturn begin...");
			super.Return();
			if (bNeedSyn) {
				ArrayList list = spellChecker.getSentencesArrayList();
				int nLen = list.size();
				String str_divide = "";
				int len = 0;
				for (int i = 0; i < nLen; i++) {
					String str = list.get(i).toString();
					if (!(str == null || str.equals(""))) {
						// 只保留包含输入词某个前缀的候选词
						for (int j = 0; j < word_list.length(); j++) {
							String str_value = word_list.substring(0,
									(word_list.length() - j));
							if (str.indexOf(str_value) != -1) {
								str_divide = str_divide + str;
								if (i != nLen - 1)
									str_divide = str_divide + "|";
								len += 1;
								break;
							}
						}

					}
				}

				// On an empty string, lastIndexOf gives -1 and length - 1 is also -1, so the outer
				// test passes. The length check inside keeps substring from running on "".
				int nIndex = str_divide.lastIndexOf("|");
				if (nIndex == str_divide.length() - 1) {
					if (str_divide.length() != 0)
						str_divide = str_divide.substring(0,
								(str_divide.length() - 1));
				}

				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(len);
				AppMB.putInt((int) str_divide.length());
				AppMB.JavaPutString(0, str_divide);
			}
			Log.d("SpellCheckAction", "OnReturn end...");
		}

	}

	class AvailableLanguage extends SpellCheckAction {
		private SpellCheckImpl spellChecker;

		public AvailableLanguage(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public SpellCheckAction clone() {
			return new AvailableLanguage(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mSpellCheckResult = false;
			mSpellCheckCancel = false;
			bNeedSyn = true;
			return true;
		}

		@Override
		public int DoAction() {
			int nResult = 0;
			spellChecker = new SpellCheckImpl();
			bRet = spellChecker.Init(MainActivity, this);
			if (bRet) {
				spellChecker.getLanguage();
				nResult = 1;
			}

			return nResult;

		}

		@Override
		public void Return() {
			super.Return();
			if (bNeedSyn) {
				// Unlike the other joins, the count written below is the raw list size, which
				// includes any empty entries that were skipped.
				ArrayList list = spellChecker.getLanguageList();
				int nLen = list.size();
				String str_divide = "";
				for (int i = 0; i < nLen; i++) {
					String str = list.get(i).toString();
					if (!(str == null || str.equals(""))) {

						str_divide = str_divide + str;
						if (i != nLen - 1)
							str_divide = str_divide + "|";
					}
				}
				int nIndex = str_divide.lastIndexOf("|");
				if (nIndex == str_divide.length() - 1) {
					if (str_divide.length() != 0)
						str_divide = str_divide.substring(0,
								(str_divide.length() - 1));
				}
				// Result layout: status, list size, string length in chars, then the joined
				// language names.
				AppMB.Reset();
				AppMB.putInt((bRet) ? 1 : 0);
				AppMB.putInt(nLen);
				AppMB.putInt((int) str_divide.length());
				AppMB.JavaPutString(0, str_divide);
			}
		}

	}

	class OpenMailCfgView extends ImplAction {
		public OpenMailCfgView(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new OpenMailCfgView(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {

		}

	}

	class GetNetworkConnectInfo extends ImplAction {
		private int bNetworkConnection;

		public GetNetworkConnectInfo(boolean MustStrideThread,
				boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetNetworkConnectInfo(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			// Zeroed so that a Return without a successful DoAction reports 0.
			bNetworkConnection = 0;
			return true;
		}

		@Override
		public int DoAction() {
			bNetworkConnection = mDeviceUtility.getNetworkStatus();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(bNetworkConnection);
		}

	}

	class GetOrientation extends ImplAction {

		private int nScreenOrientation;

		public GetOrientation(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetOrientation(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {

			return true;
		}

		@Override
		public int DoAction() {
			nScreenOrientation = mDeviceUtility.getScreenOrientation();
			return 1;
		}

		@Override
		public void Return() {

			AppMB.Reset();
			AppMB.putInt(nScreenOrientation);
		}

	}

	class GetMemoryInfo extends ImplAction {

		private int nAvailMem;
		private int nTotalMem;
		private long[] nRomMem;
		private long[] nSdCardMem;

		public GetMemoryInfo(boolean MustStrideThread, boolean mustSyncCall) {
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetMemoryInfo(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			nAvailMem = (int) mDeviceUtility.getAvailMemory();
			nTotalMem = mDeviceUtility.getTotalMemory();
			nRomMem = mDeviceUtility.getRomMemory();
			nSdCardMem = mDeviceUtility.getSDCardMemory();
			return 1;
		}

		@Override
		public void Return() {

			// Layout: total memory, then available memory, then two values from each of the ROM
			// and SD card arrays. Both arrays must hold at least two elements. The (int) casts
			// keep only the low 32 bits of each long.
			AppMB.Reset();
			AppMB.putInt((int) nTotalMem);
			AppMB.putInt((int) nAvailMem);
			AppMB.putInt((int) nRomMem[0]);
			AppMB.putInt((int) nRomMem[1]);
			AppMB.putInt((int) nSdCardMem[0]);
			AppMB.putInt((int) nSdCardMem[1]);
		}

	}

}
