package com.jaltatra.mobile.amp.wnd;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.inputmethod.InputMethodManager;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.gdi.BitmapEx;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;

@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider,
		JaltatraActivity.ActivityResultListener {

	private GDI mGdi;
	private Activity MainActivity;
	private MemoryBlock AppMB;
	private ObjectToIndexMap ViewMapHandle;
	
	/******* Part of the AMMapView Begin *********/
	class MapViewOpen extends ImplAction
	{
		private boolean bZoomable;
		private boolean bMoveable;
		private boolean bLocateToCurrent;
		private int iMapAccuracy;
		private int iMapType;
		private double dwLongitutde;
		private double dwLatitude;
		
		private ContainerView parentView;
		private ContainerView curView;
		private int nCurThreadId;
		
		public MapViewOpen(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			// clone gives a fresh action with the same thread flags. Fields are filled later by
			// Prepare, not copied.
			return (ImplAction)new MapViewOpen(StrideThread,MustSyncCall);
		}
		
		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			int iParentWinHandle = AppMB.getInt();
			bZoomable = (0 != AppMB.getInt());
			bMoveable = (0 != AppMB.getInt());
			bLocateToCurrent = (0 != AppMB.getInt());
			// Fields are read in a fixed order: window, parent, three flags as ints, accuracy,
			// type, then longitude before latitude. The writer of AppMB must use the same order.
			iMapAccuracy = AppMB.getInt();
			iMapType= AppMB.getInt();
			dwLongitutde=AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			// A zero handle means no map exists yet, and DoAction creates one.
			if(0 == iWinHandle) curView = null;
			else
				curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			// The parent handle has no zero check. If it resolves to nothing, Prepare returns
			// false.
			parentView = (ContainerView)ViewMapHandle.Get(iParentWinHandle);
			// The thread id is read here, in Prepare, so it records the thread that Prepare runs
			// on, not the one that later runs DoAction.
			nCurThreadId  = NDKAppFunction.JavaGetCurrentThreadId();
			return (null==parentView?false:true);
		}
		
		public int DoAction(){
			if (null == curView) {
				curView = new AMMapViewContainer(MainActivity);
			} else if(!(curView instanceof AMMapViewContainer)){
				return 0;
			} else{
				// The view is detached from whichever parent holds it, so the addView below never
				// finds it still attached.
				if(curView.getParent() == parentView)
					parentView.removeView(curView);
				else{
					ContainerView parent =(ContainerView) curView.getParent();				
					if (null != parent) {
						parent.removeView(curView);
					}
				}
			}
			curView.setTag(R.id.MainView, nCurThreadId);
			curView.setTag(R.id.Docking,MobServiceApp.Instance().GetAWSDesktopWindow());
			
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			// Settings are applied before the view is attached and before InitMapView reads them.
			mapView.setZoomable(this.bZoomable);
			mapView.setMoveable(this.bMoveable);
			mapView.setLocateToCurrent(this.bLocateToCurrent);
			mapView.setMapAccuracy(this.iMapAccuracy);
			mapView.setMapType(this.iMapType);
			mapView.setPosition(this.dwLongitutde, this.dwLatitude);
			parentView.addView(curView);			
			// InitMapView runs only after the view is in its parent. On failure the handle
			// returned is 0.
			if(mapView.InitMapView(MainActivity))
			{
				mapView.UpdateParam();
			}else {
				curView = null;
				return 0;
			}
			return 1;
		}
		
		public void Return(){
			int  CurrentViewHandle = 0;
			if(null !=curView)
			{
				// Done, return View object
				AppMB.Reset();
				// A handle is created on every successful open and written back as the only reply
				// value. Clearing curView keeps this instance from holding the view after the
				// call.
				CurrentViewHandle = ViewMapHandle.Put(curView);
				AppMB.putInt(CurrentViewHandle);
				curView = null;
			}
			else
			{
				AppMB.Reset();
				AppMB.putInt(0);
			}
		}
	}
	
	class MapViewClose extends ImplAction
	{
		private ContainerView curView;
		
		public MapViewClose(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewClose(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			// The handle is dropped from the map here in Prepare, so it is gone even when DoAction
			// later returns 0.
			int iWinHandle    = AppMB.getInt();
			if(0 == iWinHandle) curView = null;
			else
			{
				curView = (ContainerView)ViewMapHandle.Get(iWinHandle);
				ViewMapHandle.Remove(iWinHandle);
			}
			return true;
		}
		
		public int DoAction()
		{
			if(null == curView) return 0;
			// The handle must refer to an AMMapViewContainer, because this cast is not checked.
			AMMapViewContainer mapView = (AMMapViewContainer)curView;			
			ContainerView parentView = (ContainerView)curView.getParent();
			if (null != parentView)
				parentView.removeView(curView);

			// The map is destroyed only after the view has left its parent.
			mapView.DestoryMap();	
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	
	class MapViewUpdate extends ImplAction
	{
		private boolean bZoomable;
		private boolean bMoveable;
		private boolean bLocateToCurrent;
		private int iMapAccuracy;
		private int iMapType;
		private double dwLongitutde;
		private double dwLatitude;
		private ContainerView curView;
		
		public MapViewUpdate(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewUpdate(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			bZoomable = (0 != AppMB.getInt());
			bMoveable = (0 != AppMB.getInt());
			bLocateToCurrent = (0 != AppMB.getInt());
			iMapAccuracy = AppMB.getInt();
			iMapType= AppMB.getInt();
			dwLongitutde=AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			if(0 == iWinHandle) curView = null;
			else
				curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			// Update changes settings on a view that is already attached; it does not reattach it.
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			mapView.setZoomable(this.bZoomable);
			mapView.setMoveable(this.bMoveable);
			mapView.setLocateToCurrent(this.bLocateToCurrent);
			mapView.setMapAccuracy(this.iMapAccuracy);
			mapView.setMapType(this.iMapType);
			mapView.setPosition(this.dwLongitutde, this.dwLatitude);
			mapView.UpdateParam();
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	
	class MapViewAddAnnotation extends ImplAction
	{
		private String strTitle;
		private String strSubTitle;
		private double dwLongitutde;
		private double dwLatitude;
		private ContainerView curView;
		private boolean bRet;
		private int iImage;
		private boolean bLocationToHere;
		private int ePinColor;
		private Bitmap hBitmapImage;
		private int iIndex;
		
		public MapViewAddAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewAddAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			// As in open, longitude is read before latitude, but AddMarker takes latitude first.
			dwLongitutde = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			strTitle = AppMB.getString();
			strSubTitle = AppMB.getString();
			iImage = AppMB.getInt();
			bLocationToHere = (0 != AppMB.getInt());
			ePinColor = AppMB.getInt();
			iIndex=AppMB.getInt();
			hBitmapImage = null;
			// bRet is reset so that a DoAction returning early still replies 0.
			bRet = false;
			// A zero image id or a missing GDI leaves the marker without a bitmap.
			if (0 != iImage && null != mGdi) {
				BitmapEx bmpEx = (BitmapEx)mGdi.getObject(iImage);
				hBitmapImage = bmpEx.getBitmap(mGdi,false);
			}
			if(0 == iWinHandle) curView = null;
			else
				curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.AddMarker(strTitle, strSubTitle, dwLatitude, dwLongitutde, bLocationToHere,ePinColor,hBitmapImage,iIndex);
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	class MapViewRemoveAnnotation extends ImplAction
	{
		private double dwLongitutde;
		private double dwLatitude;
		private int iIndex;
		private ContainerView curView;
		private boolean bRet;
		
		public MapViewRemoveAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewRemoveAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitutde = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			iIndex = AppMB.getInt();
			bRet = false;
			if(0 == iWinHandle) curView = null;
			else curView  = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.RemoveMarker(dwLatitude,dwLongitutde,iIndex);
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	class MapViewRemoveAllAnnotation extends ImplAction
	{
		private ContainerView curView;
		private boolean bRet;
		
		public MapViewRemoveAllAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewRemoveAllAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			bRet = false;
			int iWinHandle    = AppMB.getInt();
			if(0 == iWinHandle) curView = null;
			else curView = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.RemoveAllMarker();
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	class MapViewSelectAnnotation extends ImplAction
	{
		private double dwLongitutde;
		private double dwLatitude;
		private int iIndex;
		private ContainerView curView;
		private boolean bRet;
		
		public MapViewSelectAnnotation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewSelectAnnotation(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitutde = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			iIndex = AppMB.getInt();
			bRet = false;
			if(0 == iWinHandle) curView = null;
			else curView    = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			bRet = mapView.SelectMarker(dwLatitude,dwLongitutde,iIndex);
			curView = null;
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(bRet?1:0);
		}
	}
	
	class MapViewLastError extends ImplAction
	{
		private ContainerView curView;
		private int    iErrorCode;
		private String strError;
		
		public MapViewLastError(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new MapViewLastError(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			if(0 == iWinHandle) curView = null;
			else curView = (ContainerView)ViewMapHandle.Get(iWinHandle);
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			AMMapViewContainer mapView = (AMMapViewContainer)curView;
			curView = null;
			iErrorCode = mapView.getLastErrorCode();
			strError = mapView.getLastError();
			return 1;
		}
		
		public void Return(){
			AppMB.Reset();
			AppMB.putInt(iErrorCode);
			// The reply holds the error code, the string length in chars, then the string.
			int nErrorLen = strError.length();
			AppMB.putInt(nErrorLen);
			AppMB.JavaPutString(0, strError);
		}
	}
	
	class LocationToAddress extends ImplAction
	{
		private double dwLongitutde;
		private double dwLatitude;
		private String strAddress;
		private ContainerView curView;
		
		public LocationToAddress(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new LocationToAddress(StrideThread,MustSyncCall);
		}

		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			dwLongitutde = AppMB.getDouble();
			dwLatitude = AppMB.getDouble();
			if(0 == iWinHandle) curView = null;
			else curView    = (ContainerView)ViewMapHandle.Get(iWinHandle);
			if (null != curView) {
				// The lookup runs in Prepare, and the reply is written here. Return is empty so
				// that this reply stays in AppMB.
				strAddress = AMMapUtility.getAddressFromLocationHTTP(MainActivity, dwLatitude, dwLongitutde);
				AppMB.Reset();
				int nLen=strAddress.length();
				// A non-empty address reports one more than its char count. For example, "abc"
				// writes 4, while an empty string writes 0.
				AppMB.putInt(nLen>0?(nLen+1):nLen);
				AppMB.JavaPutString(0, strAddress);
				return true;
			}
			// If no view is found, Prepare fails and AppMB still holds the request.
			return false;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	
	class AddressToLocation extends ImplAction
	{
		private String strAddress;
		private AMLocationUtility.LocationPoint lp;
		private ContainerView curView;
		
		public AddressToLocation(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new AddressToLocation(StrideThread,MustSyncCall);
		}
		
		public boolean Prepare(){
			AppMB.Reset();
			int iWinHandle    = AppMB.getInt();
			strAddress   = AppMB.getString();
			if(0 == iWinHandle) curView = null;
			else{
				curView   = (ContainerView)ViewMapHandle.Get(iWinHandle);
				if (null != curView) {
					// The reply has latitude before longitude, which is the reverse of the order
					// the other actions read.
					lp = AMMapUtility.getLocatiobnFromAddressHTTP(MainActivity, strAddress);
					AppMB.Reset();
					AppMB.putDouble(lp.lLatitude);
					AppMB.putDouble(lp.lLongitude);
					return true;
				}
			}
			// Prepare succeeds even with a zero or unknown handle. DoAction then returns 0, and
			// AppMB still holds the request.
			return true;
		}
		
		public int DoAction(){
			if(null == curView) return 0;
			curView = null;
			return 1;
		}
		
		public void Return(){}
	}
	/******* Part of the AMMapView End *********/
	
	class KeyBoardAction extends ImplAction
	{
		private int iAction;
		
		public KeyBoardAction(boolean MustStrideThread,boolean mustSyncCall){
			super(MustStrideThread,mustSyncCall);
		}
		
		public ImplAction clone(){
			return (ImplAction)new KeyBoardAction(StrideThread,MustSyncCall);
		}
		
		public boolean Prepare(){
			AppMB.Reset();
			iAction = AppMB.getInt();
			return true;
		}
		
		// Hides the soft keyboard, using the focused view or else the decor view
		public int DoAction(){
			InputMethodManager inputMng = MobServiceApp.Instance().getInputManager();
			// The focused view's token is preferred. When nothing has focus, the decor view's
			// token is used. Nothing is done without an InputMethodManager or an activity.
			if (null != inputMng && null != MainActivity && null != MainActivity.getCurrentFocus()) {
				inputMng.hideSoftInputFromWindow(MainActivity.getCurrentFocus().getWindowToken(), 0);
			} else if (null != inputMng && null != MainActivity) {
				inputMng.hideSoftInputFromWindow(MainActivity.getWindow().getDecorView().getWindowToken(), 0);
			}
			return 1;
		}
		
		public void Return(){}
	}
	
}
