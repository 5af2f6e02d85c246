package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.util.NFCUtility;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/*
 * Provides window-level actions, mainly the NFC operations and a URL browser action.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener{
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private Activity MainActivity;
	private MemoryBlock AppMB;
	/**
	 * Maps the int handles given to the caller onto NFCUtility instances. Every action treats a
	 * handle of 0 or less, or one that is not found, as "no object".
	 */
	private ObjectToIndexMap mNfcObjects;
	
	@SuppressWarnings("unused")
	class NfcWriteBlock extends ImplAction
	{
		private int nNfcService;
		private int nResult;
		private String strBlockData;
		private int nBlockIndex;
		
		public NfcWriteBlock(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcWriteBlock(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			nBlockIndex = AppMB.getInt();
			strBlockData = AppMB.getString();
			
			// Reset on every Prepare because a single instance can be reused. nResult stays 0
			// unless writeBlock returns true.
			nResult = 0;
			// A non-positive handle makes Prepare fail, so DoAction is never reached for it.
			if (nNfcService > 0)
				bReturn = true;
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
					nResult = NfcObject.writeBlock(nBlockIndex, strBlockData) ? 1 : 0;
			}
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nResult);
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcReadBlock extends ImplAction
	{
		private int nNfcService;
		private int nBlockIndex;
		
		private String block;
		private int nResult;
		
		public NfcReadBlock(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcReadBlock(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			nBlockIndex = AppMB.getInt();
			
			nResult = 0;
			return true;
		}

		@Override
		public int DoAction() {
			boolean bResult = true;
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					try{
						block = NfcObject.readBlock(nBlockIndex);
						// A null block becomes "" so Return always has a string to write. nResult
						// stays 0, which tells the caller no data was read.
						if (block == null)
						{
							block = "";
						}
						else
						{
							nResult = 1;
						}
					}catch(Exception e)
					{
						e.printStackTrace();
						bResult = false;
					}
				}
			}
			return bResult ? 1 : 0;
		}

		@Override
		public void Return() {
			// Writes the status int first and the block text into string slot 0. The caller must
			// read both in that order.
			AppMB.Reset();
			AppMB.putInt(nResult);
			AppMB.JavaPutString(0, block);
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcStopBlockOperate extends ImplAction
	{
		private int nNfcService;
		
		public NfcStopBlockOperate(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcStopBlockOperate(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					NfcObject.stopBlockOperate();
				}
			}
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcStartBlockOperate extends ImplAction
	{
		private int nNfcService;
		
		public NfcStartBlockOperate(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcStartBlockOperate(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					NfcObject.startBlockOperate();
				}
			}
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetNdefRecordCount extends ImplAction
	{
		public NfcGetNdefRecordCount(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetNdefRecordCount(StrideThread, MustSyncCall);
		}

		/**
		 * This action and the other getters below do all their work in Prepare and write the
		 * result straight into AppMB. DoAction and Return are therefore empty.
		 */
		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getNDefRecordCount());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcAddNdefRecord extends ImplAction
	{
		public NfcAddNdefRecord(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcAddNdefRecord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			// Starts as true, so an unknown or non-positive handle still reports success. Only
			// addRecord can turn the result false.
			boolean bReturn = true;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			int nType = AppMB.getInt();
			// All inputs are read before the service is looked up. Every later Reset would rewind
			// the buffer and the remaining fields could no longer be read.
			String strDomain = AppMB.getString();
			String strType = AppMB.getString();
			String strPayload = AppMB.getString();
			
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					// An nType outside the enum's range throws ArrayIndexOutOfBoundsException
					// here. The number must match the ordinal order of EonNdefRecordType.
					NFCUtility.EonNdefRecordType eType = NFCUtility.EonNdefRecordType.values()[nType];
					NFCUtility.AMNdefRecord record = NfcObject.new AMNdefRecord(eType, strDomain, strType, strPayload);
					bReturn = NfcObject.addRecord(record);
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetNdefRecord extends ImplAction
	{
		public NfcGetNdefRecord(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetNdefRecord(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			int nIndex = AppMB.getInt();
			
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					NFCUtility.AMNdefRecord record = NfcObject.getNDefRecord(nIndex);
					if (record != null)
					{
						// The output overwrites the request in the shared buffer: the type ordinal
						// first, then domain, type and payload in string slots 0 to 2. If no
						// record exists at nIndex, the buffer is left as it was and Prepare
						// returns false.
						AppMB.Reset();
						AppMB.putInt(record.eType.ordinal());
						AppMB.JavaPutString(0, record.strDomain);
						AppMB.JavaPutString(1, record.strType);
						AppMB.JavaPutString(2, record.strPayload);
						
						bReturn = true;
					}
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcSetKey extends ImplAction
	{
		private int nNfcService;
		private String strKey;
		
		public NfcSetKey(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcSetKey(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			strKey = AppMB.getString();
			return true;
		}

		@Override
		public int DoAction() {
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					// The key is stored exactly as read from the buffer, without any validation.
					NfcObject.mStrKey = strKey;
				}
			}
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcSetTimeout extends ImplAction
	{
		public NfcSetTimeout(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcSetTimeout(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			int nTimeout = AppMB.getInt();
			
			// A timeout of 0 or less is rejected without touching the object, and Prepare returns
			// false.
			if (nNfcService > 0 && nTimeout > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					NfcObject.setTimeout(nTimeout);
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetTimeout extends ImplAction
	{
		public NfcGetTimeout(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetTimeout(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getTimtout());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetTagID extends ImplAction
	{
		public NfcGetTagID(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetTagID(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.JavaPutString(0, NfcObject.GetTagID());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetSize extends ImplAction
	{
		private int nNfcService;
		private int nSize;
		
		public NfcGetSize(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetSize(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			// Reset on every call so that a missing object reports 0 instead of the size from an
			// earlier call.
			nSize = 0;
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					nSize = NfcObject.getSize();
				}
			}
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nSize);
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetMaxSelector extends ImplAction
	{
		public NfcGetMaxSelector(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetMaxSelector(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getMaxSectorCount());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetMaxBlockCount extends ImplAction
	{
		public NfcGetMaxBlockCount(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetMaxBlockCount(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getMaxBlockCount());
					bReturn = true;
				}
			}
			
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcGetBlockSize extends ImplAction
	{
		public NfcGetBlockSize(boolean MustStrideThread, boolean mustSyncCall){
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcGetBlockSize(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			int nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					AppMB.Reset();
					AppMB.putInt(NfcObject.getBlockSize());
					bReturn = true;
				}
			}
			return bReturn;
		}

		@Override
		public int DoAction() {
			return 1;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcClose extends ImplAction
	{
		private int nNfcService;
		
		public NfcClose(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcClose(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			boolean bReturn = false;
			AppMB.Reset();
			nNfcService = AppMB.getInt();
			bReturn = nNfcService > 0 ? true : false;
			return bReturn;
		}

		@Override
		public int DoAction() {
			boolean bReturn = true;
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get(nNfcService);
				if (NfcObject != null)
				{
					// The object is released before its handle is removed, so a handle is never
					// freed while its object is still live.
					NfcObject.Release();
					mNfcObjects.Remove(nNfcService);
				}
			}
			else {
				bReturn = false;
			}
			
			return bReturn ? 1:0;
		}

		@Override
		public void Return() {
		}	
	}
	
	@SuppressWarnings("unused")
	class NfcOpen extends ImplAction
	{
		private int nViewHandle;
		private int nResultHandle;
		private boolean nNeedCreateNew;
		private int nCurrentThread;
		public NfcOpen(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new NfcOpen(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			nNeedCreateNew = false;
			AppMB.Reset();
			// The handle is read as an int and widened to long, so the cast back to int below
			// loses nothing.
			long nNfcService = AppMB.getInt();
			if (nNfcService > 0)
			{
				NFCUtility NfcObject = (NFCUtility)mNfcObjects.Get((int) nNfcService);
				if (NfcObject != null)
				{
					// An existing object is reported by its hashCode rather than by a new handle.
					// nNeedCreateNew stays false, so Return leaves this value in the buffer
					// untouched.
					AppMB.Reset();
					int retHandle = NfcObject.hashCode();
					AppMB.putInt(retHandle);
					return true;
				}
			}
			
			// No existing NFC object: remember the window handle and thread so DoAction can create one
			Iterator iter = windowsGather.entrySet().iterator();
			while (iter.hasNext())
			{
				@SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry)iter.next();
				Object key = entry.getKey();
				nViewHandle = key.hashCode();
			}
			// The thread id is captured here in Prepare because DoAction may run on a different
			// thread when StrideThread is set.
			nCurrentThread = NDKAppFunction.JavaGetCurrentThreadId();
			nNeedCreateNew = true;
			return true;
		}

		@Override
		public int DoAction() {
			if (nNeedCreateNew)
			{
				NFCUtility nfcObject = new NFCUtility(MainActivity);
				nfcObject.setThreadId(nCurrentThread);
				nfcObject.setRootView(nViewHandle);
				// A device without NFC enabled gets handle 0 and the object is not stored, so
				// later actions on handle 0 fall through their "> 0" checks.
				if (nfcObject.IsNFCEnable())
				{
					nResultHandle = mNfcObjects.Put(nfcObject);
				}
				else
				{
					nResultHandle = 0;
				}
			}
			return 1;
		}

		@Override
		public void Return() {
			if (nNeedCreateNew)
			{
				AppMB.Reset();
				AppMB.putInt(nResultHandle);
			}
		}	
	}
	
	@SuppressWarnings("unused")
	class BrowseUrl extends ImplAction
	{
		private String mUrl;
		public BrowseUrl(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new BrowseUrl(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			mUrl = AppMB.getString();
			return true;
		}

		@Override
		public int DoAction() {
			// Any failure to parse or launch is swallowed, for example when no app can handle the
			// URI. The action still returns 1.
			if(mUrl != null){
				try {
					Uri uri = Uri.parse(mUrl);
					Intent it = new Intent(Intent.ACTION_VIEW,uri);
					MobServiceApp.Instance().getMainActivity().startActivity(it);
				} catch (Exception e) {
				}
			}
			return 1;
		}
	}
	
	@SuppressWarnings("unused")
	class CreateBarCode extends ImplAction
	{
		public CreateBarCode(boolean MustStrideThread, boolean mustSyncCall)
		{
			super(MustStrideThread, mustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new CreateBarCode(StrideThread, MustSyncCall);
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
	
}
