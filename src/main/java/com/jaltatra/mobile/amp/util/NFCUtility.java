/*
 * Wraps the Android NFC stack for one activity: the constructor registers foreground dispatch, and
 * each tag intent received in onNewIntent or onResume is decoded into technology handles, an ID
 * string and the first NDEF message. After decoding, a found-tag message carrying the tag type
 * ordinal is posted to a native thread. Callers then either work block by block
 * (startBlockOperate, readBlock or writeBlock, stopBlockOperate) on Mifare Classic, Mifare
 * Ultralight or NfcV, or read NDEF records and queue new ones with addRecord before calling
 * writeRecords. These paths share the instance's tag fields, which initParam clears before each
 * new tag so that block caches and queued records start fresh. I/O errors are mostly logged and
 * turned into false, null or zero rather than thrown.
 */
package com.jaltatra.mobile.amp.util;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.nfc.tech.MifareUltralight;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.NfcA;
import android.nfc.tech.NfcB;
import android.nfc.tech.NfcF;
import android.nfc.tech.NfcV;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.os.Vibrator;
import android.util.Log;
import android.widget.Toast;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Listens to its activity's status callbacks, so onPause, onResume and onNewIntent arrive from
 * that activity; the context given to the constructor must be a JaltatraActivity, since it is cast
 * to one.
 */
@SuppressLint({ "DefaultLocale", "NewApi" })
public class NFCUtility implements JaltatraActivity.ActivityStatusListener {
	private boolean mInitialized = false;
	private NfcAdapter mNfcAdapter = null;
	private JaltatraActivity mContext = null;
	public Tag mTagFromIntent = null;
	public NfcV mNfcV = null;
	public Ndef mNdef = null;
	public MifareClassic mMfc = null;
	public MifareUltralight mMulight = null;
	public NdefFormatable mNdefFormat = null;
	public NdefMessage mTagMessage = null;
	public Parcelable[] mRawMsgs = null;
	private PendingIntent mPendingIntent = null;
	private IntentFilter[] mFilters;
	private String[][] mTechLists;
	public boolean mGotTag = false;
	public String mStrID = null;
	private boolean mMakeReadOnly = false;
	// Records queued by addRecord; writeRecords writes them all as one message, and only initParam
	// empties the list, so a second writeRecords rewrites the same records plus any added since.
	private ArrayList<NdefRecord> mRecordlist = new ArrayList<NdefRecord>();
	// Transceive timeout in milliseconds, taken from the Mifare handle when a tag arrives;
	// setTimeout only accepts positive values.
	public int mTimeout = 0;
	// Text key for authKeyA and authKeyB; only its first six UTF-8 bytes are used.
	public String mStrKey = "";
	// Target of the found-tag message, together with nRootViewId; both should be set through their
	// setters before a tag arrives.
	private int nThreadId = 0;
	private int nRootViewId = 0;
	// Its ordinal is posted to native code with each found tag.
	private EonTagType eTagType = EonTagType.Unknown;
	private NFCVUtility mNfcVUtility = null;
	private String strErrMessage = "";
	private String mStrError;
	
	private int mSize = 0;
	private int mMaxSectorCount = 0;
	private int mMaxBlockCount = 0;
	private int mBlockSize = 0;
	// Last block accessed; for Ultralight it is also the first page held in mLastData, and -1
	// means nothing is cached.
	private int mLastBlock = -1;
	// Bytes from the last Ultralight readPages call, which covers four pages starting at
	// mLastBlock.
	private byte[] mLastData = null;
	// Whether the last Mifare Classic read or write passed authentication.
	private boolean mLastVerify = false;
	private boolean mIsConnected = false;
	// Type bytes of Android application records, matched against external-type records in
	// getNDefRecord.
	public static final byte[] RTD_ANDROID_APP = "android.com:pkg".getBytes(); 

