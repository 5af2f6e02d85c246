/*
 * Per-app Java runtime that native code calls into. Init creates a view-to-handle map, a shared
 * MemoryBlock and a WindowActionProvider in slot 0, and the provider shares the window set keyed
 * by handle. ActionDispatch routes a major id to a provider slot. CreateDesktopWindow is called on
 * a worker thread after Init. It builds the desktop view on the main thread in two posted steps,
 * then registers the view's AMWindow under the view's hashCode. Shared windows move between apps
 * through MobServiceApp's registry.
 */
package com.jaltatra.mobile.amp.runtime;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.R;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.gdi.GDI;
import com.jaltatra.mobile.amp.inf.ActionProvider;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.inf.RuntimeService;
import com.jaltatra.mobile.amp.wnd.AMWindow;
import com.jaltatra.mobile.amp.wnd.WindowActionProvider;

import java.util.HashMap;

/**
 * AppRuntimeService: 提供给APP使用的MainActivity AMWindow, 数据块同步等服务
 */
public class AppRuntimeService implements RuntimeService
{
	private Activity MainActivity;
	/* 持有映射：SO与Java之间唯一数据交换通道 */
	private MemoryBlock AppMB;	
	
	//当前应用程序的所有AMWindow集合，主要管理由本AMP创建和销毁的窗口
	//所有在本Service的action消息作用范围内的SO控件,必须在本集合中注册
	private HashMap<ObjectToIndexMap.Index,AMWindow> windowsGather = new HashMap<ObjectToIndexMap.Index,AMWindow>();
	/**
	 * Maps views to integer handles, and its monitor is also the lock CreateDesktopWindow waits
	 * on. It is created by Init, so GetWindow and the share methods need Init first.
	 */
	private ObjectToIndexMap ViewMapHandle;
	/**
	 * Kept so that a GDI object set before Init still reaches the window provider: Init passes it
	 * on, and setGdiObject forwards later values.
	 */
	private GDI mGdi = null;

	//子系统分类动作提供者指针
	private ActionProvider[] mActsProvider = new ActionProvider[3];
	
	public AppRuntimeService( )
	{		
	}
	
	/**
	 * Returns null when no window is registered under the handle.
	 */
	public AMWindow GetWindow( int WinHandle )
	{
		return windowsGather.get( ViewMapHandle.new Index( WinHandle ) );
	}
	
    /**
     * Set the drag image.
     * @param bitmap
     */
    public void SetDragBitmap( Bitmap bitmap )
    {
        ((WindowActionProvider)(mActsProvider[0])).SetDragBitmap(bitmap);
    }
    
	/**
	 * Can be called before or after Init; the provider receives the object directly only once slot
	 * 0 exists.
	 */
	public void setGdiObject( GDI obj )
	{
		mGdi = obj;
		if( mActsProvider[0] != null )
		    ((WindowActionProvider)mActsProvider[0]).setGdiObject( obj );
	}
	

	@Override
	public boolean Init( Activity mainActivity ) 
	{
		MainActivity = mainActivity;
		
		ViewMapHandle = new ObjectToIndexMap( 256 ); 
		AppMB = new MemoryBlock(); 
		
		/*** 动作提供者表构建 *** BEGIN ***/
		
		//窗口操作
		WindowActionProvider winActProvider = new WindowActionProvider( 
									   MainActivity, 
									   AppMB, 
									   windowsGather, 
									   ViewMapHandle
									   );
		// Slot 0 is the only provider built, and SetDragBitmap, setGdiObject and
		// CreateDesktopWindow all cast it to WindowActionProvider.
		mActsProvider[0] = winActProvider;
		winActProvider.setGdiObject(mGdi);
		
		mActsProvider[1] = null;
		
		mActsProvider[2] = null;
		
		/*** 动作提供者表构建 *** END ***/			
		
		
		return true;
	}


