package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import com.jaltatra.mobile.amp.util.AwsInit;
import com.jaltatra.mobile.amp.util.DeviceUtility;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each action reads its arguments from AppMB in Prepare, does the work in DoAction and writes its
 * results in Return; every read and write pass begins with Reset. Actions that talk to the camera,
 * albums or a media player share mCameraSynResult and mCameraSynCancel, so only one such request
 * can be waited on at a time.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener {
	private WindowActionProvider hWndActProvider = null;
	public boolean mCameraSynResult = false;
	public boolean mCameraSynCancel = false;
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private Activity MainActivity;
	private MemoryBlock AppMB;
	private ObjectToIndexMap GpsHandle;
	private AMNotification notification;
	private DeviceUtility mDeviceUtility;
	
	class GetIpAddress extends ImplAction {
		private String strAddress;
		public GetIpAddress(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		/**
		 * clone() copies only the two threading flags, so no per-call state carries over to the
		 * next call.
		 */
		@Override
		public ImplAction clone() {
			return new GetIpAddress(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			// The address goes back in string slot 0.
			strAddress = mDeviceUtility.getLocalIpAddress();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.JavaPutString(0, strAddress);
		}
		
	}
	
	class SetStatusBarStatus extends ImplAction {
		private int iStatus;
		public SetStatusBarStatus(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new SetStatusBarStatus(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iStatus = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			// Any nonzero value shows the status bar; only 0 hides it.
			if(iStatus != 0){
				mDeviceUtility.setStatusBarStatus(true);
			}else {
				mDeviceUtility.setStatusBarStatus(false);
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	class GetStatusBarStatus extends ImplAction {
		private boolean bVisible;
		public GetStatusBarStatus(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetStatusBarStatus(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			bVisible = mDeviceUtility.IsStatusBarVisible();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			// Visibility goes back as an int, 1 for visible and 0 for hidden.
			AppMB.putInt(bVisible?1:0);
		}
		
	}

	class GetSystemParam extends ImplAction {
		private int nDpi = 0;
		private Point screenSize = null;
		private String[] sysVer;
		public GetSystemParam(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
			screenSize = new Point();
		}
		
		@Override
		public ImplAction clone() {
			return new GetSystemParam(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			nDpi = (int) mDeviceUtility.getScreenDPIPPI();
			mDeviceUtility.getScreenSize(screenSize);
			sysVer = mDeviceUtility.getSystemVersion();
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(nDpi);
			AppMB.putInt(screenSize.x);
			AppMB.putInt(screenSize.y);
			
			// Entries 1 and 2 of the version array go to string slots 0 and 1, so getSystemVersion
			// must return at least three entries.
			AppMB.JavaPutString(0, sysVer[1]);
			AppMB.JavaPutString(1, sysVer[2]);
		}
		
	}
	
	class NotificationAdd extends ImplAction{
		private String strTitle;
		private String strContent;
		private int iResult;
		public NotificationAdd(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new NotificationAdd(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			// Content is read before title, which is the order the caller packs them.
			strContent = AppMB.getString();
			strTitle = AppMB.getString();
			return true;
		}

		@Override
		public int DoAction() {
			iResult = notification.showNotification(strTitle, strContent, 0);
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(iResult);
		}
		
	}
	
	class NotificationRemove extends ImplAction{
		private int iIndex;
		private int iResult;
		public NotificationRemove(boolean MustStrideThread, boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new NotificationRemove(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iIndex = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			// With no notification object iResult stays 0.
			if(notification != null) {
				iResult = notification.deleteNotification(iIndex);
			}
			return 1;
		}

		@Override
		public void Return() {
			AppMB.Reset();
			AppMB.putInt(iResult);
		}
		
	}
	
	class MediaPlay extends ImplAction {
		private String strFileName;
		private boolean bNeedSyn = false;
		
		public MediaPlay(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new MediaPlay(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			// Both flags are cleared before the intent starts, so a result left over from an
			// earlier request cannot end this wait early.
			mCameraSynResult = false;
			mCameraSynCancel = false;
			bNeedSyn = true;
			
			AppMB.Reset();
			strFileName = AppMB.getString();
			return true;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public int DoAction() {
			try {
				Intent media = new Intent(Intent.ACTION_VIEW);
				File resfile;
				Uri uri;
				
				int lastDot = strFileName.lastIndexOf(".");
				
				// A name without a dot or a missing file cancels the request at once, so Return
				// writes 0 instead of waiting.
				if(lastDot < 0) {
					mCameraSynCancel = true;
					return 0;
				}
				resfile = new File(strFileName);
				if(!resfile.exists()) {
					mCameraSynCancel = true;
					return 0;
				}
				
				uri = Uri.fromFile(resfile);
				String extension = MimeTypeMap.getFileExtensionFromUrl(strFileName);
				String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
				media.setDataAndType(uri, mimeType);
				((JaltatraActivity) MainActivity).setResultListener(hWndActProvider);
				MainActivity.startActivityForResult(media, 4);
				
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
				// Setting the cancel flag lets Return stop waiting when no app can open the file.
				mCameraSynCancel = true;
				Toast.makeText(MainActivity, "No application found to play this file!", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return 1;
		}

		@Override
		public void Return() {
			if(!bNeedSyn)
				return;
				// wait until the activity result arrives or the request is cancelled
				while(!mCameraSynResult && !mCameraSynCancel){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			
			AppMB.Reset();
			// The result is 0 on cancel and 1 once the activity result arrives.
			if(mCameraSynCancel)
				AppMB.putInt(0);
			else
				AppMB.putInt(1);
		}
	}
	
	
	
	class GetImageFromAlbums extends ImplAction {
		private int nPickedFileType;
		private boolean bNeedSyn = false;
		public GetImageFromAlbums(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new GetImageFromAlbums(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			mCameraSynResult = false;
			mCameraSynCancel = false;
			bNeedSyn = true;
			
			AppMB.Reset();
			nPickedFileType = AppMB.getInt();
			return true;
		}

		@Override
		public int DoAction() {
			Intent picture = new Intent(Intent.ACTION_GET_CONTENT);
			picture.setType("video/*;image/*");
			((JaltatraActivity)MainActivity).setResultListener(hWndActProvider);
			MainActivity.startActivityForResult(picture, 3);
			return 1;
		}

		@Override
		public void Return() {
			if(!bNeedSyn)
				return;
			while(!mCameraSynResult && !mCameraSynCancel){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			AppMB.Reset();
			// The result flag comes first, then the file path from the activity in string slot 0.
			AppMB.putInt(mCameraSynResult ? 1 : 0);
			AppMB.JavaPutString(0, ((JaltatraActivity)MainActivity).getResultFile());
		}
	}
	
	class CameraTakeFile extends ImplAction {
		private int iPickMode;//1:Image , otherwise Video
		private int iAllowEdit;
		private int iPickedFileType;
		private String strLocalPath;
		private boolean bNeedSyn;
		public CameraTakeFile(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new CameraTakeFile(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iPickMode = AppMB.getInt();
			iAllowEdit = AppMB.getInt();
			iPickedFileType = AppMB.getInt();
			strLocalPath = AppMB.getString();
			
			bNeedSyn = true;
			mCameraSynResult = false;
			mCameraSynCancel = false;
			return true;
		}

		@Override
		public int DoAction() {
			// Mode 1 takes a photo; any other value records a video.
			if(iPickMode == 1){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				
				File strPath;
				if(!strLocalPath.isEmpty() && AwsInit.getIsUseSdCard()) {
					strPath = new File(strLocalPath);
				}else {
					strPath = AwsInit.getAppSdDataDir();
				}
				// The "hh" field is a 12-hour clock, so two shots taken 12 hours apart in the same
				// minute and second get the same base name.
				String strFileName = DateFormat.format("yyyyMMddhhmmss", new Date()) .toString();
				if(!strPath.exists()){
					strPath.mkdirs();
				}
				File file = new File(strPath, strFileName+".jpg");
				// On a clash one suffix from 0 to 19 is appended, e.g. base name plus "7" gives a
				// name ending "7.jpg".
				if(file.exists()){
					strFileName = strFileName + (int)(Math.random()*20);
					file = new File(strPath,strFileName+".jpg");
				}
				Uri imageFileUr = Uri.fromFile(file);
				// Without SD card use, the camera writes into strPath and that path is passed as
				// the temp file, while the result path is built from strLocalPath instead; with SD
				// card use there is no temp file.
				if(!AwsInit.getIsUseSdCard()){
					((JaltatraActivity)MainActivity).setResultTempFile(strPath.getPath()+"//"+strFileName+".jpg");
					((JaltatraActivity)MainActivity).setResultFilePath(strLocalPath+strFileName+".jpg");
				}else{
					((JaltatraActivity)MainActivity).setResultTempFile(null);
					((JaltatraActivity)MainActivity).setResultFilePath(strPath.getPath()+"//"+strFileName+".jpg");
				}
				((JaltatraActivity)MainActivity).setResultListener(hWndActProvider);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageFileUr);
				// Request codes 1 (photo), 2 (video), 3 (album) and 4 (media play) tell the
				// requests apart in the activity result.
				MainActivity.startActivityForResult(intent, 1);
			}else{
				Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.5);
				((JaltatraActivity)MainActivity).setResultFilePath(strLocalPath);
				((JaltatraActivity)MainActivity).setResultListener(hWndActProvider);
				MainActivity.startActivityForResult(intent, 2);
			}
			return 1;
		}
		
		@Override
		public void Return() {
			if(!bNeedSyn)
				return;
			
			// Cleared before waiting, so a second Return on the same instance exits at once and
			// writes nothing.
			bNeedSyn = false;
			// Prepare cleared both flags, so this wait ends only when one of them is set for this
			// request; the thread polls every 100 ms with no time limit.
			while(!mCameraSynResult && !mCameraSynCancel){
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			
			AppMB.Reset();
			AppMB.putInt(mCameraSynResult ? 1 : 0);
			AppMB.JavaPutString(0, ((JaltatraActivity)MainActivity).getResultFile());
		}
		
	}
	
	class LocationLastError extends ImplAction {
		private int iGpsObject;
		private int iErrorCode;
		private String strError;
		private AMLocationUtility gpsObj;
		
		public LocationLastError(boolean MustStrideThread,boolean MustSyncCall){
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new LocationLastError(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iGpsObject = AppMB.getInt();
			gpsObj = (AMLocationUtility) GpsHandle.Get(iGpsObject);
			return true;
		}

		@Override
		public int DoAction() {
			// With an unknown handle nothing is written, and the block holds what it had after
			// Prepare read it.
			if(gpsObj != null) {
				iErrorCode = gpsObj.getLastErrorCode();
				strError = gpsObj.getLastError();
				AppMB.Reset();
				AppMB.putInt(iErrorCode);
				// For example, "timeout" has length 7 and is reported as 8; an empty message is
				// reported as 0.
				int nErrorLen = strError.length();
				// length includes the terminating character when the message is not empty
				AppMB.putInt(nErrorLen > 0 ? nErrorLen+1 : nErrorLen);
				AppMB.JavaPutString(0, strError);
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	class GetCurrentLocation extends ImplAction {
		private int iGpsObject;
		private AMLocationUtility gpsObj;
		
		public GetCurrentLocation(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetCurrentLocation(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iGpsObject = AppMB.getInt();
			gpsObj = (AMLocationUtility) GpsHandle.Get(iGpsObject);
			return true;
		}

		@Override
		public int DoAction() {
			if(gpsObj != null) {
				AppMB.Reset();
				// Both branches write eight doubles, so the caller always reads the same layout:
				// accuracy, altitude, longitude, latitude twice, heading, speed and altitude
				// accuracy.
				if(gpsObj.mBLocationStatus) {
					AppMB.putDouble(gpsObj.accuracy);
					AppMB.putDouble(gpsObj.altitude);
					AppMB.putDouble(gpsObj.longitude);
					AppMB.putDouble(gpsObj.latitude);
					AppMB.putDouble(gpsObj.latitude);
					AppMB.putDouble(gpsObj.heading);
					AppMB.putDouble(gpsObj.speed);
					AppMB.putDouble(gpsObj.altitude_accuracy);
				}else {
					// With no fix yet, all eight values are zero.
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
					AppMB.putDouble(0);
				}
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	class IsLocationEnable extends ImplAction {
		
		public IsLocationEnable(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new IsLocationEnable(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			return true;
		}

		@Override
		public int DoAction() {
			AppMB.Reset();
			// The answer is written here in DoAction; Return adds nothing.
			if(AMLocationUtility.isLocationEnable(MainActivity)) {
				AppMB.putInt(1);
			}else {
				AppMB.putInt(0);
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	class LocationStop extends ImplAction {
		
		private int iGpsObject;
		private AMLocationUtility gpsObj;
		
		public LocationStop(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new LocationStop(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			iGpsObject = AppMB.getInt();
			gpsObj = (AMLocationUtility) GpsHandle.Get(iGpsObject);
			// The handle is removed before stopping, so a repeated stop with the same index finds
			// null and does nothing.
			GpsHandle.Remove(iGpsObject);
			return true;
		}

		@Override
		public int DoAction() {
			if(gpsObj != null) {
				gpsObj.StopLocation();
			}
			return 1;
		}

		@Override
		public void Return() {
			
		}
		
	}
	
	class LocationStart extends ImplAction {
		private int nViewHandle;
		private int nCurrentThread;
		private int locationAccuracy;
		private int distanceFilter;
		private AMLocationUtility location;
		public LocationStart(boolean MustStrideThread,boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new LocationStart(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			locationAccuracy = AppMB.getInt();
			distanceFilter = AppMB.getInt();
			
			// the handle of the last window in the map is used as the root view
			Iterator iter = windowsGather.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				nViewHandle = key.hashCode();
			}
			// The thread id is taken in Prepare, so it belongs to the thread that prepared the
			// call, not the one running DoAction.
			nCurrentThread = NDKAppFunction.JavaGetCurrentThreadId();
			
			return true;
		}

		@Override
		public int DoAction() {
			location = new AMLocationUtility(MainActivity);
			location.setRootWindowInfo(nCurrentThread, nViewHandle);
			location.setNeedOrientation(true);
			location.setAccuracy(locationAccuracy);
			location.setDistance(distanceFilter);
			boolean bRet = location.StartLocation();
			if(bRet) {
				location.getLocation();
			}else {
				location = null;
			}
			return 1;
		}

		@Override
		public void Return() {
			int iObjIndex = 0;
			if(location != null) {
				// The GpsHandle index is the handle returned to the caller; 0 means the start
				// failed and nothing was stored.
				iObjIndex = GpsHandle.Put(location);
			}
			
			AppMB.Reset();
			AppMB.putInt(iObjIndex);
		}
		
	}
	
	
}
