/*
 * Launches and switches native apps using the main looper. CreateApp posts a launcher to the main
 * thread. The launcher starts a worker thread that initializes an AppRuntimeService, builds its
 * desktop window and wakes the caller, then runs the native AppMain until it returns and releases
 * the service. The woken caller asks provider 0 for the desktop handle and returns it. SwitchApp
 * brings the matching child of the main container to the front on the main thread.
 */
package com.jaltatra.mobile.amp.runtime;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.ENU_Window_Action;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.AWSService;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

public class AppAWSService implements AWSService
{
	public AppAWSService()
	{}
	
	/**
	 * Runs on the main thread and compares each child of the main container with a handle that
	 * CreateDesktopWindow derived from the desktop view's hashCode, raising only the first match;
	 * an unknown handle leaves the order unchanged.
	 */
	class SwitchAppRunnable implements Runnable
	{
		private int AppDesktopHandle;
		
		public SwitchAppRunnable( int appDesktopHandle )
		{
			AppDesktopHandle = appDesktopHandle;
		}

		@Override
		public void run() 
		{
			JaltatraActivity activity = (JaltatraActivity) ( MobServiceApp.Instance().getMainActivity() );
			ContainerView MainView = (ContainerView)activity.findViewById( WindowsMacroDef.MAINWINDOW_ID );
			assert MainView != null;
			int count = MainView.getChildCount();
			for( int i=0; i<count; i++ )
			{
				View view = MainView.getChildAt(i);
				if(view.hashCode() == AppDesktopHandle)
				{
					MainView.bringChildToFront(view);
					break;
				}
			}
		}
	}
	
	class LaunchAppRunnable implements Runnable
	{
		private String AppURL;
		private long CreateArgu;
		private Object CreateAppLock;
		private AppRuntimeService AppRS;
		
		public LaunchAppRunnable( String pAppURL, long pCreateArgu, AppRuntimeService appRS, Object createAppLock )
		{
			AppURL = pAppURL;
			CreateArgu = pCreateArgu;
			CreateAppLock = createAppLock;
			AppRS = appRS;
		}

		/**
		 * The launcher only starts a worker, because CreateDesktopWindow posts to the main looper
		 * and waits, so running it on the looper thread would block forever; AppMain also blocks
		 * until the app ends.
		 */
		@Override
		public void run() 
		{
			//在新线程中启动App
			new Thread() 
			{
				@Override
				public void run() 
				{
					// Init must precede CreateDesktopWindow, which needs the handle map and
					// provider slot 0 that Init creates.
					AppRS.Init( MobServiceApp.Instance().getMainActivity() );
					// 建立Desktop Window
					AppRS.CreateDesktopWindow();
					// Notify only after Init and the desktop, so CreateApp reads a memory block that
					// already exists and gets the desktop's handle. AppMain then runs the app on
					// this thread until it returns.
					synchronized( CreateAppLock )
					{
						CreateAppLock.notify();
					}
								
					// The wifi lock is held only while AppMain runs; Release then frees the
					// providers after the app returns.
					MobServiceApp.Instance().LockWifi();
					
					NDKAppFunction.AppMain( AppURL, CreateArgu, AppRS );
					
					MobServiceApp.Instance().UnlockWifi();
					
					AppRS.Release();					
				}
			}.start();
		}
	}
	
	@Override
	public int CreateApp(String AppURL, long CreateArgu) 
	{
		/*** 启动App并获取App的桌面窗口句柄 *** BEGIN ***/
		Handler handler = new Handler( Looper.getMainLooper() );
		AppRuntimeService AppRS = new AppRuntimeService();
	
		// The new Handler doubles as the monitor. The caller holds it while posting and gives it
		// up only inside wait, so the worker's synchronized notify cannot fire before the caller
		// is waiting.
		synchronized( handler )
		{
			handler.post( new LaunchAppRunnable( AppURL, CreateArgu, AppRS, handler ) );
			
			/* 等待App初始化完成，然后获取桌面窗口句柄 */
			int AppDesktopWindowHandle = 0;
			try
			{
				handler.wait();
				MemoryBlock AppMB = (MemoryBlock)(AppRS.GetMemoryBlockObject());
				// Dispatches GetDesktopWindow to provider 0, then reads the resulting handle from
				// the memory block.
				AppRS.ActionDispatch( 0, ENU_Window_Action.Act_Get_Desktop_Window );
				AppMB.Reset();
				AppDesktopWindowHandle = AppMB.getInt();
				assert AppDesktopWindowHandle != 0;
			}
			catch (InterruptedException e) 
			{
				// On interrupt the caller returns 0 as the handle, and the worker thread keeps
				// running.
				e.printStackTrace();
				AppDesktopWindowHandle = 0;
			}
			
			return AppDesktopWindowHandle;
		}
		/*** 启动App并获取App的桌面窗口句柄 *** END ***/	
	}

	@Override
	public void SwitchApp(int AppDesktopHandle) 
	{	
		Handler MainThreadHandler = new Handler( Looper.getMainLooper() );
		
		/*** 置顶指定的桌面窗口 *** BEGIN ***/
		MainThreadHandler.post( new SwitchAppRunnable( AppDesktopHandle ) );		
		/*** 置顶指定的桌面窗口 *** END ***/
	}

	@Override
	public void ReleaseApp( String AppURL )
	{
	}
}
