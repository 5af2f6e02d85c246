package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.util.Log;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import java.util.HashMap;

/**
 * Hosts the window actions. Each action rewinds the shared AppMB, reads its arguments from it and,
 * where it returns data, rewinds again and writes the result over those arguments.
 */
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener 
{	
	private ContainerView AppDesktopWindow;
	private int AppDesktopWindowHandle;
	/**
	 * Every lookup builds a fresh Index from an int handle, so finding a window depends on Index
	 * comparing equal by handle value.
	 */
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather;
	private MemoryBlock AppMB;
	private ObjectToIndexMap ViewMapHandle;
	
	class ScreenToClient extends ImplAction{

		public ScreenToClient(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#clone()
		 */
		@Override
		public ImplAction clone() {
			// Only the two flags are carried over. The new action starts with none of the per-call
			// fields set.
			return new ScreenToClient(StrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#Prepare()
		 */
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
				return false;
			
			int x = AppMB.getInt();
			int y = AppMB.getInt();
			
			// The offset is the sum of x,y over the window and its ancestors, stopping at the
			// first desktop view or missing parent. The desktop's own offset is left out. Example:
			// a window at (10,20) inside a parent at (5,5) under the desktop gives an offset of
			// (15,25), so screen (100,100) becomes client (85,75).
			int ViewX = 0, ViewY = 0;
			if (!winObj.IsDesktopView)
			{
				ViewX = winObj.x;
				ViewY = winObj.y;
				AMWindow parentWinObj = winObj;
				do
				{
					parentWinObj = windowsGather.get(ViewMapHandle.new Index(parentWinObj.parent));
					if (parentWinObj == null)
						break;
					if (!parentWinObj.IsDesktopView)
					{
						ViewX += parentWinObj.x;
						ViewY += parentWinObj.y;
					}
					else
						break;
				}
				while (parentWinObj != null);
	        }
		   
	        // The rewind is needed because the result overwrites the index and coordinates read
	        // above.
	        AppMB.Reset();
	        AppMB.putInt(x - ViewX);
	        AppMB.putInt(y - ViewY);

			return true;
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#DoAction()
		 */
		@Override
		public int DoAction() {
			return 1;
		}
		
	}
	
	class ClientToScreen extends ImplAction{

		public ClientToScreen(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#clone()
		 */
		@Override
		public ImplAction clone() {
			return new ClientToScreen(StrideThread, MustSyncCall);
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#Prepare()
		 */
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
				return false;
			
			int x = AppMB.getInt();
			int y = AppMB.getInt();
			
			int ViewX = 0, ViewY = 0;
			if (!winObj.IsDesktopView)
			{
				ViewX = winObj.x;
				ViewY = winObj.y;
				AMWindow parentWinObj = winObj;
				do
				{
					parentWinObj = windowsGather.get(ViewMapHandle.new Index(parentWinObj.parent));
					if (parentWinObj == null)
						break;
					if (!parentWinObj.IsDesktopView)
					{
						ViewX += parentWinObj.x;
						ViewY += parentWinObj.y;
					}
					else
						break;
				}
				while (parentWinObj != null);
	        }
		   
	        AppMB.Reset();
	        // This is the inverse of ScreenToClient: with the same (15,25) offset, client (85,75)
	        // becomes screen (100,100).
	        AppMB.putInt(x + ViewX);
	        AppMB.putInt(y + ViewY);

			return true;
		}

		/* (non-Javadoc)
		 * @see com.jaltatra.mobile.amp.inf.ImplAction#DoAction()
		 */
		@Override
		public int DoAction() {
			return 1;
		}
		
	}
	
	class IsWindowEnabled extends ImplAction
	{

		public IsWindowEnabled(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new IsWindowEnabled(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = null;
			boolean IsEnable = true;
			// Walks up through the ancestors and reports 0 as soon as one is disabled. If the
			// window is in neither map, the loop stops and 1 is still reported.
			do
			{
				winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
				if(winObj == null)
				{
					// Falls back to views shared through MobServiceApp when this provider does not
					// hold the window.
					winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex);
					if(winObj == null)
						break;
				}
				assert(winObj != null) : "The AMWindow of the window is not exist";
				if (!winObj.enabled)
				{
					IsEnable = false;
					break;
				}
				CurrentViewIndex = winObj.parent;
			}
			while (!winObj.IsDesktopView && CurrentViewIndex != 0);
			AppMB.Reset();
			AppMB.putInt(IsEnable ? 1 : 0);
			
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}
		
	}
	
	class SetDesktopWindow extends ImplAction
	{

		public SetDesktopWindow(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new SetDesktopWindow(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
				return false;
			
			// The flag is set before handing the index to the outer SetDesktopWindow.
			winObj.IsDesktopView = true;
			
			WindowActionProvider.this.SetDesktopWindow(CurrentViewIndex);
			
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}		
	}
	
	class EnableWindow extends ImplAction{
		
		private View CurrentView;
		private boolean IsEnable;
		
		public EnableWindow(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new EnableWindow(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			IsEnable = AppMB.getInt() == 0 ? false : true;

			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj != null)
			{
				// Prepare updates only the model. The view itself changes in DoAction.
				winObj.enabled = IsEnable;
				CurrentView = winObj.view;
			}
			else
			{
				return false;
			}
			return true;
		}

		@Override
		public int DoAction() {
			if(CurrentView != null)
			{
				CurrentView.setEnabled(IsEnable);
			}
			return 1;
		}
	}
	
	class GetClientRect extends ImplAction{		
		public GetClientRect(boolean MustStrideThread,boolean MustSyncCall){
			super(MustStrideThread,MustSyncCall);
		}
		
		@Override
		public ImplAction clone() {
			return new GetClientRect(StrideThread, MustSyncCall);
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(winObj == null)
			{
				winObj = MobServiceApp.Instance().GetShareViewObject(CurrentViewIndex);
			}
			if(winObj != null)
			{
				AppMB.Reset();
				// The client rect always starts at 0,0, so only the size comes from the window.
				AppMB.putInt(0);
				AppMB.putInt(0);
				
				AppMB.putInt(winObj.width);
				AppMB.putInt(winObj.height);
			}
			else
			{
				Log.i("JaltatraMobile", "GetWinObj Failed! "+String.valueOf(CurrentViewIndex));
				return false;
			}
			return true;
		}

		@Override
		public int DoAction() {
			return 1;
		}
		
		
	}
	
	class WindowFromPoint extends ImplAction{

		public WindowFromPoint(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}

		@Override
		public ImplAction clone() {
			return new WindowFromPoint(StrideThread, MustSyncCall);
		}
		
		private boolean PointInView(int ViewHandle, int x, int y)
		{
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(ViewHandle));
			if(CurrentWinObj == null || !CurrentWinObj.visible || !CurrentWinObj.enabled)
				return false;
			
			// Edges are inclusive, so a width of 100 at x 0 matches x values 0 through 100.
			return (x >= CurrentWinObj.x && x <= CurrentWinObj.x + CurrentWinObj.width && y >= CurrentWinObj.y && y <= CurrentWinObj.y + CurrentWinObj.height);
		}
		
		//依据Parent加上的偏移量,对x,y进行修正,test范围包括子标签页
		private int PointInChildren(int ParentViewHandle, int x, int y)
		{
			AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(ParentViewHandle));
			if(ParentWinObj == null)
				return 0;
			
			// Subtracts the offsets of the parent and every ancestor until parent 0, so x,y end up
			// in the parent's client space, where its children's x,y live.
			int tmpParentHandle = ParentViewHandle;
			AMWindow tmpWinObj;
			do
			{
				tmpWinObj = windowsGather.get(ViewMapHandle.new Index(tmpParentHandle));
				x -= tmpWinObj.x;
				y -= tmpWinObj.y;
				tmpParentHandle = tmpWinObj.parent;
			}while(tmpParentHandle != 0);
			
			// Tests from the top child backwards, so the topmost child under the point wins.
			int TestViewHandle = ParentWinObj.Children.GetTopChild();
			if(TestViewHandle > 0)
			{
				do
				{
					if(PointInView(TestViewHandle, x, y))
						return TestViewHandle;
					
					TestViewHandle = ParentWinObj.Children.PrevChild(TestViewHandle);
				}while(TestViewHandle != 0);
				return 0;
			}
			else
				return 0;
		}
		
		private boolean PointInView(View CurrentView, int x, int y)
		{
			// Uses live view geometry instead of AMWindow values and skips hidden or disabled
			// views.
			if (CurrentView.getVisibility() == View.VISIBLE && CurrentView.isEnabled())
			{
				int[] loc = new int[2];
				CurrentView.getLocationOnScreen(loc);
				return ((x >= loc[0]) && (x <= loc[0] + CurrentView.getWidth()) 
						&& (y >= loc[1]) && (y <= loc[1] + CurrentView.getHeight()));
			}
			else
				return false;
		}
		
		private ContainerView PointInChildren(ContainerView ParentViewHandle, int x, int y)
		{
			int ChildCount = ParentViewHandle.getChildCount();
			ContainerView childAt;
			// Walks from the last child to the first, so later, upper children are hit first.
			for (int i = ChildCount - 1; i >= 0; i--)
			{
				childAt = (ContainerView)ParentViewHandle.getChildAt(i);
				if (PointInView(childAt, x, y))
					return childAt; 
			}
			
			return  null;
		}
		
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int x = AppMB.getInt();
			int y = AppMB.getInt();
			AppMB.Reset();
			
			if (Thread.currentThread().getId() == MobServiceApp.Instance().getMainThreadId())
			{//UI线程同步调用
				if (PointInView(AppDesktopWindow, x, y))
				{
					ContainerView currentWindow = AppDesktopWindow;
					ContainerView currentTestView;
					do
					{
						currentTestView = PointInChildren(currentWindow, x, y);
						if (currentTestView == null)
							break;
						currentWindow = currentTestView;
					}while(!(currentWindow instanceof AMEditContainer));
					
					if (currentWindow != null)
					{
						currentWindow.hashCode();
					}
					return true;
				}
				
				AppMB.putInt(0);
				return true;
			}
			else
			{
				// Off the UI thread the test uses the stored AMWindow geometry.
				if (PointInView(AppDesktopWindowHandle, x, y))//当前坐标落在最顶层窗体
				{
					int returnViewHandle = AppDesktopWindowHandle;
					int currentTestViewHandle;
					do
					{
						currentTestViewHandle = PointInChildren(returnViewHandle, x, y);
						if (currentTestViewHandle == 0)
							break;
						
						returnViewHandle = currentTestViewHandle;
					}while(true);
					
					// A point that hits only the desktop itself is reported as 0.
					if (returnViewHandle == AppDesktopWindowHandle)
						AppMB.putInt(0);
					else
						AppMB.putInt(returnViewHandle);
					return true;
				}
				else
					AppMB.putInt(0);
				
				return true;
			}
		}

		@Override
		public int DoAction() {
			return 1;
		}	
	}
	
	class ChildWindowFromPoint extends ImplAction{

		public ChildWindowFromPoint(boolean MustStrideThread, boolean MustSyncCall) {
			super(MustStrideThread, MustSyncCall);
		}
		
		private boolean PointInView(int ViewHandle, int x, int y)
		{
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(ViewHandle));
			if(CurrentWinObj == null || !CurrentWinObj.visible || !CurrentWinObj.enabled)
				return false;
			
			return (x >= CurrentWinObj.x && x <= CurrentWinObj.x + CurrentWinObj.width && y >= CurrentWinObj.y && y <= CurrentWinObj.y + CurrentWinObj.height);
		}
		
		//依据Parent加上的偏移量,对x,y进行修正,test范围包括子标签页
		private int PointInChildren(int ParentViewHandle, int x, int y)
		{
			AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(ParentViewHandle));
			if(ParentWinObj == null)
				return 0;

			int tmpParentHandle = ParentViewHandle;
			AMWindow tmpWinObj;
			do
			{
				tmpWinObj = windowsGather.get(ViewMapHandle.new Index(tmpParentHandle));
				x -= tmpWinObj.x;
				y -= tmpWinObj.y;
				tmpParentHandle = tmpWinObj.parent;
			}while(tmpParentHandle != 0);			
			
			int TestViewHandle = ParentWinObj.Children.GetTopChild();
			if(TestViewHandle > 0)
			{
				do
				{
					if(PointInView(TestViewHandle, x, y))
						return TestViewHandle;
					
					TestViewHandle = ParentWinObj.Children.PrevChild(TestViewHandle);
				}while(TestViewHandle != 0);
				return 0;
			}
			else
				return 0;
		}
				
		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt();
			
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj == null)
				return false;
			
			// Arguments are client coordinates of this window. Adding its own x,y puts them in the
			// space PointInView compares against.
			int x = AppMB.getInt()+ CurrentWinObj.x;
			int y = AppMB.getInt()+ CurrentWinObj.y;
			
			AppMB.Reset();
			
			if (PointInView(CurrentViewIndex, x, y))//当前坐标落在最顶层窗体
			{
				int returnViewHandle = CurrentViewIndex;
				int currentTestViewHandle;
				do
				{
					currentTestViewHandle = PointInChildren(returnViewHandle, x, y);
					if (currentTestViewHandle == 0)
						break;
					
					returnViewHandle = currentTestViewHandle;
				}while(true);
				
				// Unlike WindowFromPoint, this returns the window itself when no child is hit, and
				// 0 only when the point misses the window.
				AppMB.putInt(returnViewHandle);
			}
			else
				AppMB.putInt(0);			
			return true;
		}
		

		@Override
		public int DoAction() {
			return 1;
		}	
	}
		
	class ShowWindow extends ImplAction{
		
		private ContainerView CurrentView;
		private ContainerView ParentView;
		private int CmdShow;
		
		public ShowWindow(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
			
		}

		@Override
		public ImplAction clone() {
			return new ShowWindow(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); 
			CmdShow = AppMB.getInt();

			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			if(CurrentWinObj != null)
			{
				AMWindow ParentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentWinObj.parent));
				// Only a parent that is an AMEditContainer is remembered, so that its spin view
				// can be refreshed after the visibility change.
				if (ParentWinObj != null && ParentWinObj.view instanceof AMEditContainer)
					ParentView = ParentWinObj.view;
				
//SW_SHOW = 5; SW_SHOWNORMAL = 1; SW_SHOWNOACTIVATE = 4; SW_SHOWMINNOACTIVE = 7;
				switch(CmdShow)
				{
				// Only 1, 3 and 5 show the window. Every other value, including 4 and 7, hides it.
				case 1:
				case 3:
				case 5:
					CurrentWinObj.visible = true;
					break;
					default:
						CurrentWinObj.visible = false;
				}
				CurrentView = CurrentWinObj.view;
			}
			else
				return false;
			return true;
		}

		@Override
		public int DoAction() {
			switch(CmdShow)
			{
			case 1:
			case 3:
			case 5:
				CurrentView.setVisibility(View.VISIBLE);
				break;
			default:
				// INVISIBLE keeps the view's layout space, unlike GONE.
				CurrentView.setVisibility(View.INVISIBLE);
			}
			if (ParentView != null)
				((AMEditContainer)ParentView).UpdateSpinView();
			return 1;
		}
	}
	
	class SetWindowText extends ImplAction{
		
		private ContainerView curView;
		private String strText;
		
		public SetWindowText(boolean MustStrideThread, boolean MustSyncCall) 
		{
			super(MustStrideThread, MustSyncCall);
			
		}

		@Override
		public ImplAction clone() {
			return new SetWindowText(StrideThread, MustSyncCall);
		}

		@Override
		public boolean Prepare() {			
			AppMB.Reset();
			
			int CurrentViewIndex = AppMB.getInt();
			String Text = AppMB.getString();
			// The text goes into the model here, and DoAction pushes the same string to the view.
			strText = Text;
			AMWindow CurrentWinObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
			CurrentWinObj.text = Text;
			curView = CurrentWinObj.view;
			
			return true;
		}

		@Override
		public int DoAction() {
			if(curView != null)
			{
				curView.SetWindowText(strText);
			}
			return 1;
		}
	}
}