	// Clears tag state, then, if an adapter exists, subscribes to activity callbacks and turns on
	// foreground dispatch so tag intents come to this activity while it is in front.
	public NFCUtility(Context context) {
		initParam();
		mContext = (JaltatraActivity) context;
		// The adapter is null on devices without NFC. mInitialized then stays false, and every
		// operation returns its default (false, null or 0).
		mNfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
		mTimeout = 0;
		if (null != mNfcAdapter) {
			mContext.addStatusListener(this);
			
			Intent intent = new Intent(mContext, mContext.getClass());
			// SINGLE_TOP makes a tag scanned while the activity is on top reach the running
			// instance through onNewIntent instead of starting a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setAction(NfcAdapter.ACTION_TECH_DISCOVERED);
			
			mPendingIntent = PendingIntent.getActivity(mContext, 0,
					intent, 0);
			
			IntentFilter ndef = new IntentFilter(
					NfcAdapter.ACTION_NDEF_DISCOVERED);
			IntentFilter tech = new IntentFilter(
					NfcAdapter.ACTION_TECH_DISCOVERED);
			IntentFilter tagFilter = new IntentFilter(
					NfcAdapter.ACTION_TAG_DISCOVERED);
			
			// Accepts NDEF, tech and plain tag discovery, so a tag reaches the activity however
			// the system classifies it.
			mFilters = new IntentFilter[] { ndef, tech, tagFilter };
			
			mTechLists = new String[][] { new String[] {
					MifareClassic.class.getName(), NfcA.class.getName(),
					NfcB.class.getName(), NfcF.class.getName(),
					NfcV.class.getName(), Ndef.class.getName(),
					NdefFormatable.class.getName(),
					MifareUltralight.class.getName() } }; 
			if (null != mNfcAdapter)
				mNfcAdapter.enableForegroundDispatch(mContext, mPendingIntent,
						mFilters, mTechLists);
			mInitialized = true;
		}
	}

	// Writes two upper-case hex digits per byte, e.g. {0x0A, 0xFF} gives "0AFF"; a null or empty
	// array gives null, not "".
	public static String ByteToHexString(byte[] arrayOfByte) {
		String strRet = "";
		if (arrayOfByte == null || arrayOfByte.length <= 0)
			return null;
		for (int i = 0; i < arrayOfByte.length; ++i) {
			strRet += String.format("%02X", arrayOfByte[i]);
		}

		return strRet;
	}
	
	// Reads two hex digits per byte in either case, e.g. "A1b2" gives {0xA1, 0xB2}; an odd length
	// drops the last digit ("ABC" gives {0xAB}) and the empty string gives null.
	public static byte[] HexStringToByte(String strData) {
		if (strData.isEmpty())
			return null;
		
		String str = strData.toLowerCase();
		byte[] data = new byte[strData.length() / 2];
		
		for (int i = 0, j = 0; i < data.length && j + 1 <= str.length(); j += 2, i++) {
			int hi = (byte) (Character.digit(str.charAt(j), 16) & 0xff);
			int lo = (byte) (Character.digit(str.charAt(j + 1), 16) & 0xff);
			// The first digit fills the top four bits: 'a' (10) and '1' (1) give 0xA1.
			data[i] = (byte) ((hi << 4) | lo);
		}
		
		return data;
	}
	
	public void setThreadId(int nThread) {
		nThreadId = nThread;
	}
	
	public void setRootView(int nView) {
		nRootViewId = nView;
	}
	
	// When true, writeRecords locks the tag after writing, or formats it read-only.
	public void setReadOnly(boolean bReadOnly) { 
		mMakeReadOnly = bReadOnly;
	}
	
