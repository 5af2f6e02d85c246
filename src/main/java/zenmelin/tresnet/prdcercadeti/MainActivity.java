/*
 * Passes a server location to initNDK once when the class loads. On creation it sets the
 * application icon and locks the screen to portrait. When the splash starts, it picks a splash
 * image that matches the current orientation.
 */
package zenmelin.tresnet.prdcercadeti;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.jaltatra.mobile.amp.JaltatraActivity;

public class MainActivity extends JaltatraActivity {

	static{
		// Runs once when the class is loaded, so initNDK is called before any instance's onCreate.
		JaltatraActivity.initNDK("https://203.0.113.10/prdcercadeti");//This is the main entrance of the application: the location of the Jaltatra server.
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setApplicationIcon(R.drawable.launcher_icon);
		
		// ScreenOrientation is fixed at 2, so only the portrait branch runs; 1 would request
		// landscape, and any other value would leave the orientation unchanged.
		int ScreenOrientation = 2;
		if(ScreenOrientation == 1){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(ScreenOrientation == 2){	
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	// These two methods choose a different splash according to the device orientation.
	@Override
	public void onStartSplash(ImageView sp) {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// landscape orientation
			sp.setImageResource(R.drawable.launcher_image_landscape);
		}
		else {
			// portrait orientation
			sp.setImageResource(R.drawable.launcher_image_portrait);
		}
		sp.setScaleType(ScaleType.FIT_XY);
	}
	
	@Override
	public void onEndSplash()
	{
		
	}

}
