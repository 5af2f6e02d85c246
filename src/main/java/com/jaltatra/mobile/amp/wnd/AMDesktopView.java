/*
 * On each layout, detects whether the status bar is hidden by comparing the decor view's size with
 * the display's real size. When that state changes, it posts EONM_SCREEN_SIZE_CHANGED to the
 * native thread. Both sizes are put in landscape order (longer side first), so a rotation alone
 * never looks like a change. The cached sizes and the flag are static, so they are shared by every
 * instance.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;

import com.jaltatra.mobile.amp.JaltatraActivity;
import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;

/**
 * The desktop view of each application.
 *
 */
public class AMDesktopView extends ContainerView {
	/**
	 * Real display size in landscape order, measured on the first layout and then reused. A value
	 * of 0 means it has not been measured yet.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	//the flag of fullscreen
	public static boolean statusBarHide = false;
	public AMDesktopView(Context context) {
		super(context);
	}

	@SuppressLint({ "DrawAllocation", "NewApi" })
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		Activity activity = MobServiceApp.Instance().getMainActivity();
		int rootWidth;
		int rootHeight;
		//Get screen width
		Point pt = new Point();
		if(screenWidth==0)
		{
			// getRealSize covers the whole display, including areas taken by system bars.
			activity.getWindowManager().getDefaultDisplay().getRealSize(pt);

   			screenWidth = pt.x;
   		 	screenHeight = pt.y;
   		 	// Example: a portrait 1080x2340 display is stored as 2340x1080.
   		 	if(screenWidth<screenHeight)
   		 	{
   		 		int temp = screenWidth;
   		 	 	screenWidth = screenHeight;
   		 	 	screenHeight = temp;
   		 	}
   	 }
    	//Get size of the decor view
    	rootWidth = activity.getWindow().getDecorView().getWidth();
    	rootHeight = activity.getWindow().getDecorView().getHeight();
    	if(rootWidth<rootHeight){
    		int temp = rootWidth ;
    		rootWidth = rootHeight ;
    		rootHeight = temp ;
    	}
    	// Only an equal size counts as hidden. The message is posted only when the flag flips, so
    	// repeated layouts in the same state post nothing.
    	if(rootWidth == screenWidth&&rootHeight == screenHeight){
    		if(!statusBarHide){
    			statusBarHide = true;
    			// With mThreadId at 0 the flag still changes but no message is sent, so that
    			// transition is never reported later.
    			if(JaltatraActivity.mThreadId!=0){
            		//Notify the native side of the status bar visibility change
				    NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, WindowsMacroDef.EONM_SCREEN_SIZE_CHANGED, 0, 0, 0, 0);
            	}
    		}
    	}else{
    		if(statusBarHide){
				statusBarHide = false ;
				if(JaltatraActivity.mThreadId!=0){
				    //Notify the native side of the status bar visibility change
					NDKAppFunction.JavaPostThreadMessage(JaltatraActivity.mThreadId, 0, WindowsMacroDef.EONM_SCREEN_SIZE_CHANGED, 0, 0, 0, 0);
				}
			}
    	} 
	}
}