	// Stops foreground dispatch and detaches from the activity; queued records are dropped along
	// with the list.
	public void Release() {
		try {
			if (mNfcAdapter != null && mContext != null) {
				mNfcAdapter.disableForegroundDispatch(mContext);
			}
			
			if (mContext != null)
				mContext.removeStatusListener(this);
			
			mRecordlist = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// True only when an adapter exists, the constructor finished setup and NFC is switched on in
	// the system settings.
	public boolean IsNFCEnable() {
		boolean bRet = false;
		if (mNfcAdapter != null && mInitialized)
			bRet = mNfcAdapter.isEnabled();
		return bRet;
	}
	
	// True if any technology handle of the current tag has an open connection; false whenever no
	// tag is held.
	protected boolean IsConnected() { 
		boolean bRet = false;
		if (mTagFromIntent != null) {
			if (mNdef != null)
				bRet = mNdef.isConnected();
			
			if (mMfc != null) 
				bRet |= mMfc.isConnected();
			
			if (mNdefFormat != null)
				bRet |= mNdefFormat.isConnected();
			
			if (mNfcV != null)
				bRet |= mNfcV.isConnected();
			
			if (mMulight != null)
				bRet |= mMulight.isConnected();
		} else
			bRet = false;
		
		return bRet;
	}
	
	// Hex ID from the last tag intent, or null if that intent carried none.
	public String GetTagID() {
		return mStrID;
	}

	// While the activity is paused, dispatch is off and the held tag is forgotten; onResume turns
	// dispatch back on, and the tag must then be scanned again.
	@Override
	public void onPause() {
		if (mContext != null && mNfcAdapter != null && IsNFCEnable()) {
			mNfcAdapter.disableForegroundDispatch(mContext);
			initParam();
		}
	}

	// Handles a tag intent that started or resumed the activity the same way onNewIntent does,
	// then re-enables the dispatch onPause turned off; nothing happens while NFC is off in the
	// settings.
	@Override
	public void onResume() {
		if (mInitialized && mContext != null && mNfcAdapter != null
				&& IsNFCEnable()) {
			try {
				Intent intent = mContext.getIntent();
				String strAction = null;
				if (null != intent) {
					strAction = intent.getAction();
					if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(strAction) 
							|| NfcAdapter.ACTION_TECH_DISCOVERED
									.equals(strAction)
							|| NfcAdapter.ACTION_NDEF_DISCOVERED
									.equals(strAction)) {
						initParam();
						getTagFromIntent(intent);
						ReadCardInformation(intent);
						// The message carries this object's hashCode and the tag type ordinal as
						// its parameters.
						NDKAppFunction.JavaPostThreadMessage(nThreadId,
								nRootViewId, WindowsMacroDef.WM_EONMOB_NFC_TAGFOUND,
								hashCode(), eTagType.ordinal(), 0, 0);
						// handled once: a later resume does not find this tag again
						mContext.setIntent(new Intent());
					}
					// Dispatch is re-enabled on every resume that has an intent, whether or not it
					// held a tag.
					if (null != mNfcAdapter)
						mNfcAdapter.enableForegroundDispatch(mContext,
								mPendingIntent, mFilters, mTechLists);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onDestroy() {
	}

	// Clears the old state, loads the new tag and notifies native code; if an exception occurs
	// first, it is logged and no message is posted.
	@Override
	public void onNewIntent(Intent intent) { 
		if (null != intent && mNfcAdapter != null && mInitialized) {
			try {
				String strAction = intent.getAction();
				if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(strAction) 
						|| NfcAdapter.ACTION_TECH_DISCOVERED.equals(strAction)
						|| NfcAdapter.ACTION_NDEF_DISCOVERED.equals(strAction)) {
					initParam();
					getTagFromIntent(intent);
					ReadCardInformation(intent);
					NDKAppFunction.JavaPostThreadMessage(nThreadId,
							nRootViewId, WindowsMacroDef.WM_EONMOB_NFC_TAGFOUND, hashCode(), 
							eTagType.ordinal(), 0, 0);
				}
	
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// Forgets the current tag, its NDEF message, the block caches and the queued records; the
	// NfcV, Ultralight and NdefFormatable handles are instead replaced in getTagFromIntent.
	protected void initParam() {
		mNdef = null;
		mMfc = null;
		mGotTag = false;
		mTagMessage = null;
		mRawMsgs = null;
		mTagFromIntent = null;
		mSize = 0;
		mLastBlock = -1;
		mLastData = null;
		mRecordlist.clear();
		mLastVerify = false;
		mMaxSectorCount = 0;
		mMaxBlockCount = 0;
		mIsConnected = false;
	}
	
	// Picks one tag type in a fixed priority (Mifare Classic, then Ultralight, then NfcV, then
	// NDEF only) and sets the geometry the block methods check against, using 16-byte blocks for
	// Mifare Classic. mMaxBlockCount stays 0 for NDEF-only and unknown tags, so readBlock and
	// writeBlock reject every index for them.
	protected void getTagFromIntent(Intent intent) {
		mMaxSectorCount = 0;
		mMaxBlockCount = 0;
		mSize = 0;
		mBlockSize = 0;
		eTagType = EonTagType.Unknown;
		
		if (intent != null) {
			mTagFromIntent = intent
					.getParcelableExtra(NfcAdapter.EXTRA_TAG); 
			
			if (mTagFromIntent != null) {
				mNfcV = NfcV.get(mTagFromIntent);
				mNdef = Ndef.get(mTagFromIntent);
				mMfc = MifareClassic.get(mTagFromIntent);
				mMulight = MifareUltralight.get(mTagFromIntent);
				mNdefFormat = NdefFormatable.get(mTagFromIntent);
				if (mMfc != null) {
					mMaxSectorCount = mMfc.getSectorCount();
					mMaxBlockCount = mMfc.getBlockCount();
					mSize = mMfc.getSize();
					mBlockSize = 16;
					eTagType = EonTagType.MifareClassic;
					mTimeout = mMfc.getTimeout();
				} else if (mMulight != null) {
					mSize = 60;
					mBlockSize = 4;
					// Ultralight pages are 4 bytes, so 64 / 4 gives 16 pages, indices 0 to 15.
					mMaxBlockCount = 64 / mBlockSize;
					eTagType = EonTagType.MifareUltralight;
					mTimeout = mMulight.getTimeout();
				} else if (mNfcV != null) {
					try {
						// NFCVUtility can throw IOException here; the type is set last, so after a
						// failure the tag stays Unknown.
						mNfcVUtility = new NFCVUtility(mNfcV);
						mBlockSize = mNfcVUtility.getBlockSize();
						mMaxBlockCount = mNfcVUtility.getBlockNumber();
						mSize = mBlockSize * mMaxBlockCount;
						eTagType = EonTagType.NfcV;
					} catch (IOException e) { 
						e.printStackTrace();
					}
				} else if (mNdef != null) {
					mSize = mNdef.getMaxSize();
					eTagType = EonTagType.NDEFOnly;
				}
				
				// A short vibration for any tag found, even one of Unknown type.
				Vibrator myVibrator = (Vibrator) mContext
						.getSystemService(Context.VIBRATOR_SERVICE);
				myVibrator.vibrate(80); 
			}
		}
	}
	
	// Stores the tag ID as hex and keeps only the first NDEF message; getNDefRecordCount and
	// getNDefRecord read that message later.
	public void ReadCardInformation(Intent intent) {
		if (null != intent) {
			try {
				byte[] byteID = intent.getByteArrayExtra(NfcAdapter.EXTRA_ID);
				mStrID = ByteToHexString(byteID);
				mRawMsgs = intent
						.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
				if (null != mRawMsgs) { 
					mTagMessage = (NdefMessage) mRawMsgs[0];
					// The first record's payload is logged as text decoded with the default
					// charset.
					Log.i("JaltatraMobile", new String(mTagMessage
							.getRecords()[0].getPayload()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	// Zero or negative values are ignored; the value is applied to the Mifare Classic and
	// Ultralight handles and kept for getTimeout.
	public void setTimeout(int timeout) {
		if (timeout > 0) {
			mTimeout = timeout;
			if (mMfc != null)
				mMfc.setTimeout(mTimeout);
			if (mMulight != null)
				mMulight.setTimeout(mTimeout);
		}
	}
	
	public int getTimeout() {
		return mTimeout;
	}

	public String getLastError() {
		return mStrError;
	}

	public int getSize() {
		return mSize;
	}
	
	public int getMaxSectorCount() {
		return mMaxSectorCount;
	}
	public int getMaxBlockCount() {
		return mMaxBlockCount;
	}
	
	public int getBlockSize() {
		return mBlockSize;
	}
	
	// Without a Mifare Classic tag, 4 is returned for any sector.
	public int getBlockCountInSector(int sectorIndex) {
		if (mMfc != null)
			return mMfc.getBlockCountInSector(sectorIndex);
		return 4;
	}
	
	// Connects the technology chosen by the same priority as getTagFromIntent and returns whether
	// it is connected; the result is false for NDEF-only tags or after an IOException. Ultralight
	// and NfcV reads and writes do not connect themselves, so call this first.
	public boolean startBlockOperate() {
		boolean bResult = false;
		if (mInitialized) {
			try {
				mLastVerify = false;
				if (mMfc != null) {
					if (!mMfc.isConnected())
						mMfc.connect();
					bResult = mIsConnected = mMfc.isConnected();
				} else if (mMulight != null) {
					if (!mMulight.isConnected())
						mMulight.connect();
					bResult = mIsConnected = mMulight.isConnected();
				} else if (mNfcV != null) {
					if (!mNfcV.isConnected())
						mNfcV.connect();
					bResult = mIsConnected = mNfcV.isConnected();
				}
			} catch (IOException e) {
				e.printStackTrace(); 
			}
		}
		return bResult;
	}
	
	// Closes whichever block technology is open, and returns true whenever setup finished, even if
	// close failed.
	public boolean stopBlockOperate() {
		boolean bResult = false;
		if (mInitialized) {	
			try {
				mIsConnected = false;
				if (mMfc != null) 
					mMfc.close();
				else if (mMulight != null)
					mMulight.close();
				else if (mNfcV != null)
					mNfcV.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			bResult = true;
		}
		return bResult;
	}
	
	// Returns the block as hex, or null for an index outside 0 to mMaxBlockCount - 1, a missing
	// connection, or a failed Mifare read or authentication.
	public String readBlock(int iBlock) {
		String strResult = null;
		if (mInitialized && iBlock < mMaxBlockCount && iBlock >= 0) {
			strResult = "";
			if (mMfc != null) {
				// Up to three connect attempts, with a 100 ms pause after each failure; if the tag
				// is still not connected, the method returns null.
				int iTestCount = 3; //times
				while (iTestCount-- > 0 && !mMfc.isConnected()) {
					try {
						mMfc.connect();
					} catch (IOException e) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
						}
					}
				}
				if (!mMfc.isConnected())
					return null;
				boolean bRead = false;
				
				if (mLastBlock >= 0) {
					mMfc.blockToSector(mLastBlock);
				}
				int iSector = mMfc.blockToSector(iBlock);
				boolean bVerify;
				// Every Mifare Classic read authenticates the block's sector first; for example,
				// block 9 lies in sector 2 on a card with 4 blocks per sector.
				if (!(bVerify = authKeyA(iSector))) {
					mLastVerify = false;
					return null;
				} 
				byte[] data = null;
				try {
					data = mMfc.readBlock(iBlock);
					bRead = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bRead) {
					// A read that returns no bytes yields "" rather than null.
					if (data != null)
						strResult = ByteToHexString(data);
					mLastBlock = iBlock;
					mLastVerify = bVerify;
				} else {
					strResult = null; 
				}
			} else if (mMulight != null) {
				if (!mMulight.isConnected())
					return null;
				// readPages returns several pages at once; serve following pages from that cache
				if (mLastBlock >= 0 && iBlock >= mLastBlock && iBlock - mLastBlock < mBlockSize
						&& mLastData != null) { 
					byte[] data = new byte[mBlockSize];
					Arrays.fill(data, (byte)0);
					// Offset into the cached pages: with mLastBlock 4 and iBlock 6, iPos is (6 -
					// 4) * 4 = 8, so bytes 8 to 11 are returned.
					int iPos = Math.abs(mLastBlock - iBlock) * mBlockSize;
					System.arraycopy(mLastData, iPos, data, 0, 
							Math.min(data.length, mLastData.length - iPos));
					return ByteToHexString(data);
				} else {
					try {
						// A cache miss reads four pages starting at iBlock, keeps them all and
						// returns only the first.
						mLastData = mMulight.readPages(iBlock);
						mLastBlock = iBlock;
						byte[] data = new byte[mBlockSize];
						Arrays.fill(data, (byte)0);
						System.arraycopy(mLastData, 0, data, 0, data.length);
						return ByteToHexString(data); 
					} catch (IOException e) {
						e.printStackTrace(); 
					}
					strResult = null;
				}
			} else if (mNfcV != null && mNfcVUtility != null) {
				if (!mNfcV.isConnected())
					return null;
				try {
					// An exception here leaves strResult as "", not null.
					strResult = mNfcVUtility.readOneBlock(iBlock);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				strResult = null;
			}
		}
		return strResult;
	}
	
	// Writes hex text into one block, padding with zero bytes or cutting to mBlockSize; returns
	// true only when the tag accepted the write.
	public boolean writeBlock(int iBlock, String strData) {
		boolean bWrite = false;
		if (mInitialized && iBlock < mMaxBlockCount && iBlock >= 0) {
			if (mMfc != null) {
				int iTestCount = 3;
				while (iTestCount-- > 0 && !mMfc.isConnected()) {
					try {
						mMfc.connect();
					} catch (IOException e) {
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
						}
					}
				}
				if (!mMfc.isConnected())
					return false;
				if (mLastBlock >= 0) {
					mMfc.blockToSector(mLastBlock);
				}
				int iSector = mMfc.blockToSector(iBlock);
				boolean bVerify;
				if (!(bVerify = authKeyA(iSector))) {
					// Failed authentication also clears mLastBlock, unlike in readBlock.
					mLastBlock = -1;
					mLastVerify = false;
					return false;
				} 
				byte[] inputData = HexStringToByte(strData); 
				// Empty text becomes two zero bytes, which the padding below widens into a whole
				// block of zero bytes.
				if (inputData == null) {
					inputData = new byte[2];
					Arrays.fill(inputData, (byte)0);
				}
				
				try {
					byte[] data;
					if (inputData != null 
							&& inputData.length == mBlockSize) {
						data = inputData;
					} else {
						data = new byte[mBlockSize];
						Arrays.fill(data, (byte)0);
						System.arraycopy(inputData, 0, data, 0, Math.min(data.length, inputData.length));
					}
					mMfc.writeBlock(iBlock, data); 
					bWrite = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bWrite) {
					mLastBlock = iBlock;
					mLastVerify = bVerify;
				}
			} else if (mMulight != null) {
				if (!mMulight.isConnected())
					return false;
				// Pages 0 to 3 are never written through this method.
				if (iBlock < 4)
					return false;
				byte[] inputData = HexStringToByte(strData); 
				if (inputData == null) {
					// Empty text is refused on Ultralight and NfcV, instead of being zero-filled
					// as on Mifare Classic.
					return false; 
				}
				try {
					byte[] data;
					if (inputData != null 
							&& inputData.length == mBlockSize) {
						data = inputData;
					} else {
						data = new byte[mBlockSize];
						Arrays.fill(data, (byte)0);
						System.arraycopy(inputData, 0, data, 0, Math.min(data.length, inputData.length));
					}
					mMulight.writePage(iBlock, data);
					bWrite = true;
					// the pages read ahead may hold the page written
					mLastData = null;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (mNfcV != null && mNfcVUtility != null) {
				if (!mNfcV.isConnected())
					return false;
				
				byte[] inputData = HexStringToByte(strData); 
				if (inputData == null) {
					return false; 
				}
				try {
					byte[] data;
					if (inputData != null 
							&& inputData.length == mBlockSize) {
						data = inputData;
					} else {
						data = new byte[mBlockSize];
						Arrays.fill(data, (byte)0);
						System.arraycopy(inputData, 0, data, 0, Math.min(data.length, inputData.length));
					}
					mNfcVUtility.writeBlock(iBlock, data);
					bWrite = true;
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bWrite;
	}
	
	// Last key tried by authKeyA and authKeyB.
	byte[] KEY_DEFAULT2 = {(byte) 0xB0, (byte) 0xB1,
			(byte) 0xB2, (byte) 0xB3, (byte) 0xB4, (byte) 0xB5 }; 

	// Key tried after the three MifareClassic library keys.
	byte[] KEY_DEFAULT = { (byte) 0x00, (byte) 0x00,
			(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 }; 

	// Tries key A on the sector, starting with the user key from mStrKey if one is set. It then
	// tries the three MifareClassic library keys, then KEY_DEFAULT and KEY_DEFAULT2, and stops at
	// the first that succeeds. Any exception counts as failure, and the tag must already be
	// connected.
	public boolean authKeyA(int iSector) {
		boolean bAuthen = false;
		if (mMfc != null && mInitialized) {
			try {
				byte[] KEY_USER = { (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
				if (!mStrKey.isEmpty()) {
					byte[] key = mStrKey.getBytes("UTF8"); 
					// At most six bytes are copied; a shorter key leaves the remaining positions
					// at their initial bytes.
					int iCnt = Math.min(KEY_USER.length, mStrKey.length());  
					for (int i = 0; i < iCnt; i++) { 
						KEY_USER[i] = key[i];
					}
					bAuthen = mMfc.authenticateSectorWithKeyA(iSector, KEY_USER); //user key
				}

				// fall back to the well-known default keys
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyA(iSector, MifareClassic.KEY_DEFAULT);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyA(iSector, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyA(iSector, MifareClassic.KEY_NFC_FORUM);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyA(iSector, KEY_DEFAULT);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyA(iSector, KEY_DEFAULT2);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}
			if (!bAuthen) {
				Log.i("JaltatraMobile", "<< NFC verify key failed!");
			}
		}
		return bAuthen;
	}

	// Same key order as authKeyA but with key B, and without the failure log; the block methods do
	// not call it.
	public boolean authKeyB(int iSector) {
		boolean bAuthen = false;
		if (mMfc != null && mInitialized) {
			try {
				byte[] KEY_USER = { (byte) 0x00, (byte) 0x00,
						(byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00 };
				if (!mStrKey.isEmpty()) {
					byte[] key = mStrKey.getBytes("UTF8");
					int iCnt = Math.min(KEY_USER.length, mStrKey.length());
					for (int i = 0; i < iCnt; i++) {
						KEY_USER[i] = key[i];
					}
					bAuthen = mMfc.authenticateSectorWithKeyB(iSector, KEY_USER); //user key
				}

				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyB(iSector, MifareClassic.KEY_DEFAULT);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyB(iSector, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyB(iSector, MifareClassic.KEY_NFC_FORUM);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyB(iSector, KEY_DEFAULT);
				if (!bAuthen)
					bAuthen = mMfc.authenticateSectorWithKeyB(iSector, KEY_DEFAULT2);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
		return bAuthen;
	}
	
	// Counts the records of the message from the last tag intent; the result is 0 unless the tag
	// also exposes Ndef.
	public int getNDefRecordCount() {
		if (mInitialized && mNdef != null && mTagMessage != null) {
			return mTagMessage.getRecords().length;
		}
		return 0;
	}
	
	// Maps the record's TNF and type to EonNdefRecordType and returns a new AMNdefRecord, or null
	// for an index out of range or any error; the payload is decoded with the default charset.
	public AMNdefRecord getNDefRecord(int iIndex) {
		AMNdefRecord record = null;
		if (mInitialized && mNdef != null && mTagMessage != null
				&& iIndex < mTagMessage.getRecords().length
				&& iIndex >= 0) {
			try {
				record = new AMNdefRecord();
				NdefRecord[] records = mTagMessage.getRecords();
				short iTnf = records[iIndex].getTnf();
				byte[] type = records[iIndex].getType(); 
				String strPayload = new String(records[iIndex].getPayload()); 
				record.strPayload = strPayload;
				if (iTnf == NdefRecord.TNF_MIME_MEDIA) {
					record.eType = EonNdefRecordType.MIMEMESSAGE;
					record.strType = new String(type);
				} else if (iTnf == NdefRecord.TNF_EXTERNAL_TYPE) {
					if (Arrays.equals(type, RTD_ANDROID_APP)) {
						record.eType = EonNdefRecordType.APPMESSAGE;
					} else {
						record.eType = EonNdefRecordType.EXTERNALMESSAGE;
						String strType = new String(type); 
						// "example.com:mytype" gives domain "example.com" and type "mytype"; with
						// no colon, or one at index 0, the whole string becomes the type and the
						// domain stays "".
						int index = strType.indexOf(':'); 
						if (index > 0) {
							record.strDomain = strType.substring(0, index);
							record.strType = strType.substring(index + 1);
						} else {
							record.strType = strType;
						}
					}
				} else if (iTnf == NdefRecord.TNF_WELL_KNOWN) {
					if (Arrays.equals(type, NdefRecord.RTD_URI)) {
						record.eType = EonNdefRecordType.URLMESSAGE;
					} else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_CARRIER)) {
						record.eType = EonNdefRecordType.HCMESSAGE;
					} else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_REQUEST)) {
						record.eType = EonNdefRecordType.HRMESSAGE;
					} else if (Arrays.equals(type, NdefRecord.RTD_HANDOVER_SELECT)) {
						record.eType = EonNdefRecordType.HSMESSAGE;
					} else if (Arrays.equals(type, NdefRecord.RTD_SMART_POSTER)) {
						record.eType = EonNdefRecordType.POSTERMESSAGE;
					} else if (Arrays.equals(type, NdefRecord.RTD_ALTERNATIVE_CARRIER)) {
						record.eType = EonNdefRecordType.ACMESSAGE;
					} else {

						// Any other well-known type, RTD_TEXT included, is reported as text.
						record.eType = EonNdefRecordType.TEXTMESSAGE;
					}
				} else
					record.eType = EonNdefRecordType.UNKNOWNMESSAGE;
			} catch (Exception e) {

				e.printStackTrace();
				record = null;
			}
		}
		return record;
	}
	
	// An inner, non-static class, so it can only be created through an NFCUtility instance; eType
	// defaults to EXTERNALMESSAGE.
	public class AMNdefRecord {
		public EonNdefRecordType eType = EonNdefRecordType.EXTERNALMESSAGE;
		public String strDomain = "";
		public String strType = "";
		public String strPayload = "";
		public AMNdefRecord() {
		} 
		
		public AMNdefRecord(EonNdefRecordType eMsgType, String domain, String type, String payload) {
			eType = eMsgType;
			strDomain = domain;
			strType = type;
			strPayload = payload;
		}
	};
	
	// Builds an NdefRecord from the record's eType and queues it for writeRecords. Returns false
	// for null input, unfinished setup or a construction error; the error's message is also shown
	// as a toast.
	public boolean addRecord(AMNdefRecord record) {
		boolean bResult = true;
		if (record != null && mInitialized) {
			try {
				NdefRecord rec = null;
				byte[] data = record.strPayload.getBytes("UTF8");
				switch (record.eType) {
				case URLMESSAGE:
					// URI and application records are built from the payload text itself; the
					// other kinds carry the payload's UTF-8 bytes.
					rec = NdefRecord.createUri(record.strPayload);
					break;
				case MIMEMESSAGE:
					rec = NdefRecord.createMime(record.strType, data);
					break;
				case APPMESSAGE:
					rec = NdefRecord.createApplicationRecord(record.strPayload);
					break;
				case TEXTMESSAGE:
					rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
							NdefRecord.RTD_TEXT, null, data);
					break;
				case POSTERMESSAGE:
					rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
							NdefRecord.RTD_SMART_POSTER, null, data);
					break;
				case ACMESSAGE:
					rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
							NdefRecord.RTD_ALTERNATIVE_CARRIER, null, data);
					break;
				case HCMESSAGE:
					rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
							NdefRecord.RTD_HANDOVER_CARRIER, null, data);
					break;
				case HRMESSAGE:
					rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
							NdefRecord.RTD_HANDOVER_REQUEST, null, data);
					break;
				case HSMESSAGE:
					rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
							NdefRecord.RTD_HANDOVER_SELECT, null, data);
					break;
				case EXTERNALMESSAGE:
					rec = NdefRecord.createExternal(record.strDomain, record.strType, data);
					break;
					// UNKNOWNMESSAGE ends up here and is written as a text record.
					default:
						rec = new NdefRecord(NdefRecord.TNF_WELL_KNOWN,
								NdefRecord.RTD_TEXT, null, data);
						break;
				}

				if (rec != null)
					mRecordlist.add(rec);
				else
					bResult = false;
			} catch (Exception e) {
				try { 
					//keep the exception message and show it in a toast on the main thread
					strErrMessage = e.getMessage();
					// Posting to the main looper lets the toast show even when addRecord runs off
					// the UI thread.
					Handler MainHandle = new Handler(Looper.getMainLooper());
					if (MainHandle != null) {
						MainHandle.post(new Runnable() { 
							@Override
							public void run() {
								Toast.makeText(mContext, strErrMessage,
										Toast.LENGTH_LONG).show(); 
							}
						});
					}
				} catch (Exception xe) {
					xe.printStackTrace();
				}
				e.printStackTrace();
				bResult = false;
			}
		} else
			bResult = false;
		return bResult;
	}
	
	// Writes all queued records as one NDEF message, preferring an Ndef tag and otherwise
	// formatting an NdefFormatable one. Returns false for an empty queue, a tag with neither
	// technology, or any error.
	public boolean writeRecords() {
		boolean bResult = false;
		NdefRecord[] records;
		if (mInitialized && mRecordlist.size() > 0) { 
			int iSize = mRecordlist.size();
			records = new NdefRecord[iSize];
			for (int i = 0; i < iSize; i++) {
				records[i] = mRecordlist.get(i);
			}
			NdefMessage message = new NdefMessage(records); 
			try {
				if (mNdef != null) {
					if (!mNdef.isConnected())
						mNdef.connect();
					mNdef.writeNdefMessage(message);
					if (mMakeReadOnly)
						mNdef.makeReadOnly(); 
					mNdef.close(); 
				} else if (mNdefFormat != null) {

					if (!mNdefFormat.isConnected())
						mNdefFormat.connect();
					if (mMakeReadOnly)
						mNdefFormat.formatReadOnly(message);
					else
						mNdefFormat.format(message);
					mNdefFormat.close();  
				} else { 
					// A tag with neither Ndef nor NdefFormatable: nothing is written and false is
					// returned.
					return bResult; 
				}

				bResult = true;
			} catch (IOException e) {
				e.printStackTrace(); 
			} catch (FormatException e) {
				e.printStackTrace(); 
			} catch (Exception e) {  
				e.printStackTrace();  
			} finally {
				// a failed write or lock still ends the connection, as the write does
				try {
					if (mNdef != null)
						mNdef.close();
					else if (mNdefFormat != null)
						mNdefFormat.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bResult;
	}

	// Record kinds carried by AMNdefRecord; getNDefRecord sets them from a read record, and
	// addRecord builds a record from them.
	public enum EonNdefRecordType {
		URLMESSAGE,// Uri
		MIMEMESSAGE,// Mime
		APPMESSAGE,// Application
		TEXTMESSAGE,// Text;
		POSTERMESSAGE,// Smart poster
		ACMESSAGE,// Alternative carrier
		HCMESSAGE,// Handover carrier
		HRMESSAGE,// Handover request
		HSMESSAGE,// Handover select
		EXTERNALMESSAGE, //External type
		UNKNOWNMESSAGE
	}
	
	// The ordinal of eTagType is posted to native code with each found tag, so reordering or
	// inserting constants changes the numbers that code receives.
	public enum EonTagType {
		MifareClassic,
		MifareUltralight,
		NfcV,
		NDEFOnly, //only has ndef tag message
		Unknown
	}

}
