/*
 * A process-wide singleton that holds the main Activity, the main thread id, the clipboard and
 * input managers, and several registries. These registries are a ref-counted list of shared views,
 * per-View edit state, the current capture view, and the view targeted by pinch gestures. The
 * scale listener turns pinch gestures into WILLRESIZE, RESIZING and RESIZED messages posted to the
 * thread id tagged on that view. Call setMainActivity before InitWifiLock, setMainThreadId before
 * LockWifi and UnlockWifi, and InitScaleGD before onTouchEventScaleGD.
 */
package com.jaltatra.mobile.amp.runtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.wnd.AMWaitCursorView;
import com.jaltatra.mobile.amp.wnd.AMWindow;

import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("UseSparseArrays")
public class MobServiceApp {
	private static final MobServiceApp App = new MobServiceApp();
	private Activity mainActivity;
	private long mainThreadId;
	public ClipboardManager pClipboardManager = null;
	public InputMethodManager pInputMethodManager = null;
	public AMWaitCursorView waitCursorView = null;

	public class CAmpEditObject {
		/**
		 * Bit set of iTextChanged and iTextSelChanged, saying which fields setViewStatus should
		 * take over.
		 */
		public int iType;
		public boolean bStatus; // 0-不在编辑或关闭了系统键盘，1-正在编辑或打开了系统键盘
		public int iSelStart;
		public int iSelEnd;
		public String strText;
	}

	public static final int iTextChanged = 1;
	public static final int iTextSelChanged = 4;

	private ArrayList<ShareViewObject> shareViewList = new ArrayList<ShareViewObject>();
	private HashMap<Object, CAmpEditObject> shareEditList = new HashMap<Object, CAmpEditObject>();

	private ContainerView captureView = null;
	private ContainerView scaleGestureView = null;
	private ScaleGestureDetector scaleGD = null;
	private ViewScaleGestureListener viewScaleListen = new ViewScaleGestureListener();
	private WifiManager.WifiLock WFLock = null;

	private static class ViewScaleGestureListener implements
			ScaleGestureDetector.OnScaleGestureListener {

		/**
		 * The previous callback's scale in percent, used to send only the change.
		 */
		private int lastScale = 100;
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			Log.d("JaltatraMobile", "onScale....");
			ContainerView v = Instance().GetScaleGestureView();

			if (v != null) {

				// Because onScale returns false, the detector keeps the factor relative to the
				// gesture start. Factors 1.05 then 1.12 give curScale 105 then 112, so the
				// messages carry 5 then 7, and the cast truncates toward zero.
				int curScale = (int) (detector.getScaleFactor() * 100);
				int resizeScale = curScale - lastScale;
				lastScale = curScale;

				if (resizeScale != 0) {
					// Assumes the view's thread tag is set; a missing tag makes the unboxing
					// throw.
					int iThreadID = (Integer) v.getTag(R.id.MainView);
					if (iThreadID != 0)
						NDKAppFunction.JavaPostThreadMessage(iThreadID, v.hashCode(), WindowsMacroDef.WM_EONMOB_RESIZING, resizeScale, 0, 0, 0);
				}

			}
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {

			boolean result = false;
			ContainerView v = Instance().GetScaleGestureView();

			if (v != null) {
				// Resetting here makes each gesture's first step measured from 100%.
				lastScale = 100;
				int iThreadID = (Integer) v.getTag(R.id.MainView);
				if (iThreadID != 0) {
					NDKAppFunction.JavaPostThreadMessage(iThreadID, v.hashCode(), WindowsMacroDef.WM_EONMOB_WILLRESIZE, 0, 0, 0, 0);
				}
				// With no target view the gesture is refused and no onScale calls follow.
				result = true;
			}
			return result;
		}

		@Override
		public void onScaleEnd(ScaleGestureDetector detector) {

			ContainerView v = Instance().GetScaleGestureView();
			if (v != null) {
				int iThreadID = (Integer) v.getTag(R.id.MainView);
				if (iThreadID != 0)
					NDKAppFunction.JavaPostThreadMessage(iThreadID, v.hashCode(), WindowsMacroDef.WM_EONMOB_RESIZED, 1, 0, 0, 0);
			}

		}
	}