	@Override
	public void Release() 
	{
		// Each non-null provider is released and its slot cleared, so a repeated call skips it;
		// the window set shared with the providers is dropped afterwards.
		for( int i=0; i<mActsProvider.length; i++ )
		{
			if( mActsProvider[i] != null ) 
			{
				//释放该提供者管理的数据
				mActsProvider[i].Release();
				mActsProvider[i] = null;
			}
		}		
		windowsGather = null;
	}
	
	@Override
	public int ActionDispatch(int MajActId, int MinActId) 
	{
		// The major id picks a provider slot, and ids outside 0 to 2 return 0 without dispatching.
		// Example: CreateApp dispatches (0, Act_Get_Desktop_Window) to the window provider, then
		// reads the answer from AppMB.
		if( MajActId >= 0 && MajActId < 3 )
			return mActsProvider[MajActId].ActionDispatch(MinActId);
		return 0;
	}


	@Override
	public Object GetMemoryBlockObject() 
	{
		return AppMB;
	}


	@Override
	public boolean RegisterShareWindow(int WinHandle)
	{
		// Only windows already in this app's set can be shared; the handle and its AMWindow go to
		// the global registry, whose result is returned.
		AMWindow winObj = windowsGather.get( ViewMapHandle.new Index( WinHandle ) );
		if( winObj == null )
			return false;
		else 
			return MobServiceApp.Instance().RegisterSharedView( WinHandle, winObj );
	}
	
	@Override
	public void UnregisterShareWindow(int WinHandle)
	{
		// Removes only the global entry; this app's own set is untouched.
		MobServiceApp.Instance().UnregisterSharedView( WinHandle );		
	}
	

	@Override
	public boolean AttachShareWindow(int WinHandle) 
	{
		//在AMWindow的管理集合中不包含要Attach的窗口，需要将窗口加入进去
		//to attach the share window into current app
		if( !windowsGather.containsKey( ViewMapHandle.new Index( WinHandle ) ) )
		{
			AMWindow winObj = MobServiceApp.Instance().GetShareViewObject( WinHandle );
			
			if( winObj != null )
			{
				// The window is re-keyed by the handle that Put returns for its view; the assert
				// expects that handle to equal the shared one, so later lookups by WinHandle find
				// the window.
				int WinKey = ViewMapHandle.Put( winObj.view );
				assert WinKey == WinHandle;
				windowsGather.put( ViewMapHandle.new Index( WinKey ), winObj );
				return true;
			}
		}
		
		return false;
	}

	@Override
	public void DetachShareWindow(int WinHandle) 
	{
		// Reverses AttachShareWindow locally; the global registry entry stays.
		windowsGather.remove(ViewMapHandle.new Index(WinHandle));
		ViewMapHandle.Remove(WinHandle);
	}

	public void onAppLoaded()
	{
		// Posts the activity callback to the main thread, so callers on the app's worker thread
		// need not be on the looper.
		Handler MainThreadHandler = new Handler( Looper.getMainLooper() );
		MainThreadHandler.post( 
			new Runnable() 
			{
				@Override
				public void run()
				{
					JaltatraActivity activity = (JaltatraActivity)MainActivity;
					activity.onAppLoaded();
				}
			}
		);
	}
	
	//创建App的桌面窗口
	
