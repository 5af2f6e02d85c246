/*
 * Hosts a native application inside one Android activity. The static initializer loads the native
 * libraries; onCreate builds the desktop view with a full-screen splash image, registers this
 * activity and system services with the MobServiceApp singleton, and RunAwsApp then runs
 * NDKAppFunction.AmpMain on a background thread. Resume, pause and new-intent events are passed on
 * to registered ActivityStatusListener objects. The back key, orientation changes and pinch
 * gestures become thread messages posted through JavaPostThreadMessage. onActivityResult turns
 * camera, video and picker results into a path in mStrResultFile and reports a result code to the
 * single ActivityResultListener.
 */
package com.jaltatra.mobile.amp;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;
import com.jaltatra.mobile.amp.runtime.AppAWSService;
import com.jaltatra.mobile.amp.runtime.AppRuntimeService;
import com.jaltatra.mobile.amp.runtime.ContainerView;
import com.jaltatra.mobile.amp.runtime.MobServiceApp;
import com.jaltatra.mobile.amp.util.AwsInit;
import com.jaltatra.mobile.amp.util.SysMiscUtils;
import com.jaltatra.mobile.amp.wnd.AMDesktopView;
import com.jaltatra.mobile.amp.wnd.AMMapViewContainer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;

public class JaltatraActivity extends Activity {
	/**
	 * Device type codes passed to AmpMain; RunAwsApp picks one from the value that
	 * SysMiscUtils.Init returns.
	 */
	private static final int eDeviPhone4	= 104;
	private static final int eDeviPhone5	= 105;
	private static final int eDeviPad		= 2;
	/**
	 * Native id of the background thread started by RunAwsApp, which later runs AmpMain. It is
	 * zero until that thread sets it, and onKeyDown posts the back-button message only when it is
	 * non-zero.
	 */
	public static int mThreadId = 0;
	/**
	 * Passed unchanged as AmpMain's fourth argument; it starts at zero and nothing in this class
	 * writes it.
	 */
	public static long pTestCaseProc = 0;
	
	/**
	 * Set to true only by initNDK when a library fails to load. While it is false, the back key is
	 * always consumed and onDestroy exits the process.
	 */
	private static boolean mTestMode = false;
	
	/**
	 * Full-size image laid over the desktop view. destroySplash sets it to null, so later calls to
	 * updateSplash and destroySplash do nothing.
	 */
	private ImageView 		mSplashView = null;
	/**
	 * Only stored and returned; it stays 0 until setApplicationIcon is called.
	 */
	private int	mAppIcon= 0;
	/**
	 * The single receiver of the result code from onActivityResult; setting a new one replaces the
	 * old one.
	 */
	private ActivityResultListener mResultListener;
	/**
	 * Both input and output of onActivityResult: callers set a target file or directory before
	 * launching, and afterwards it holds the path of the saved or picked file.
	 */
	private String					mStrResultFile;
	/**
	 * Read only for request code 1 when the result intent is null; its contents are then copied
	 * into mStrResultFile.
	 */
	private String					mStrTempFile;
	
	public void setReturnkeyListener(ActivityReturnKeyListener ls){
		mReturnKeyListener = ls;
	}
	         
	/**
	 * className is the resource type, such as "id" or "drawable", looked up in this app's package.
	 * The result is 0 when Resources is null or the name has no match.
	 */
	public int getResourceByName(String className, String name){
		int ret = 0;
		Resources res = this.getResources();
		if (res != null){
			 ret =  res.getIdentifier(name, className, getPackageName());
		}
		return ret;
	}
	
	public void setApplicationIcon(int iAppIcon){
		mAppIcon = iAppIcon;
	}
	
	public int getApplicationIcon(){
		return mAppIcon;
	}

	public interface ActivityResultListener{
		public void onResult(int resultCode);
	}
	
	public void setResultListener(ActivityResultListener ls){
		mResultListener = ls;
	}
	
	public void setResultFilePath(String strPath){
		mStrResultFile = strPath;
	}
	
	public void setResultTempFile(String file){
		mStrTempFile = file;
	}
	