	public void InitScaleGD(Context context) {

		scaleGD= new ScaleGestureDetector(context, viewScaleListen);
	}

	public boolean onTouchEventScaleGD(MotionEvent event) {

		return scaleGD.onTouchEvent(event);
	}

	public void SetScaleGestureView(ContainerView v) {scaleGestureView = v;}

	public ContainerView GetScaleGestureView() {return scaleGestureView;	}

	public boolean InitWifiLock() {

		WifiManager wm = (WifiManager) mainActivity.getSystemService(Context.WIFI_SERVICE);
		// Reference counting means every LockWifi needs a matching UnlockWifi before the lock is
		// really freed.
		WFLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "JaltatraWFLock");
		WFLock.setReferenceCounted(true);
		return true;
	}

	public void LockWifi() {

		if (WFLock != null) {
			// Off the main thread the acquire is posted to the main looper, so it happens later,
			// not before this method returns.
			if (Thread.currentThread().getId() != Instance().getMainThreadId()) {
				Handler MainThreadHandler = new Handler(Looper.getMainLooper());
				MainThreadHandler.post(new Runnable() {

					@Override
					public void run() {
						WFLock.acquire();
					}
				});

			} else {
				WFLock.acquire();
			}
		}
	}

	public void UnlockWifi() {

		if (WFLock != null) {
			if (Thread.currentThread().getId() != Instance().getMainThreadId()) {
				Handler MainThreadHandler = new Handler(Looper.getMainLooper());
				MainThreadHandler.post(new Runnable() {
					@Override
					public void run() {
						WFLock.release();
					}
				});

			} else {
				WFLock.release();
			}
		}
	}

	private AMWindow AwsDesktopWindowObj = null;

	public void SetAWSDesktopWindow(AMWindow AwsDesktop) {AwsDesktopWindowObj = AwsDesktop;}

	public AMWindow GetAWSDesktopWindow() {return AwsDesktopWindowObj;	}

	/**
	 * Returns 0 when no desktop window is registered.
	 */
	public long GetAWSThreadId() { return (AwsDesktopWindowObj != null ? AwsDesktopWindowObj.ThreadID : 0); }

	private Integer captureViewLock = 0;
	/**
	 * Returns the hashCode of the view that held capture before, or 0 if none did.
	 */
	public int setCapture(ContainerView view) {

		int ret = 0;

		synchronized (captureViewLock) {
			if(captureView != null) {
				ret = captureView.hashCode();
			}
			captureView = view;
		}
		return ret;
	}
	public int getCapture() {

		synchronized (captureViewLock) {
			return captureView != null ? captureView.hashCode() : 0;
		}
	}
	public void releaseCapture() {

		synchronized (captureViewLock) {
			captureView = null;
		}
	}

	private Integer iClipBoardMngLock = 0;
	private Integer iInputMethodMngLock = 0;
	
	public void setClipManager(Object ClipManager)
	{
		synchronized (iClipBoardMngLock) {
			pClipboardManager = (ClipboardManager)ClipManager;

		}
	}
	
	public void setInputManager(Object InputManager)
	{
		synchronized (iInputMethodMngLock) {
			pInputMethodManager = (InputMethodManager)InputManager;
		}

	}

	public ClipboardManager getClipManager() {
		synchronized (iClipBoardMngLock) {
			return pClipboardManager;
		}
	}

	public InputMethodManager getInputManager() {
		synchronized (iInputMethodMngLock) {
			return pInputMethodManager;
		}
	}
	
	private MobServiceApp() {
	}
	
	public  void setMainActivity(Activity activity) {
		mainActivity  = activity;
	}
	
	public Activity getMainActivity() {
		return mainActivity;
	}

	public  void setMainThreadId(long threadId) {
		mainThreadId  = threadId;
	}

	public long getMainThreadId() {
		return mainThreadId;
	}

	/**
	 * An entry matches only when both the handle and the same AMWindow instance agree; a match
	 * gains a reference, otherwise a new entry starts at one.
	 */
	public boolean RegisterSharedView(int ViewHandle, AMWindow winObj) {
		synchronized (shareViewList) {
			for (int i = 0; i < shareViewList.size(); i++) {
				ShareViewObject item = shareViewList.get(i);
				if (item.ViewHandle == ViewHandle
						&& item.WinObj == winObj) {
					item.RefCount++;
	     			return true;
				}
			}

			ShareViewObject item = new ShareViewObject();

			item.ViewHandle = ViewHandle;
			item.WinObj = winObj;
			item.RefCount++;

			shareViewList.add(item);
 		}

		return true;
	}

	/**
	 * Drops a reference from the first entry with this handle whatever its window, and removes the
	 * entry at zero. Returns false when no entry has the handle.
	 */
	public boolean UnregisterSharedView(int ViewHandle) {
		synchronized (shareViewList) {
			for (int i = 0; i < shareViewList.size(); i++) {
				ShareViewObject item = shareViewList.get(i);
	 			if (item.ViewHandle != ViewHandle)
					continue;

	 			item.RefCount--;
				if (item.RefCount == 0) {
					shareViewList.remove(item);
				}

				return true;
			}
 		}

		return false;
	}

	/**
	 * Returns the window of the first entry with this handle, or null.
	 */
	public AMWindow GetShareViewObject(int ViewHandle) {
		synchronized (shareViewList) {
			for (int i = 0; i < shareViewList.size(); i++) {
				ShareViewObject item = shareViewList.get(i);
	 			if (item.ViewHandle == ViewHandle)
					return item.WinObj;
			}
 		}

		return null;
	}

	/**
	 * Creates and stores a blank entry on first request, so each non-null view always gets an
	 * object; a null view gets null.
	 */
	public CAmpEditObject getEditObject(View hView) {
		CAmpEditObject objEdit = null;
		if (hView == null) return objEdit;
		synchronized (iShareEditListLock) {
			CAmpEditObject obj = shareEditList.get(hView);
			if (obj == null) {
				objEdit = new CAmpEditObject();
				objEdit.bStatus =false;
				objEdit.iSelStart = 0;
				objEdit.iSelEnd = 0;
				objEdit.strText = "";
				shareEditList.put(hView, objEdit);
			} else {
				objEdit = obj;
			}
 		}

		return objEdit;
	}

	public void removeFromShareEditList(View hView) {
		if (hView == null) return;
		synchronized (iShareEditListLock) {
			shareEditList.remove(hView);
 		}
	}

	private Integer iShareEditListLock = 1;
	/**
	 * A new view gets a copy of all fields except iType, which stays 0. An existing entry always
	 * takes bStatus, takes text only under iTextChanged and the selection only under
	 * iTextSelChanged, and ORs those bits into iType. For example, iType 4 updates just the
	 * selection and adds 4.
	 */
	public void setViewStatus(View hView, CAmpEditObject objStatus) {
		if ( objStatus == null
				|| hView == null) return;

		synchronized (iShareEditListLock) {
			CAmpEditObject obj = shareEditList.get(hView);
			if (obj == null) {
				CAmpEditObject objEdit = new CAmpEditObject();
				objEdit.bStatus = objStatus.bStatus;
				objEdit.iSelStart = objStatus.iSelStart;
				objEdit.iSelEnd = objStatus.iSelEnd;
				objEdit.strText = objStatus.strText;
				shareEditList.put(hView, objEdit);
			} else {
				obj.bStatus = objStatus.bStatus;
				if ((objStatus.iType & iTextChanged) > 0) {
					obj.iType |= iTextChanged;
					obj.strText = objStatus.strText;
				}
				if ((objStatus.iType & iTextSelChanged) > 0) {
					obj.iType |= iTextSelChanged;
					obj.iSelStart = objStatus.iSelStart;
					obj.iSelEnd = objStatus.iSelEnd;
				}
			}
 		}
	}

	public static final MobServiceApp Instance() {
		return App;
	}
	
	class ShareViewObject {
		int ViewHandle;
		AMWindow WinObj;
		/**
		 * Counts RegisterSharedView calls minus UnregisterSharedView calls for this entry.
		 */
		int RefCount;
	}
}
