package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.ImplAction;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MemoryBlock;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.runtime.ObjectToIndexMap;
import java.util.HashMap;

// Action provider that queries, creates, updates and destroys application windows
// on behalf of the runtime.
@SuppressLint("UseSparseArrays")
public class WindowActionProvider implements ActionProvider, JaltatraActivity.ActivityResultListener{
	/**
	 * A value of 0 means no desktop window is set, and CreateWindow then skips tagging with it.
	 */
	private int                   AppDesktopWindowHandle;		//!< The handle of the application desktop window
	private Activity 			  MainActivity;					//!< The main activity
	private WindowActionProvider  hWndActProvider = null;		//!< The reference of current window action provider
	private MemoryBlock           AppMB;						//!< The UI memory block of this action provider	
	private ObjectToIndexMap	  ViewMapHandle; 				//!< The object to index map
	private HashMap<ObjectToIndexMap.Index, AMWindow> windowsGather; 			//!< The windows gather
	private TouchMessager         touchMsger;					//!< The touch message handler set on created windows
	
	/**
	 * @brief Get one window related to the input window
	 */
	class GetWindow extends ImplAction
	{
		public GetWindow(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			int Ret = 1;
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	 		
    		
			if (CurrentViewIndex == 0) //No window specified
	        {			    
				//Returned window handle = 0
				AppMB.Reset();
				AppMB.putInt(0);	
				// Handle 0 returns 0 with result 0. The desktop view also returns handle 0, but
				// with result 1.
				Ret = 0;
	        }
			else
			{		      
	          AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
	          assert (winObj != null) : "The AMWindow of the window is not exist";
			  
			  // The desktop window has no siblings to walk, so its next and previous handles are
			  // 0.
			  if (winObj.IsDesktopView)
			  {
			  	 //Returned window handle = 0
			  	AppMB.Reset();
				AppMB.putInt(0);	
				return Ret;
			  }

	          AMWindow winParentObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
			  assert(winParentObj != null) : "The window's parent is not exist";
			  // The command must be read before the Reset below, because the reply is written into
			  // the same memory block.
			  int Cmd = AppMB.getInt();  
				
	          AppMB.Reset();
	          // Command 2 returns the next sibling and 3 the previous one. Any other command
	          // returns handle 0.
	          switch (Cmd)
	          {
	              case 2:
	              {
	            	  //Next window handle
	            	  AppMB.putInt(winParentObj.Children.NextChild(CurrentViewIndex)); 
	                  break;
	              }

	              case 3:
	              {
	            	  //Previous window handle
	            	  AppMB.putInt(winParentObj.Children.PrevChild(CurrentViewIndex));
	                  break;
	              }

	              default:
	              {
	                  //Unknown command, window handle = 0
	            	  AppMB.putInt(0);
	                  break;
	              }
	          }//end switch case
			}//end else
			
			return Ret;
		}
	}//end of class GetWindow
	
	
	
	/**
	 * @brief Get top window
	 */
	class GetTopWindow extends ImplAction
	{
		public GetTopWindow(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			int Ret = 1;
			
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	 		
    		
			if (CurrentViewIndex == 0) //No window specified
	        {			    
				//Returned window handle = 0
				AppMB.Reset();
				AppMB.putInt(0);
				// Handle 0 yields top-window handle 0 and result 0.
				return 0;
	        }
			
	        AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
	        assert (winObj != null) : "The AMWindow of the window is not exist";
				
			AppMB.Reset();

	        //Top window handle
	        AppMB.putInt(winObj.Children.GetTopChild()); 

			return Ret;
		}
	}// end of class GetTopWindow

	/**
	 * @brief Get the parent window handle of specified window
	 */
	class GetParent extends ImplAction
	{
		public GetParent(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			int Ret = 1;
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	 		
			
			AppMB.Reset();
            
			// Handle 0 yields parent 0. The result is 1 in both branches.
			if (CurrentViewIndex != 0)
	        {

					AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
					assert (winObj != null) : "The AMWindow of the window is not exist";
			  
					AppMB.putInt(winObj.parent);
	        }
			else
			{
				AppMB.putInt(0);
			}			

			return Ret;
		}
	}// end of class GetParent