	public String getResultFile(){
		return mStrResultFile;
	}
	
	/**
	 * Acts only on listeners that are AMMapViewContainer instances, pausing and hiding each one;
	 * other listeners and null entries are skipped.
	 */
	public void pauseAllMap(){
		int iCount = mStatusListener.size();
		for( int i = 0; i < iCount; i++ ){
			ActivityStatusListener ls = mStatusListener.get(i);
			if( ls == null )
				continue;
			if( ls instanceof AMMapViewContainer ){
				ls.onPause();
				((AMMapViewContainer) ls).hideMapView(true);
			}
		}
	}
	
	/**
	 * Mirror of pauseAllMap: resumes map containers and shows them again.
	 */
	public void resumeAllMap(){
		int iCount = mStatusListener.size();
		for( int i = 0; i < iCount; i++ ){
			ActivityStatusListener ls = mStatusListener.get(i);
			if( ls == null )
				continue;
			if( ls instanceof AMMapViewContainer ){
				ls.onResume();
				((AMMapViewContainer) ls).hideMapView(false);
			}
		}
	}
	
	public interface ActivityStatusListener{
		public void onResume();
		public void onPause();
		public void onNewIntent(Intent intent);
		public void onDestroy();
	}
	
	/**
	 * Kept in registration order, and every loop in this class visits the listeners in that order.
	 */
	private ArrayList<ActivityStatusListener> mStatusListener = new ArrayList<ActivityStatusListener>();

	/**
	 * No duplicate check, so a listener added twice receives each event twice.
	 */
	public void addStatusListener(ActivityStatusListener ls){
		mStatusListener.add(ls);
	}
	
	/**
	 * Removes only the first matching entry and does nothing when the listener is absent.
	 */
	public void removeStatusListener(ActivityStatusListener ls){
		try{			
			mStatusListener.remove(ls);
		}catch(Exception e){
			
		}
		
	}
	
	/**
	 * When set, this listener takes over the back key and is told of orientation changes.
	 */
	public interface ActivityReturnKeyListener{
		public void OnReturn();
		public void OnScreenRotation();
	}
	
	private ActivityReturnKeyListener mReturnKeyListener = null;
	/**
	 * Starts at 0, which is Configuration.ORIENTATION_UNDEFINED, so the first real orientation
	 * reported counts as a change.
	 */
	private int mNLastScreenOrientation = 0;  
	private ScaleGestureDetector scaleGD = null;
	/**
	 * Holds the last scale percent between onScale calls.
	 */
	private ViewScaleGestureListener viewScaleListen = new ViewScaleGestureListener();