	public int CreateDesktopWindow()
	{
		// Must run off the main thread, because each step posts to the main looper and then waits
		// on ViewMapHandle. Returns the desktop handle, or 0 if either wait is interrupted.
		Handler MainThreadHandler = new Handler( Looper.getMainLooper() );
		
		/*** 将Container加入主视图 *** BEGIN ***/
		
		synchronized( ViewMapHandle )
		{
			// The caller holds ViewMapHandle while posting. The runnable's inner synchronized
			// block cannot notify until wait releases the monitor, so the wake-up is never lost.
			MainThreadHandler.post( new Runnable() 
						{
							@Override
							public void run() 
							{
								JaltatraActivity activity = (JaltatraActivity)MainActivity;
								ContainerView MainView = (ContainerView)activity.findViewById( WindowsMacroDef.MAINWINDOW_ID );
								
								//将App桌面窗口加入Container
								ContainerView OrgDesktop = new ContainerView( MainActivity );
								OrgDesktop.setBackgroundColor( Color.WHITE );
								OrgDesktop.setAlpha( 1.0f );
								OrgDesktop.setVisibility( View.VISIBLE );
								// The view is added before its layout params are read, because
								// addView supplies them.
								MainView.addView( OrgDesktop );
								
								activity.updateSplash();
								
								ContainerView.LayoutParams lp = (ContainerView.LayoutParams)OrgDesktop.getLayoutParams();
								lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
								lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
								OrgDesktop.setLayoutParams( lp );
								
								//存入映射表
								ViewMapHandle.Put( OrgDesktop );
								
								// Later steps read this view back with GetFirstObject instead of
								// keeping a reference across threads.
								synchronized( ViewMapHandle )
								{
									ViewMapHandle.notify();
								}
							}
			} );
		
			try 
			{
				ViewMapHandle.wait();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				return 0;
			}
		}
		
		/*** 将Container加入主视图 *** END ***/
		
		
		/***构造DesktopWindow的AMWindow对象并注册 *** BEGIN ***/
		
		synchronized( ViewMapHandle )
		{
			// In the second main-thread step, the AMWindow is built and placed in the view's tag
			// for the waiting thread to collect.
			MainThreadHandler.post( new Runnable() 
			{
				@Override
				public void run() 
				{
					ContainerView OrgDesktop = (ContainerView)ViewMapHandle.GetFirstObject();
					
					AMWindow winObj = new AMWindow( OrgDesktop, 0xFF888888, true );
					winObj.parent = 0;
					Rect rect = new Rect();
					Window win = MainActivity.getWindow();
					// The visible display frame excludes the system decorations, and its origin
					// and size become the desktop window's geometry.
					win.getDecorView().getWindowVisibleDisplayFrame(rect);
					winObj.x = rect.left;
					winObj.y = rect.top;
					winObj.width = rect.width();
					winObj.height = rect.height();
					
					winObj.IsDesktopView =  true;
					OrgDesktop.setTag( R.id.GlobalWindowTag, winObj );
					
					synchronized( ViewMapHandle )
					{
						ViewMapHandle.notify();
					}
				}
			} );
			
			try 
			{
				ViewMapHandle.wait();
			}
			catch (InterruptedException e) 
			{
				e.printStackTrace();
				return 0;
			}
		}
		
		//将AMWindow加入集合AMWindow管理集合
		ContainerView OrgDesktopWindowView = (ContainerView) ViewMapHandle.GetFirstObject();
		AMWindow winObj = (AMWindow)OrgDesktopWindowView.getTag( R.id.GlobalWindowTag );
		// The tag only passes the window between threads; clearing it leaves windowsGather as the
		// window's owner.
		OrgDesktopWindowView.setTag( R.id.GlobalWindowTag, null );
		
		// The thread id is taken on the calling thread, which for LaunchAppRunnable is the thread
		// that goes on to run AppMain. The same id is also stored in the view's MainView tag.
		winObj.ThreadID = NDKAppFunction.JavaGetCurrentThreadId();
		OrgDesktopWindowView.setTag( R.id.MainView, winObj.ThreadID );
		OrgDesktopWindowView.SetDesktopFlag();

		//初始化管理集合的第一个AMWindow对象
		windowsGather.put( ViewMapHandle.new Index( OrgDesktopWindowView.hashCode() ), winObj );
		
		// The view hash code serves as the desktop handle: it is the window-set key, the
		// provider's desktop and the value SwitchAppRunnable matches.
		int hashCode = OrgDesktopWindowView.hashCode();
		//设置Java窗口控制器的桌面窗口
		((WindowActionProvider)( mActsProvider[0] ) ).SetDesktopWindow(hashCode);
		
		// The desktop AMWindow is also published to MobServiceApp's global state.
		MobServiceApp.Instance().SetAWSDesktopWindow( winObj );
		
		/***构造DesktopWindow的AMWindow对象并注册 *** END ***/
		
		return hashCode;
	}
}