	/**
	 * @brief Destroy the window
	 */
	class DestroyWindow extends ImplAction
	{
		private ContainerView CurrentView = null;	//!< The current view which shall be removed
		public DestroyWindow(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		
		/**
		 * The clone copies only the two flags. Per-call state such as CurrentView starts empty, so
		 * clones never share a view.
		 */
		public ImplAction clone()
		{
			return new DestroyWindow(StrideThread, MustSyncCall);

		}
		
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle   	
    		// The window leaves the parent's child list, windowsGather and ViewMapHandle during
    		// Prepare, before DoAction detaches the view. The handle is invalid from this point
    		// on. An unmapped handle makes Prepare return false.
    		CurrentView = (ContainerView)ViewMapHandle.Get(CurrentViewIndex);
    		if (CurrentView == null)
    		{
    			return false;
    		}
    		
            AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(CurrentViewIndex));
            assert (winObj != null) : "The AMWindow of the window is not exist";
            
            AMWindow winParentObj = windowsGather.get(ViewMapHandle.new Index(winObj.parent));
            // The parent may be a shared view object rather than one of this provider's windows.
            if (winParentObj == null)
            	winParentObj = MobServiceApp.Instance().GetShareViewObject(winObj.parent);
            
            assert (winParentObj != null) : "The window's parent is not exist";
            winParentObj.Children.RemoveChild(CurrentViewIndex);
            
            //Remove the window
            windowsGather.remove(ViewMapHandle.new Index(CurrentViewIndex));
            ViewMapHandle.Remove(CurrentViewIndex);

			return true;
		}