	// Keyboard return key event.
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The order matters: a return-key listener wins. Otherwise, outside test mode, back goes
		// to the native thread. In test mode, and for any other key, the system default handles
		// it.
		if ( mReturnKeyListener != null && (keyCode == KeyEvent.KEYCODE_BACK))
		{
			mReturnKeyListener.OnReturn();
			return true;
		}
		else if( ! mTestMode)		// If 'mTestMode' is true, let it use the default process of system.
		{//捕获安卓设备back按键
        	if(keyCode == KeyEvent.KEYCODE_BACK)
        	{
        		if( mThreadId != 0 )
        		{
        			NDKAppFunction.JavaPostThreadMessage(mThreadId, 0, WindowsMacroDef.EONM_BACKBUTTON_CLICKED, 0, 0, 0, 0);
        		}
        		// Back is consumed even before mThreadId is set, so outside test mode the back key
        		// never finishes the activity.
        		return true;
        	}
		}
		return super.onKeyDown(keyCode, event);
	}

	protected void onDestroy() {
		// Native cleanup runs before super.onDestroy; System.exit then ends the whole process,
		// including the thread that runs AmpMain.
		SysMiscUtils.UnInit(this);
		
		super.onDestroy();
		if( ! mTestMode )
			System.exit(0);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		AMDesktopView view = new AMDesktopView(this);
		view.setId(WindowsMacroDef.MAINWINDOW_ID);
		setContentView(view);
		
		mSplashView = new ImageView(this);
		// addView gives the splash view default layout params from its parent; the cast that
		// follows relies on those being ContainerView.LayoutParams.
		view.addView(mSplashView);
		ContainerView.LayoutParams lpSplashView = (ContainerView.LayoutParams)mSplashView.getLayoutParams();
		lpSplashView.width = ViewGroup.LayoutParams.MATCH_PARENT;
		lpSplashView.height = ViewGroup.LayoutParams.MATCH_PARENT;
		mSplashView.setLayoutParams(lpSplashView);
		// Hook for subclasses to fill the splash view; the base version does nothing.
		onStartSplash(mSplashView);
		
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		view.setLayoutParams(lp);

		// The activity and the UI thread id must be registered before RunAwsApp, because the
		// background thread reads getMainActivity.
		MobServiceApp.Instance().setMainActivity(this);
		MobServiceApp.Instance().setMainThreadId(Thread.currentThread().getId());

		MobServiceApp.Instance().setClipManager(getSystemService(Context.CLIPBOARD_SERVICE));
		MobServiceApp.Instance().setInputManager(getSystemService(Context.INPUT_METHOD_SERVICE));
		MobServiceApp.Instance().InitWifiLock();
		MobServiceApp.Instance().InitScaleGD(this); 
		
		// Returns at once; the native application runs on its own thread.
		RunAwsApp();

	}
	
	public void onConfigurationChanged(Configuration newConfig) { 
            // OnScreenRotation fires only when the orientation actually differs, but
            // screenOrientationNotify runs on every configuration change.
            if( mNLastScreenOrientation != newConfig.orientation )
            {
            	if( mReturnKeyListener != null )
            	{
            		mReturnKeyListener.OnScreenRotation();
            	}
            }
            mNLastScreenOrientation = newConfig.orientation; 
            super.onConfigurationChanged(newConfig); 
            screenOrientationNotify(); 
    } 
	
	/**
	 * Acts only in portrait or landscape and once the AWS thread id is non-zero. It hides the
	 * keyboard, relayouts, then posts EONM_SCREEN_ORIENTATION about 800 ms later from a background thread, so
	 * the UI thread never sleeps.
	 */
	private void screenOrientationNotify(){
		int orientation = getResources().getConfiguration().orientation;		
		// Any other orientation value falls through the switch without doing anything.
		switch (orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:		   					
		case Configuration.ORIENTATION_PORTRAIT:		   						  
			int AWSThreadId =  (int) MobServiceApp.Instance().GetAWSThreadId();						  
			if (AWSThreadId != 0 )
			{
				InputMethodManager inputMng =  (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);				
				// Hides the keyboard using the focused view's window token when there is one,
				// otherwise the decor view's token.
				if (inputMng != null && getCurrentFocus() != null){
					inputMng.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
				}else if (inputMng != null )
				{
					inputMng.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
				}
						
				getWindow().getDecorView().requestLayout();
				getWindow().getDecorView().invalidate();
				
					new Thread() {
						public void run() {
							SleepLeft(800);
							// The thread id is read again after the sleep, so the message goes to
							// whatever id MobServiceApp reports at that moment.
							int AWSThreadId =  (int)MobServiceApp.Instance().GetAWSThreadId();
							NDKAppFunction.JavaPostThreadMessage(AWSThreadId, 0, WindowsMacroDef.EONM_SCREEN_ORIENTATION, 0, 0, 0, 0);								
						}
						
					}.start();	
			}
			break;			
			}
		
	
	}

	/**
	 * Request codes: 1 captures an image, 2 records video, 3 picks media. The listener gets the
	 * final resultCode, which is set to RESULT_CANCELED on copy failures.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(1 == requestCode)
		{
			if( resultCode == RESULT_OK )
			{
				
				File file = null;
				Bitmap bitmap = null;
	
				// With a result intent, the bitmap comes from the "data" extra when extras exist;
				// otherwise the image is decoded from the newest media-store entry.
				if (data != null)
				{
					try
					{
						if (data.getExtras() != null)
						{
						    Bundle bundle = data.getExtras();					
							bitmap = (Bitmap)bundle.get("data");
						}
						else
						{
							String DCIMPath = "";
							Uri uri_DCIM;
							if (data.getData() != null)
							{
								uri_DCIM = data.getData();
							} else {
								uri_DCIM = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							}
						
						    ContentResolver contentResolver = this.getContentResolver();
						    if( contentResolver != null )
						    {
						    	// Sorting by DATE_MODIFIED descending makes the first row the most
						    	// recently modified item.
						    	Cursor cr = contentResolver.query(
										uri_DCIM, new String[] {
												MediaStore.MediaColumns.DATA },
										null, null,
										MediaStore.MediaColumns.DATE_MODIFIED
												+ " desc");
								if (cr != null) {
									if (cr.moveToNext()) {
										DCIMPath = cr.getString(cr
												.getColumnIndex(MediaStore.MediaColumns.DATA));
									}
									cr.close();
								}
							}
							
				            // When no row was found, DCIMPath is still empty, no bitmap is
				            // produced, and the cancelled branch below runs.
				            bitmap = BitmapFactory.decodeFile(DCIMPath);
						}								
						
						if( bitmap == null )
						{
							Log.e("JaltatraMobile", "Capture image to get data failed!");
							if( mResultListener != null )
								mResultListener.onResult(RESULT_CANCELED);
							// Returning early skips the final listener call, so the listener still
							// hears exactly once.
							return;
						}
						
						// The name has 14 digits; hh is the 12-hour hour field.
						String strFileName = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
						// A .jpg mStrResultFile (CameraTakeFile names the photo) is the file
						// itself. Another non-empty mStrResultFile is used as the target directory
						// and is created if missing. Otherwise the app SD data dir is used.
						if( mStrResultFile != null && mStrResultFile.endsWith(".jpg") )
						{
							file = new File(mStrResultFile);
							// An explicit .jpg path gets its parent directories created.
							file.getParentFile().mkdirs();
						}
						else if( !"".equals(mStrResultFile) )
						{
							file = new File(mStrResultFile);
							if(!file.exists()){
								file.mkdir();
							}
							file = new File(mStrResultFile,strFileName+".jpg");   
							if(file.exists())
							{
								
								// Math.random()*20 truncates to 0..19 and is appended once, so a
								// clashing "…05.jpg" becomes, for example, "…0517.jpg".
								int iRandom = (int) (Math.random()*20);
								strFileName = strFileName + String.valueOf(iRandom);
								file = new File(mStrResultFile,strFileName+".jpg");  							
							} 
						}			
						else
						{
							file = new File(AwsInit.getAppSdDataDir(), strFileName+".jpg");
							if(file.exists())						
							{
								int iRandom = (int) (Math.random()*20);
								strFileName = strFileName + String.valueOf(iRandom);
								file = new File(AwsInit.getAppSdDataDir(), strFileName+".jpg");
							} 
						}
						
						// From here on, mStrResultFile names the chosen image file, not the
						// directory.
						mStrResultFile = file.getPath();
					}
					catch(Exception e)
					{
						
					}
					
					try
					{
						// createNewFile returns false when the file already exists, and that case
						// is reported as RESULT_CANCELED.
						if (file.createNewFile())
						{
							OutputStream outstream;
		  
							outstream = new FileOutputStream(file); 
							
							if( null != bitmap )
							{
								// JPEG quality 80 on a 0–100 scale.
								bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outstream);
							}
		
							outstream.flush();
							outstream.close();
						}
						else
							resultCode = RESULT_CANCELED;
					} catch (FileNotFoundException e) {
		
						resultCode = RESULT_CANCELED;
						e.printStackTrace();
		
					} catch (IOException e) {
						resultCode = RESULT_CANCELED;
						e.printStackTrace();
					}
				} else if( mStrTempFile != null) {
					// 如果返回结果未定义(存储的同时Camera采集返回，这里资源应该已经被回收，直接取URI会有闪退风险), 则将临时文件内容复制到mStrResultFile.
					try {
						// Copies in 1024-byte chunks and deletes the temporary file only after the
						// copy loop has finished.
						FileInputStream fosfrom = new FileInputStream(mStrTempFile);    
					    FileOutputStream foutto = new FileOutputStream(mStrResultFile);
					    if( foutto == null || fosfrom == null )
					    {
					    	mStrResultFile = mStrTempFile;
					    }
					    else
					    {
						    byte bt[] = new byte[1024];    
						    int c;    
						    while((c = fosfrom.read(bt)) > 0){    
						        foutto.write(bt, 0, c); //将内容写到新文件当中    
						    }    
						    
						    File f = new File(mStrTempFile);
						    if( f.exists() && f.isFile() )
						    {
						    	f.delete();						/// 删除此文件.
						    }
					    }
					    if( fosfrom != null )
					    	fosfrom.close();
					    if( foutto != null )
					    	foutto.close();
					    
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						// When opening or reading fails, the result points at the temporary file
						// instead, and resultCode stays RESULT_OK.
						mStrResultFile = mStrTempFile;
					} catch (IOException e) {
						e.printStackTrace();
						mStrResultFile = mStrTempFile;
					}
				}
			}
		}
		else if(2 == requestCode)
		{
			
			// Video: the source is the returned URI, or the newest external video. It is copied to
			// a timestamped .3gp file under mStrResultFile or the app's SD data directory.
			if( resultCode == RESULT_OK )
			{
				String DCIMPath = "";
				FileInputStream inputstream;	
				try{
					Uri uri_DCIM;
		            
					if (data != null && data.getData() != null)
					{
						uri_DCIM = data.getData();
					} else {
						uri_DCIM = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
					}

					  
					// The queried path is used only when the intent carries no URI.
					Cursor cr = this.getContentResolver().query(uri_DCIM, new String[] { MediaStore.MediaColumns.DATA },

							  null,null,MediaStore.MediaColumns.DATE_MODIFIED + " desc");				
					if (cr != null && cr.moveToNext())
					{					
						DCIMPath= cr.getString(cr.getColumnIndex(MediaStore.MediaColumns.DATA));    
					}
					if (cr != null)
						cr.close();
					
					if (data != null && data.getData() != null)
					{
						// When there is a URI, the bytes are read through the content resolver
						// rather than from the queried path.
						inputstream = this.getContentResolver().openAssetFileDescriptor(data.getData(), "r").createInputStream();
					}
					else
					{
						inputstream = new FileInputStream(DCIMPath);	
					}				
						
					if( inputstream == null )
					{
						Log.e("JaltatraMobile", "Record video get data failed!");
						if( mResultListener != null )
							mResultListener.onResult(RESULT_CANCELED);
						return;
					}
					String strFileName = DateFormat.format("yyyyMMddhhmmss", new Date()).toString();
					File file;
					// Here any non-empty mStrResultFile is treated as a directory and created if
					// it is missing.
					if( !"".equals(mStrResultFile) )
					{
						file = new File(mStrResultFile);
						if(!file.exists()){
							file.mkdir();
						}
						file = new File(mStrResultFile,strFileName+".3gp");   
						if(file.exists())
						{
							
							int iRandom = (int) (Math.random()*20);
							strFileName = strFileName + String.valueOf(iRandom);
							file = new File(mStrResultFile,strFileName+".3gp");  							
						} 
					}			
					else
					{
						file = new File(AwsInit.getAppSdDataDir(), strFileName+".3gp");
						
						if(file.exists())						
						{
							int iRandom = (int) (Math.random()*20);
							strFileName = strFileName + String.valueOf(iRandom);
							file = new File(AwsInit.getAppSdDataDir(), strFileName+".3gp");
						} 
					}
					// Set before copying, so on a copy failure it still names the target while
					// resultCode becomes RESULT_CANCELED.
					mStrResultFile = file.toString();
					

					
					FileOutputStream foutstream = new FileOutputStream(file);
					byte[] buf = new byte[1024]; 
					int len; 
					while((len = inputstream.read(buf))>0) 
					{ 
						foutstream.write(buf, 0, len); 
						
					} 
					inputstream.close(); 
					foutstream.close();	

				
					
				}
				catch(FileNotFoundException e){ 
					e.printStackTrace(); 
					resultCode = RESULT_CANCELED;
				} 
				catch(IOException e){ 
					e.printStackTrace(); resultCode = RESULT_CANCELED; 
				
				}
			}
			
		}
		else if(3 == requestCode)
		{
			if( resultCode == RESULT_OK )
	    	{
		        // Picker result: the path comes from the DATA column of the selected URI.
		        Uri selectedImage = data.getData();
		        String[] filePath = { MediaStore.Images.Media.DATA };
		        Cursor c = this.getContentResolver().query(selectedImage, filePath, null, null, null);
		        if( c != null )
		        {
			        boolean bRow = c.moveToFirst();
			        int columnIndex = c.getColumnIndex(filePath[0]);
			        // The DATA column may be null for document URIs, or there may be no row, which
			        // triggers the lookup below.
			        mStrResultFile = bRow ? c.getString(columnIndex) : null;
			        if( mStrResultFile == null )
			        {
			        	// Resolve a document id such as "image:1234" through the media store.
			        	String strPath = selectedImage.getPath();
			        	// Keeps the last path segment: "/document/image:1234" gives "image:1234",
			        	// which splits into ["image", "1234"] and leads to a query on the images
			        	// table with _id 1234.
			        	strPath = strPath.substring(strPath.lastIndexOf("/")+1, strPath.length());
			        	String[] split = strPath.split(":");
						String type = split[0];
						// A segment without ":" leaves mStrResultFile null.
						if (split.length >= 2) {
							Uri contentUri = null;
							if ("image".equals(type)) {
								contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
							} else if ("video".equals(type)) {
								contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
							} else if ("audio".equals(type)) {
								contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
							}

							final String selection = " _id=?";
							final String[] selectionArgs = new String[] {
									split[1]
							};
							mStrResultFile = getDataColumn(contentUri, selection, selectionArgs);
						}
			        }
			        c.close();
		        }
		        else
		        {
		        	// Without a cursor, the URI's raw path is used as the result.
		        	mStrResultFile = selectedImage.getPath();
		        }
	    	}
		}
		// Reached for every request code, including unknown ones, with resultCode possibly lowered
		// to RESULT_CANCELED above.
		if(mResultListener != null)
			mResultListener.onResult(resultCode);
    }
	
	/**
	 * Returns the DATA value of the first matching row, or null when there is no row; exceptions
	 * are printed and also yield null.
	 */
	protected String getDataColumn(Uri uri, String selection, String[] selectionArgs) {
		String strRet = null;
	  String[] projection = {MediaStore.Images.Media.DATA};

	  try {
	    Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, null);
	    if(cursor != null && cursor.moveToFirst()){
	      int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	      strRet = cursor.getString(column_index);                   
	    }
	    cursor.close();
	  } catch (Exception e) {
	    e.printStackTrace();
	  }
	  return strRet;
	}
	

	
	protected void onResume() {
		super.onResume();
		// Orientation is re-sent to the native side on every resume, before the listeners run.
		screenOrientationNotify();
		int iCount = mStatusListener.size();
		for( int i = 0; i < iCount; i++ ){
			ActivityStatusListener ls = mStatusListener.get(i);
			if( ls == null )
				continue;
			ls.onResume();
		}
	}
	
	
	
	protected void onPause() {
		super.onPause();
		int iCount = mStatusListener.size();
		for( int i = 0; i < iCount; i++ ){
			ActivityStatusListener ls = mStatusListener.get(i);
			if( ls == null )
				continue;
			ls.onPause();
		}
	}
	
	/**
	 * Called from onCreate() so that subclasses can show the splash window.
	 * The splash window is destroyed when the application has been loaded.
	 * @param splashView the view that shows the splash image
	 */
	public void onStartSplash(ImageView splashView)
	{
	}
	
	/**
	 * Hook that destroySplash calls just before the splash view is removed; the base version does
	 * nothing.
	 */
	public void onEndSplash()
	{
		
	}
	
	public void updateSplash()
	{
		// Keeps the splash image above any views added after it.
		if( mSplashView != null )
		   mSplashView.bringToFront();
	}
	
	/**
	 * When the jaltatra application is completely loaded. We must call this method 
	 * immediately to close the splash window.
	 * 
	 */
	
	public void onAppLoaded()
	{
		destroySplash();
	}
	
	/**
	 * Calling it again does nothing, because mSplashView is null after the first call.
	 */
	public void destroySplash()
	{
		if( mSplashView != null )
		{
			onEndSplash();
			
			ContainerView parentView = (ContainerView)mSplashView.getParent();
			if( parentView != null )
				parentView.removeView(mSplashView);
			
			mSplashView = null;
		}
	}
	
	public void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		int iCount = mStatusListener.size();
		for( int i = 0; i < iCount; i++ ){
			ActivityStatusListener ls = mStatusListener.get(i);
			if( ls == null )
				continue;
			ls.onNewIntent(intent);

		}

	}
	
	public boolean onTouchEvent(MotionEvent event)
	{
		// Every activity touch event goes to MobServiceApp's scale-gesture handling, and its
		// result is returned as-is.
		return MobServiceApp.Instance().onTouchEventScaleGD(event);
	}
	
	public int getIdByName(String name)
	{
		// The name helpers differ only in the resource type they pass to getResourceByName.
		return getResourceByName("id", name);
	}
	
	public int getDrawableByName(String name)
	{
		return getResourceByName("drawable", name);
	}
	
	public int getLayoutByName(String name)
	{
		return getResourceByName("layout", name);
	}
	
	public int getStringByName(String name){
		return getResourceByName("string", name);
	}
	
	/**
	 *  Sleeps for the given time if it is positive.
	 */
	private void SleepLeft(long ms){
		// Non-positive values skip sleeping; RunAwsApp can pass a negative value when setup took
		// longer than 1000 ms.
		if(ms > 0){
			try {
				Thread.sleep(ms);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	
	static{
		// Runs once, when the class is first initialized, before any instance exists; LowLevelInit
		// runs only after both libraries have loaded.
		System.loadLibrary("stlport_shared");
		System.loadLibrary("EonAmp");
		SysMiscUtils.LowLevelInit();
	}
	
	public void RunAwsApp() {
		// All native setup and AmpMain run on this thread, so the UI thread stays free to draw the
		// splash.
		new Thread() {
			public void run() {
				// Let "Splash Window" show as more as possible .
				long startTick = System.currentTimeMillis();
				SleepLeft(10);
					
				Activity activity = MobServiceApp.Instance().getMainActivity();
				// Read on this thread, so back-button messages reach the thread that then runs
				// AmpMain.
				mThreadId = NDKAppFunction.JavaGetCurrentThreadId();
				
				// The screen size in inches decides the device type.
				double dbPercent = SysMiscUtils.Init( activity );
				int iDevType = eDeviPad;
				// For example, a value of 5.5 is above 4.9 but not above 6.9, so it gives
				// eDeviPhone5; anything above 6.9 keeps eDeviPad.
				if( dbPercent <= 4.9 )
					iDevType = eDeviPhone4;
				else if( dbPercent <= 6.9 )
					iDevType = eDeviPhone5;
				
				AppRuntimeService AppRS = new AppRuntimeService();
				AppRS.Init(MobServiceApp.Instance().getMainActivity());
				// 建立Desktpow Window
				AppRS.CreateDesktopWindow();
				
				AppAWSService AwsRs = new AppAWSService();
				
				// Let "Splash Window" show as more as possible .
				SleepLeft(1000+startTick-System.currentTimeMillis());		///< more or less 1s.
				
				// AppRS.Release runs only after AmpMain returns.
				NDKAppFunction.AmpMain(AwsRs, AppRS, iDevType, pTestCaseProc, null);
				
				// 清理内存
				AppRS.Release();
			}
		}.start();
	}
	
	/**
	 * Init "nativeAppUrl" and load libraries: mlcrsa12, ultralitej12, JaltatraMobile.
	 * @param NativeAppUrl Jaltatra application absolute path.
	 */
	public static void initNDK(String NativeAppUrl){
		AwsInit.setNativeAppUrl(NativeAppUrl);
		try
		{
			System.loadLibrary("mlcrsa12");
			System.loadLibrary("ultralitej12");
			System.loadLibrary("JaltatraMobile");
		}
		catch(UnsatisfiedLinkError er)
		{
			mTestMode = true;
		}
	}
	
	/**
	 * Init "nativeAppUrl" and load libraries: mlcrsa12, ultralitej12, JaltatraMobile.
	 * @param NativeAppUrl Jaltatra application absolute path.
	 * @param bUseSdCard Whether the application uses the SD card.
	 */
	public static void initNDK(String NativeAppUrl, boolean bUseSdCard) {
		// The SD-card flag is set before the URL and before the libraries load.
		AwsInit.setUseSdCard(bUseSdCard);
		initNDK(NativeAppUrl);
	}
	
	/**
	 * Turns pinch gestures on the view from GetScaleGestureView into WILLRESIZE, RESIZING and
	 * RESIZED messages for the thread id stored in that view's tag.
	 */
	private static class ViewScaleGestureListener implements ScaleGestureDetector.OnScaleGestureListener 
	{
		private int lastScale = 100; 	// %
		
		public boolean onScale(ScaleGestureDetector detector) 
		{
			// Pinch to enlarge or narrow the view.
			ContainerView scaleGestureView = MobServiceApp.Instance().GetScaleGestureView();
			Log.d("JaltatraMobile", "onScale....");
			if ( scaleGestureView != null )
			{
				// With a factor of 1.25, curScale is 125 and 25 is posted; a next factor of 1.30
				// posts 5. Each message therefore carries the step since the last one.
				int curScale = (int)(detector.getScaleFactor()*100);  // %
				int resizeScale = curScale-lastScale;       // %
				if (resizeScale != 0) 
				{
					lastScale = curScale;   
					// The tag under R.id.MainView must hold an Integer thread id.
					int iThreadID = (Integer) scaleGestureView.getTag(R.id.MainView);
				    if (iThreadID != 0) 
				    {
				    	// Post the scale gesture message.
				    	NDKAppFunction.JavaPostThreadMessage(iThreadID, scaleGestureView.hashCode(),
				    			WindowsMacroDef.WM_EONMOB_RESIZING, resizeScale, 0,0,0);
	    			}
				}
			}
			// Returning false keeps the scale factor relative to the start of the gesture.
			return false;
		}

		public boolean onScaleBegin(ScaleGestureDetector detector) 
		{
			// Returning false when there is no view makes the detector ignore the rest of the
			// gesture.
			boolean ret = false;
			ContainerView scaleGestureView = MobServiceApp.Instance().GetScaleGestureView();
			if( scaleGestureView != null ) {
				lastScale = 100;
				int iThreadID = (Integer) scaleGestureView.getTag(R.id.MainView);
			    if (iThreadID != 0) 
			    {
			    	// Post the scale begin message.
			    	NDKAppFunction.JavaPostThreadMessage(iThreadID, scaleGestureView.hashCode(),
		    			WindowsMacroDef.WM_EONMOB_WILLRESIZE, 0, 0,0,0);
				}
			    ret = true;
			}
			return ret;
		}

		/**
		 * RESIZED is always posted with 1 as its first parameter.
		 */
		public void onScaleEnd(ScaleGestureDetector detector) 
		{
			ContainerView scaleGestureView = MobServiceApp.Instance().GetScaleGestureView();
			if (scaleGestureView != null) 
			{
				int iThreadID = (Integer) scaleGestureView.getTag(R.id.MainView);
			    if (iThreadID != 0) 
			    {
			    	// Post the scale end message.
			    	NDKAppFunction.JavaPostThreadMessage(iThreadID, scaleGestureView.hashCode(),
			    		WindowsMacroDef.WM_EONMOB_RESIZED, 1, 0,0,0);
				}
			}
		}
	}
}
