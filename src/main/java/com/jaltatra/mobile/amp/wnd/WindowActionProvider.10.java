package com.jaltatra.mobile.amp.wnd;

import android.animation.LayoutTransition;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import java.util.HashMap;

/**
 * Nested actions that move, reparent, reorder and query windows, reading their
 * arguments from AppMB and writing their results back to it.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener	{

	private int AppDesktopWindowHandle;
	/**
	 * Window records, keyed by the handles that ViewMapHandle hands out.
	 */
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private Activity MainActivity;
	private MemoryBlock AppMB;
	private ObjectToIndexMap ViewMapHandle;
	
	class MoveWindow extends ImplAction
	{

		private ContainerView CurrentView;
		private int CurrentViewIndex;
		private ContainerView ParentView;
		private int x,y;
		private int width,height;
		private boolean MustMove = true;
		private boolean IsSpinView = false;
		public MoveWindow(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new MoveWindow(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			int SendSizeMsg = 0;
			int SendPosChangedMsg  = 0;
			int SendMoveMsg = 0;
			AppMB.Reset();
			// Arguments are read in this order: handle, x, y, width, height, MoveFlag.
			CurrentViewIndex = AppMB.getInt();
			x = AppMB.getInt();
			y = AppMB.getInt();
			width = AppMB.getInt();
			height = AppMB.getInt();
			int MoveFlag = AppMB.getInt();
			assert(CurrentViewIndex != AppDesktopWindowHandle):"A desktopwindow can't be moved";
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			assert(winObj != null):"The AMWindow of the window is not exist";
			AMWindow parentWinObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
			assert(parentWinObj != null):"The window's parent is not exist";
			CurrentView = (ContainerView) winObj.view;
			// bit 1: keep the current size
			if((MoveFlag&1)!=0)
			{
				width = winObj.width;
				height = winObj.height;
		
			}
			else if(winObj.width != width || winObj.height != height)
				SendSizeMsg = 1;
			// bit 2: keep the current position
			if((MoveFlag&2)!=0)
			{
				x = winObj.x ;
				y = winObj.y ;
			}
			else if(winObj.x != x || winObj.y != y)
				SendMoveMsg = 1;
			// The reply is three ints: position changed, size changed, moved. Example: MoveFlag 1
			// with a new position gives 1,0,1. An unchanged rectangle replies 0,0,0 and returns
			// false.
			AppMB.Reset();
			if(winObj.x == x && winObj.y == y  && winObj.width == width&& winObj.height == height)
			{
				MustMove = false;
				AppMB.putInt(0);
				AppMB.putInt(0);
				AppMB.putInt(0);
			}
			else
			{
				SendPosChangedMsg = 1;
				// The record takes the new rectangle here, before DoAction changes the view.
				winObj.x = x;
				winObj.y = y;
				winObj.width = width;
				winObj.height = height;
				AppMB.Reset();
				AppMB.putInt(SendPosChangedMsg);
				AppMB.putInt(SendSizeMsg);
				AppMB.putInt(SendMoveMsg);
				IsSpinView = winObj.bIsSpinView;
				if(IsSpinView)
					ParentView = (ContainerView) parentWinObj.view;
				return true;
				
			}
			return false;
		}
		@Override
		public int DoAction()
		{
			if(CurrentView != null && MustMove)
			{
				LayoutTransition lt = CurrentView.getLayoutTransition();
				// Without a layout transition, size and position go through LayoutParams in the
				// order width, height, x, y. With one, the view is laid out directly with right =
				// x + width and bottom = y + height.
				if(lt == null){
					ContainerView.LayoutParams lp = new ContainerView.LayoutParams(width,height,x,y);
					CurrentView.setLayoutParams(lp);
				}else
					CurrentView.layout(x, y, width + x, height + y);
				// A spin view's parent edit container is refreshed after the child moves.
				if(IsSpinView && ParentView instanceof AMEditContainer)
					((AMEditContainer) ParentView).UpdateSpinView();
			}
		
			return 1;
		}
	}
	class SetParent extends ImplAction
	{
		private ContainerView CurrentView;
		
		private ContainerView CurrentParentView;
		private ContainerView NewParentView;
		private int CurrentViewIndex;
		private int CurrentParentViewIndex;
		private int NewParentViewIndex;
		
		public SetParent(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new SetParent(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			CurrentViewIndex = AppMB.getInt();
			NewParentViewIndex = AppMB.getInt();
			// A new parent of 0 means the desktop window.
			if(NewParentViewIndex == 0)
				 NewParentViewIndex = AppDesktopWindowHandle;
			CurrentView = (ContainerView) ViewMapHandle.Get(CurrentViewIndex);
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			assert(CurrentWinObj != null):"The AMWindow of the window is not exist";
			NewParentView = (ContainerView) ViewMapHandle.Get(NewParentViewIndex);
			AMWindow NewParentWinObj = windowsGather.get(ViewMapHandle.new Index(NewParentViewIndex));
			assert(NewParentWinObj != null):"The AMWindow of the window is not exist";
			CurrentParentViewIndex = CurrentWinObj.parent;
			// Bookkeeping runs only when the parent changes. The window becomes the first child of
			// the new parent, matching addView(CurrentView, 0) in DoAction.
			if(CurrentParentViewIndex != NewParentViewIndex)
			{
				assert(CurrentParentViewIndex !=0 );
				CurrentParentView = (ContainerView) ViewMapHandle.Get(CurrentParentViewIndex);
				AMWindow CurrentParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentParentViewIndex));
				assert(CurrentParentWinObj != null):"The AMWindow of the window is not exist";
				CurrentParentWinObj.Children.RemoveChild(CurrentViewIndex);
				NewParentWinObj.Children.AddChild(CurrentViewIndex, 0);
				CurrentWinObj.parent = NewParentViewIndex;
			}
			// The reply is the previous parent handle, also when it is unchanged.
			AppMB.Reset();
			AppMB.putInt(CurrentParentViewIndex);
			return true;
		}
		@Override
		public int DoAction()
		{
			if(CurrentParentViewIndex != NewParentViewIndex)
			{
				// With no current parent view, the view is only added to the new parent.
				if(CurrentParentView != null)
				{
					assert(CurrentView.getParent() == CurrentParentView):"panic!!";
					CurrentParentView.removeView(CurrentView);
				}
				NewParentView.addView(CurrentView,0);
			}
			return 1;
		}
	}
	class BringWindowToTop extends ImplAction
	{
		private View CurrentView ;
		
		private View ParentView;
		public BringWindowToTop(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new BringWindowToTop(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex  = AppMB.getInt();
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj != null)
			{
				CurrentView = CurrentWinObj.view;
				// Windows with parent 0, or whose parent has no record, are not reordered, and
				// Prepare returns false.
				if(CurrentWinObj.parent !=0)
				{
					AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentWinObj.parent));
					if(ParentWinObj != null)
					{
						ParentView = ParentWinObj.view;
						ParentWinObj.Children.RemoveChild(CurrentViewIndex);
						// Position -1 is the counterpart of bringToFront in DoAction, which moves
						// the view to the end of its parent's child list.
						ParentWinObj.Children.AddChild(CurrentViewIndex, -1);
						return true;
					}
				}
			}
			return false;
		}
		@Override
		public int DoAction()
		{
			// beginChangeViewLevel and endChangeViewLevel bracket the reorder of an edit
			// container.
			if(CurrentView instanceof AMEditContainer)
				((AMEditContainer) CurrentView).beginChangeViewLevel();
			CurrentView.bringToFront();
			ParentView.requestLayout();
			ParentView.invalidate();
			if(CurrentView instanceof AMEditContainer)
				((AMEditContainer) CurrentView).endChangeViewLevel();

			return 1;
		}
	}
	class BringWindowToBottom extends ImplAction
	{
		private View CurrentView = null;
		private View AfterView = null;
		public BringWindowToBottom(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public ImplAction clone()
		{
			return new BringWindowToBottom(StrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			int AfterViewIndex = AppMB.getInt();
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj != null)
			{
				CurrentView = CurrentWinObj.view;
				if(CurrentWinObj.parent !=0)
				{
					// An AfterViewIndex of 0 means the very bottom. An unknown one fails before
					// the child list is touched.
					if(AfterViewIndex != 0)
					{
						AMWindow AfterWinObj = windowsGather.get(ViewMapHandle.new Index(AfterViewIndex));
						if(AfterWinObj == null)
							return false;
						AfterView = AfterWinObj.view;
					}
					AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentWinObj.parent));
					if(ParentWinObj != null)
					{
						ParentWinObj.Children.RemoveChild(CurrentViewIndex);
						if(AfterViewIndex == 0)
						{
							ParentWinObj.Children.AddChild(CurrentViewIndex, 0);
						}else{
							// The child is removed first so that this position matches the view
							// index found in DoAction.
							int position = ParentWinObj.Children.GetChildPosition(AfterViewIndex);
							ParentWinObj.Children.AddChild(CurrentViewIndex, position);
						}
						return true;
					}
				}
			}
			return false;
		}
		@Override
		public int DoAction()
		{
			ContainerView ParentView = (ContainerView) CurrentView.getParent();
			if(ParentView != null)
			{
				if(CurrentView instanceof AMEditContainer)
					((AMEditContainer) CurrentView).beginChangeViewLevel();
			
				ParentView.removeView(CurrentView);
				if(AfterView == null){
					ParentView.addView(CurrentView,0);
				}else{
					// The view is removed before indexOfChild, as the record is in Prepare, so
					// both positions count the siblings without the moved window. Example:
					// children A,B,C with C moved after A give C,A,B.
					int position = ParentView.indexOfChild(AfterView);
					ParentView.addView(CurrentView,position);
				}
				if(CurrentView instanceof AMEditContainer)
					((AMEditContainer) CurrentView).endChangeViewLevel();
			}
			return 1;
		}
	}
	class IsWindowVisible extends ImplAction
	{
		
		public IsWindowVisible(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			boolean isVisible = true;
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			// Falls back to the shared view objects. A handle found in neither reports visible
			// (1).
			if(winObj != null || (winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex)) != null)
			{
				assert(winObj != null):"The AMWindow of the window is not exist";
				isVisible = winObj.visible;
			}
			AppMB.Reset();
			AppMB.putInt(isVisible?1:0);
			return 1;
		}
	}
	
	class IsWindow extends ImplAction
	{
		
		public IsWindow(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			// Only windowsGather is checked, so a handle known only as a shared view reports 0.
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			AppMB.Reset();
			if(winObj == null){
				AppMB.putInt(0);
			}else
				AppMB.putInt(1);
			return 1;
		}
	}
	class IsChild extends ImplAction
	{
		
		public IsChild(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			boolean isChild = false;
			// Arguments are the parent handle, then the child handle.
			int ParentViewIndex = AppMB.getInt();
			int CurrentViewIndex = AppMB.getInt();
			AMWindow winObj;
			// Walks the whole parent chain, so any ancestor counts, not only the direct parent.
			// Example: C inside B inside A gives 1 for A and C. The walk ends at the desktop or at
			// a parent of 0.
			do{
				winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
				assert(winObj != null):"The AMWindow of the window is not exist";
				if(winObj.parent == ParentViewIndex){
					isChild = true;
					break;
				}
				CurrentViewIndex = winObj.parent;
			}while(!winObj.IsDesktopView && CurrentViewIndex != 0);
			AppMB.Reset();
			AppMB.putInt(isChild?1:0);
			return 1;
		}
	}

	class GetWindowTextLength extends ImplAction
	{
		private int CurrentViewIndex ;
		public GetWindowTextLength(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			CurrentViewIndex = AppMB.getInt();
			return true;
		}
		@Override
		public int DoAction()
		{
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex)) ;
			assert(winObj != null):"The AMWindow of the window is not exist";
			if(winObj.view instanceof AMEditContainer)
			{
				MobServiceApp.CAmpEditObject obj =MobServiceApp.Instance().getEditObject((AMEditContainer) winObj.view);
				// Bit 1 of iType marks pending text from the edit object, and it is taken once.
				// The bit is cleared, bStatus drops when no bits remain, and strText is emptied.
				if(obj.bStatus && (obj.iType & 1)>0)
				{
					if( winObj.text == null || winObj.text.compareTo( obj.strText )!= 0 )
						winObj.bModify = 1;				// mark the window text as modified
					winObj.text = obj.strText;
					obj.iType &= ~1;
					if(obj.iType == 0)
						obj.bStatus = false;
					obj.strText = "";
				}
			}
			AppMB.Reset();
			// A window without text reports length 0.
			if(winObj.text != null)
				AppMB.putInt(winObj.text.length());
			else
				AppMB.putInt(0);
			return 1;
		}
	}
	class GetWindowText extends ImplAction
	{
		private AMWindow winObj;
		private View curView;
		public GetWindowText(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex)) ;
			assert(winObj != null):"The AMWindow of the window is not exist";
			curView = winObj.view;
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			if(curView instanceof AMEditContainer)
			{
				MobServiceApp.CAmpEditObject obj =MobServiceApp.Instance().getEditObject((AMEditContainer) curView);
				// This is the same one-time hand-off of pending edit text as in
				// GetWindowTextLength.
				if(obj.bStatus && (obj.iType & 1)>0)
				{
					if( winObj.text.compareTo( obj.strText )!= 0 )
						winObj.bModify = 1;				// mark the window text as modified
					winObj.text = obj.strText;
					obj.iType &= ~1;
					if(obj.iType == 0)
						obj.bStatus = false;
					obj.strText = "";
				}
			}
			// The text is written at offset 0 of AppMB.
			AppMB.JavaPutString(0, winObj.text);
		
			return 1;
		}
	}
	class GetDesktopWindow extends ImplAction
	{
		public GetDesktopWindow(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			assert(AppDesktopWindowHandle != 0);
			
			AppMB.Reset();
			AppMB.putInt(AppDesktopWindowHandle);
			
			return 1;
		}
	}
	class GetWindowRect extends ImplAction
	{
		public GetWindowRect(boolean MustStrideThread,boolean MustSyncCall)
		{
			super(MustStrideThread,MustSyncCall);
		}
		@Override
		public boolean Prepare()
		{
			return true;
		}
		@Override
		public int DoAction()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			// Handle 0 and unknown handles both reply with four zeros and return 0.
			if(CurrentViewIndex == 0 ){
				AppMB.Reset();
				AppMB.putInt(0);
				AppMB.putInt(0);
				AppMB.putInt(0);
				AppMB.putInt(0);
					return 0;
			}
			else
			{
				AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex)) ;
				if(winObj == null )
				{
					winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex);
					if(winObj == null){
						AppMB.Reset();
						AppMB.putInt(0);
						AppMB.putInt(0);
						AppMB.putInt(0);
						AppMB.putInt(0);
						return 0;
					}
				}
				if(!winObj.IsDesktopView)
				{
					// Offsets are summed up the parent chain, stopping at the desktop or at a
					// missing parent. Example: a window at 10,20 inside a parent at 5,5 whose
					// parent is the desktop reports 15,25.
					int left = winObj.x;
					int top = winObj.y;
					AMWindow ParentWinObj = winObj;
					do{
						ParentWinObj = windowsGather.get(ViewMapHandle.new Index(ParentWinObj.parent));
						if(ParentWinObj !=null){
							if(!ParentWinObj.IsDesktopView){
								left += ParentWinObj.x;
								top += ParentWinObj.y;
							}else
								break;
						}
					}while(ParentWinObj!=null);
					AppMB.Reset();
					AppMB.putInt(left);
					AppMB.putInt(top);
					AppMB.putInt(winObj.width);
					AppMB.putInt(winObj.height);
				}else {
					if(winObj == MobServiceApp.Instance().GetAWSDesktopWindow())
					{
						// refresh the desktop window size on the main thread and wait for it
						Handler MainThreadHandler = new Handler(Looper.getMainLooper());
						// The caller must not be on the main thread, because it blocks in wait()
						// until the posted runnable runs on the main looper. Holding ViewMapHandle
						// from before post() until wait() releases it keeps the runnable's
						// notify() from firing before this thread is waiting.
						synchronized (ViewMapHandle) {
							MainThreadHandler.post(new Runnable(){
								@Override
								public void run(){
										AMWindow winObj = MobServiceApp.Instance().GetAWSDesktopWindow();
										Rect rect =  new Rect();
										Window win = MainActivity.getWindow();
					            		win.getDecorView().getWindowVisibleDisplayFrame(rect);
										winObj.x = rect.left;
										winObj.y = rect.top;
										winObj.width = rect.width();
										winObj.height = rect.height();
										synchronized (ViewMapHandle) {
											ViewMapHandle.notify();	
										}
								}
							});
							try {
								ViewMapHandle.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
								return 0;
							}
						}
					}
					// The desktop always reports its origin as 0,0. Only its width and height come
					// from the window record.
					AppMB.Reset();
					AppMB.putInt(0);
					AppMB.putInt(0);
					AppMB.putInt(winObj.width);
					AppMB.putInt(winObj.height);
				}
				return 1;
			}
		
		}
	}

}