		public int DoAction()
		{
			int Ret = 1;
			// Release and removeView run only when the view still has a parent. A detached view is
			// dropped without Release.
			ContainerView ParentView = (ContainerView)CurrentView.getParent();
			if (ParentView != null)
			{
				CurrentView.Release();
				ParentView.removeView(CurrentView);
			}
			CurrentView = null;
			return Ret;
		}
	}
	
	/**
	 * @brief Set the background color and border of a window
	 */
	class SetWndBackgroundColor extends ImplAction
	{
		private ContainerView CurrentView = null;	//!< The current view which should be set background color
		private int backgroundColor;
		private int drawBorder;
		
		public SetWndBackgroundColor(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		
		public boolean Prepare()
		{
			AppMB.Reset();
			int CurrentViewIndex = AppMB.getInt(); //View Handle 
			
    		CurrentView = (ContainerView)ViewMapHandle.Get(CurrentViewIndex);
    		if (CurrentView == null)
    		{
    			return false;
    		}
    		
    		// Colour and border flag follow the handle in the block. A non-zero flag turns the
    		// border on.
    		backgroundColor = AppMB.getInt();
    		drawBorder = AppMB.getInt();
    		
			return true;
		}
		public int DoAction()
		{
			CurrentView.SetContainerViewBackgroundColor(backgroundColor);
			CurrentView.SetFillColorOnly(true);
			CurrentView.SetDrawBorder(drawBorder != 0);
			CurrentView.postInvalidate();
			
			return 1;
		}
		public ImplAction clone()
		{
			return new SetWndBackgroundColor(StrideThread, MustSyncCall);
		}
	}
	
	
	
	class CreateWindow extends ImplAction
	{
		private long nStyle;
		private long nExStyle;
		private long visible; 
		private float alpha;
		private int x;
		private int y;
		private int width;
		private int height;
		private int backgroundColor;
		private AMWindow.EonCtrlType eWinType;
		private int nCurThreadId;
		
		private ContainerView CurrentView = null;
		private ContainerView ParentView = null;
		private AMWindow winObj = null;
		private AMWindow winParentObj = null;
		
		public CreateWindow(boolean mustStrideThread, boolean mustSyncCall) 
		{
			super(mustStrideThread, mustSyncCall);
		}
		public boolean Prepare()
		{
			AppMB.Reset();
			int ParentViewIndex = AppMB.getInt(); //Parent View Handle   	 		
			
			//A parent handle of 0 means the application desktop window
			if (ParentViewIndex == 0)
			{
				// Handle 0 is replaced before it is stored in winObj.parent. GetParent therefore
				// reports the desktop handle, not 0, for top-level windows.
				ParentViewIndex =AppDesktopWindowHandle;
			}
			
			ParentView = (ContainerView)ViewMapHandle.Get(ParentViewIndex);
			if (ParentView == null )
			{
				// A parent missing from ViewMapHandle is looked up as a shared view object from
				// MobServiceApp. Its view becomes the parent view.
				winParentObj = MobServiceApp.Instance().GetShareViewObject(ParentViewIndex);
				ParentView = winParentObj.view;
			}
			else {
				winParentObj = windowsGather.get(ViewMapHandle.new Index(ParentViewIndex));
				assert (winParentObj != null) : "The window's parent is not exist";
	    			
	    			// Assertions are normally disabled on Android. In that case a missing parent
	    			// entry falls through to this check and Prepare fails.
	    			if (winParentObj == null )
	    			{
	    				return false;
	    			}
			}
    		
			//An unavailable X position (Integer.MIN_VALUE) resets X,Y to 0
    		x = AppMB.getInt();
    		y = AppMB.getInt();
    		// Only x is tested. When x is Integer.MIN_VALUE, both x and y become 0, whatever y
    		// held.
    		if (x == Integer.MIN_VALUE) 
    		{
    			x = 0; 
    			y = 0;
    		}

			width = AppMB.getInt();
            height = AppMB.getInt();
            
            //An unavailable width takes the size of the desktop window
            if (width == Integer.MIN_VALUE) 
            {
            	AMWindow DesktopWinObj = windowsGather.get(ViewMapHandle.new Index(AppDesktopWindowHandle));
            	
            	width = DesktopWinObj.width; 
            	height = DesktopWinObj.height;
    		}
    		
    		backgroundColor = AppMB.getInt();
    		alpha = AppMB.getFloat();
            visible = AppMB.getInt();

			int Index = AppMB.getInt();	
			
			switch (Index)
        	{
        	case 1:
        		eWinType = AMWindow.EonCtrlType.SINGLELINEEDIT;
        		break;
        	case 2:
        		eWinType = AMWindow.EonCtrlType.EDITMASK;
        		break;
        	case 3:
        		eWinType = AMWindow.EonCtrlType.MULTILINEEDIT;
        		break;
        	case 4:
        	    eWinType = AMWindow.EonCtrlType.WEBVIEW;
        	    break;
            // Any unlisted type index becomes a plain WINDOW, so the default branch of the later
            // switch is not reached from here.
            default:
        		eWinType = AMWindow.EonCtrlType.WINDOW;
        		break;
        	}
			
            // getInt values are sign-extended into these longs. Every bit test below checks only
            // the low 32 bits, so sign extension does not change the results.
            nStyle = AppMB.getInt();
            nExStyle = AppMB.getInt();
            
            winObj = new AMWindow();
            winObj.view = CurrentView;
            winObj.parent = ParentViewIndex;
            winObj.width = width;
            winObj.height = height;
            winObj.backgroundColor = backgroundColor;
            winObj.alpha = alpha;
            winObj.visible = visible != 0;
            winObj.enabled = true;
            winObj.IsDesktopView = false;
            winObj.x = x;
            winObj.y = y;
			winObj.eCtrlType = eWinType;
            winObj.nStyle = nStyle;
            winObj.nExStyle = nExStyle;
            winObj.text = "";
            winObj.bModify = 0;
            // The thread id is read here rather than in DoAction, so the MainView tag set later
            // records the thread that ran Prepare.
            nCurThreadId = NDKAppFunction.JavaGetCurrentThreadId();
    		
			switch(eWinType)
    		{
    		case SINGLELINEEDIT:
    		case MULTILINEEDIT:
    		case EDITMASK:
    			CurrentView = new AMEditContainer(MainActivity);
    			break;
    		case WEBVIEW:
    			CurrentView = new AMWebView(MainActivity);
    			break;
    		case WINDOW:
    			CurrentView = new ContainerView(MainActivity);
    			break;
    		default:
    			return false;
    		}
			
			if (CurrentView != null && winObj != null)
			{
				//Tag the view with the desktop window it belongs to
				if ((nExStyle & 0x20000000L) != 0)
				{
					CurrentView.setTag(R.id.DesktopWindowView, MobServiceApp.Instance().GetAWSDesktopWindow());
				}
				else
				{
					if (AppDesktopWindowHandle != 0)
					{
					   // This local shadows the winObj field, and is only used for the tag. Line
					   // 445 still tags the view with the field, which is the new window.
					   AMWindow winObj = windowsGather.get(ViewMapHandle.new Index(AppDesktopWindowHandle));
				       if (winObj != null)
					      CurrentView.setTag(R.id.DesktopWindowView, winObj);
					}
				}
				CurrentView.setTag(R.id.AMWindowTag, winObj);
				
				//Register the new window and return its handle
				AppMB.Reset();
				winObj.view = CurrentView;
				// The handle exists only once the view is put into ViewMapHandle. The caller gets
				// it from Prepare even though the view is attached to its parent later, in
				// DoAction.
				int CurrentViewHandle = ViewMapHandle.Put(CurrentView);
				if ((nStyle & 0x40000000L) == 0)
					winParentObj.Children.AddChild(CurrentViewHandle);
				else
					winParentObj.Children.AddChild(CurrentViewHandle, -1);
				if (ParentView instanceof AMEditContainer)
					winObj.bIsSpinView = true;
				windowsGather.put(ViewMapHandle.new Index(CurrentViewHandle), winObj);
				AppMB.putInt(CurrentViewHandle);
			}
	
			return true;
		}
		public ImplAction clone()
		{
			return new CreateWindow(StrideThread, MustSyncCall);
		}
		public int DoAction()
		{
			int Ret = 1;
			
    		switch(eWinType)
    		{
    		case SINGLELINEEDIT:
    		case MULTILINEEDIT:
    		case EDITMASK:
    			((AMEditContainer) CurrentView).Init(MainActivity,hWndActProvider,eWinType);
    			((AMEditContainer)CurrentView).setTag(R.id.MainView, nCurThreadId); 
    			break;
    		case WEBVIEW:
    			((AMWebView)CurrentView).Init(MainActivity);
    			CurrentView.setTag(R.id.MainView, nCurThreadId);
    			break;
    		case WINDOW:
    			CurrentView.setTag(R.id.MainView, nCurThreadId);
    			break;
    		default:
    			return -1;
    		}
    		
    		if (CurrentView instanceof AMEditContainer)
    		{
    			((AMEditContainer) CurrentView).setCtrlType(eWinType);
				((AMEditContainer) CurrentView).setEnabled(true);
				((AMEditContainer) CurrentView).setBackgroundColor(backgroundColor);
				((AMEditContainer) CurrentView).setAlpha(alpha);
    			if (visible != 0)
               	{
    				((AMEditContainer) CurrentView).setVisibility(View.VISIBLE);
               	}
    			else
    			{
    				((AMEditContainer) CurrentView).setVisibility(View.GONE);
    			}
    			((AMEditContainer) CurrentView).setBgColor(backgroundColor);
    			if(eWinType == AMWindow.EonCtrlType.MULTILINEEDIT)
    			{
    				// A multi-line edit scrolls if any one of these four style bits is set.
    				if((nStyle & 0x80L) > 0 || (nStyle & 0x40L) > 0 || (nStyle & 0x100000L) > 0 || (nStyle & 0x200000L) > 0)
    					((AMEditContainer) CurrentView).setScrollEnable(true);
    				else
    					((AMEditContainer) CurrentView).setScrollEnable(false);//Hidden scrollbar by default
    			}
    			if((nStyle & 0x20L) > 0)
    			{
    				((AMEditContainer) CurrentView).setShowTpe(AMEdit.EonShowType.PASSWORD);
    			}
    			// The ex-style 0x200 border (radius 6) takes precedence over the style 0x800000
    			// border (radius 0). Style bit 0x4000 below then resets the radius to 6 and the
    			// colour to blue.
    			if((nExStyle & 0x200L) > 0)
    			{
    				((AMEditContainer) CurrentView).setBorderWeight(1);
    				((AMEditContainer) CurrentView).setCornerRadius(6);
    				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
    				((AMEditContainer) CurrentView).showBorder(true);
    			}
    			else if((nStyle & 0x800000L) > 0)
    			{
    				((AMEditContainer) CurrentView).setBorderWeight(1);
    				((AMEditContainer) CurrentView).setCornerRadius(0);
    				((AMEditContainer) CurrentView).setBorderColor(Color.BLACK);
    				((AMEditContainer) CurrentView).showBorder(true);
    			}
    			// If bits 0x10 and 8 are both set, lowercase wins.
    			if((nStyle & 0x10L) > 0)
    			{
    			
    			   ((AMEditContainer) CurrentView).setCharType(AMEdit.EonEditInputType.LOWERCASE);
    			}
    			else if((nStyle & 8L) > 0)
    			{
    			
    			   ((AMEditContainer) CurrentView).setCharType(AMEdit.EonEditInputType.UPPERCASE);
    			}
    			// Right alignment applies for style bit 2, or when ex-style bits 0x1000 and 0x2000
    			// are both set. Centre applies only when neither condition holds.
    			if((nStyle & 2L) > 0 || ((nExStyle & 0x1000L) > 0 && (nExStyle & 0x2000L) > 0))
    			{
    				((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTRIGHT);
    			}
    			else if((nStyle & 1L) > 0)
    			{
					((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTCENTER);
    			}
                else if((nStyle & 0L) > 0)
  					((AMEditContainer) CurrentView).setTextAlign(AMEdit.EonTextAlign.TEXTLEFT);
                
                
                if(( nStyle & 0x800L) > 0) {
                	((AMEditContainer) CurrentView).setReadonly(true);
                }
                
                if((nStyle & 0x00004000L) > 0){
					((AMEditContainer) CurrentView).setCornerRadius(6);
    				((AMEditContainer) CurrentView).setBorderColor(Color.BLUE);
    				((AMEditContainer) CurrentView).setBorderWeight(1);
					((AMEditContainer) CurrentView).showBorder(true);
                }
    			
    		} 
    		else
    		{
    			CurrentView.setAlpha(alpha); 
				CurrentView.setEnabled(true);
    			if (visible != 0)
    			{
         		   	CurrentView.setVisibility(View.VISIBLE);
    		    }
    			else
    		    {
    		          CurrentView.setVisibility(View.GONE);
    			}     			
    		}
    		
            ContainerView oldParentView = (ContainerView)CurrentView.getParent();
            assert(oldParentView == null):"The new window can't hold a parent window";
            
            if(ParentView instanceof AMEditContainer)
            {
            	// When bit 0x80000000 of nStyle is set, the view is appended after its siblings.
            	// Otherwise it is inserted at index 0, ahead of every existing child of the
            	// parent.
            	if ((nStyle & 0x80000000L) != 0)
                	((AMEditContainer)ParentView).addView(CurrentView);
            	else 
                	((AMEditContainer)ParentView).addView(CurrentView,0);
            }
            else
            {
            	if ((nStyle & 0x80000000L) != 0)
               	ParentView.addView(CurrentView);					//CurrentView becomes the child window of ParentView
            	else 
            		ParentView.addView(CurrentView,0);
            }
            
    		//Updata layout parameter
    		ContainerView.LayoutParams lp=new ContainerView.LayoutParams(width, height, x, y);
    		
    		//Set touch message response procedure
    		CurrentView.setTouchMsger(touchMsger);
    		// Layout parameters are applied after addView, so they are set on a view that already
    		// has its parent.
    		CurrentView.setLayoutParams(lp);
			
			return Ret;
		}

		public void Return()
		{
		}
	}
	class SyncMessage extends ImplAction
	{
		public SyncMessage(boolean MustStrideThread, boolean MustSyncCall)
		{
			super(MustStrideThread, MustSyncCall);
		}
		
		public ImplAction clone()
		{
			return new SyncMessage(StrideThread, MustSyncCall);

		}

		public boolean Prepare()
		{
			return true;
		}
		public int DoAction()
		{
			// SyncMessage performs no work: Prepare and DoAction always succeed.
			return 1;
		}
		public void Return()
		{
		}
	}
}
