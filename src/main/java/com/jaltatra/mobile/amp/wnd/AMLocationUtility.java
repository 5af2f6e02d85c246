/*
 * Wraps Android location and orientation sensors for native code that receives window messages.
 * StartLocation needs at least one enabled provider. It starts the orientation sensors if
 * requested, picks the best provider from the configured Criteria and registers one listener with
 * every provider, plus a GPS status listener. Each new fix is copied into public fields and posts
 * WM_EONMOB_GPS_LOCATION to the thread and view given by setRootWindowInfo, with 1 for a fix and 0
 * for a provider error. getLocation polls the last known location instead, and sensor events keep
 * heading current. Setters that feed the Criteria must run before StartLocation, which reads them.
 */
package com.jaltatra.mobile.amp.wnd;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.jaltatra.mobile.amp.define.WindowsMacroDef;
import com.jaltatra.mobile.amp.inf.NDKAppFunction;

import java.util.Iterator;
import java.util.List;

public class AMLocationUtility implements LocationListener, GpsStatus.Listener, SensorEventListener{
	public interface onLocationListener
	{
		void onLocationChanged(Location location, LocationPoint lPoint);
		void onStatusChanged(String provider, int status);
		void onProviderEnabled(String provider);
		void onProviderDisabled(String provider);
	}
	
	@SuppressLint("DefaultLocale")
	public class LocationPoint
	{
		public double dLatitude;
		public double dLongitude;

		public LocationPoint(){
			dLatitude = 0;
			dLongitude = 0;
		}
		
		@Override
		@SuppressLint("DefaultLocale")
		public String toString(){
			return (String.format("%f,  %f", dLatitude, dLongitude));
		}
	}
	
	
	/**
	 * Filled in StartLocation and reused by getLocation to pick the best enabled provider again on
	 * each poll.
	 */
	private Criteria criteria = new Criteria();	
	/**
	 * Stored as Context but cast to Activity in GpsSetting and StartLocation, which throw
	 * ClassCastException for any other Context.
	 */
	private Context activity;
	
	private int mIAccuracy = Criteria.ACCURACY_FINE;
	private boolean mBAltitudeRequire = false;
	private boolean mBBearingRequire = false;
	private boolean mBCostAllow = true;
	private int mIPowerRequire = Criteria.POWER_LOW;
	private String mStrProvider;
	
	private int mISetAccuracy = 0;
	
	private int iErrorCode = 0;
	private String mStrError = "";
	
	
	/**
	 * Minimum time in milliseconds and minimum distance in metres between updates, passed to every
	 * requestLocationUpdates call.
	 */
	private int mIUpdateFre = 1000;
	private int mIDistance = 500;

	
	/* orientation */
	
	private boolean mBStartOrientationSensor = false;
	
	private SensorManager mSensorManager;
	private Sensor mAccelerSensor, mMagneticSensor;
	/**
	 * Heading is computed only once both sensors have reported at least once.
	 */
	private boolean mbGotAccelerValues = false, mbGotMagneticValues = false;
	private float[] accelerometerValues = new float[3];
	private float[] magneticFieldValues = new float[3];
	
	private float[] rotate = new float[9];
	private float[] values = new float[3];
	
	
	/**
	 * Last fix values. Altitude, accuracy and speed keep their previous values when a fix lacks
	 * them. Heading is in degrees.
	 */
	public double  longitude,
	   			   latitude,
	   			   altitude,
	   			   speed,
	   			   accuracy,
	   			   altitude_accuracy,
	   			   heading;		/* from getOrientation() */
	public boolean mBLocationStatus = false;
	/**
	 * Defaults to this object. StopLocation removes whichever listener is current at that moment.
	 */
	private	LocationListener mLocationListener;
	
	private LocationPoint mLastPoint;	
	private boolean mBLocationStarted;
	
	/**
	 * Target of the posted native messages; both stay 0 until setRootWindowInfo is called.
	 */
	private int nThreadId = 0;
	private int nRootViewId = 0;
	
	private int mIOutSetAccuracy = 0;
	
	public AMLocationUtility(Context act)
	{
		activity = act;
		mBLocationStarted = false;
		mLocationListener = this;
		
		mLastPoint = new LocationPoint();
	}
	
	/**
	 *   Set - Function
	 */
	public void setLocationListener(LocationListener ls)
	{
		mLocationListener = ls;
	}	
	
	public void setRootWindowInfo(int nThread, int nView)
	{
		nRootViewId = nView;
		nThreadId = nThread;
	}
	
	public void setAccuracy(int iAccuracy)
	{
		mISetAccuracy = iAccuracy;

		// 0 keeps the default fine accuracy; any other value asks for coarse
		if (mISetAccuracy == 0) {
				mIAccuracy = Criteria.ACCURACY_FINE;
		} else {
				mIAccuracy = Criteria.ACCURACY_COARSE;
		}
		
	}
	
	public void setDistance(int iDistance)
	{
		mIDistance = iDistance;
	}

	/**
	 * If location is already running the sensors start now; otherwise StartLocation starts them.
	 */
	public void setNeedOrientation(boolean enable)
	{
		mBStartOrientationSensor = enable;
		
		if(enable && mBLocationStarted == true) {
			startOrientation();
		}
	}
	/* about GPS */
	
	public static boolean isLocationEnable(Activity act)
	{
		// True when at least one provider is enabled, whichever kind it is.
		if(act == null )
			return false;
		 boolean bIsLocationEnable = false;
		 LocationManager locMng = (LocationManager) act.getSystemService(Context.LOCATION_SERVICE);
		 List providers = locMng.getProviders(true);
		 if(providers.size()>0)
			 bIsLocationEnable = true;
		
		return bIsLocationEnable;
	}
	
	public boolean IsGpsEnable()
	{
		if( activity== null )
			return false;
		
		LocationManager locMng = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		// When GPS is off, this opens the location settings screen. It returns GpsSetting's
		// result, which is true once the screen is launched, before the user changes anything.
		if (locMng.isProviderEnabled(LocationManager.GPS_PROVIDER))  // Judge if GPS is open
			return true;
					
		return GpsSetting();
	}
	
	
	public boolean GpsSetting()
	{
		if( activity!= null )
		  {
			  Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			  ((Activity)activity).startActivityForResult(intent, 0);
			  return true;
		  }
		else
		  {
			  return false;
		  }
	}
	
	
	public boolean StartLocation()
	{
		if( activity== null )
			return false;
		 
		 if( !isLocationEnable((Activity) activity) )
		 {
			 Toast.makeText(activity, "Please open location services!", Toast.LENGTH_SHORT).show();
			 return false;
		 }
		// Runs before the provider checks, so sensors may already be registered when this method
		// later returns false.
		startOrientation();
		
		LocationManager locMng = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		 
		if( locMng== null )
			return false;
		
		// Asks the GPS provider to refresh its assistance data and time so a first fix may come
		// sooner.
		locMng.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_xtra_injection", null);
		locMng.sendExtraCommand(LocationManager.GPS_PROVIDER, "force_time_injection", null);		
        
        // criteria
        criteria.setAccuracy(mIAccuracy);
        criteria.setAltitudeRequired(mBAltitudeRequire);
        criteria.setBearingRequired(mBBearingRequire);
        criteria.setCostAllowed(mBCostAllow);
        criteria.setPowerRequirement(mIPowerRequire);
        // Only enabled providers are considered. A null result returns false and leaves
        // mBLocationStarted unset, so getLocation keeps returning 0,0.
        mStrProvider = locMng.getBestProvider(criteria, true);
        
        if( mStrProvider== null )
        {
        	return false;
        }
                
       // A null Looper makes callbacks arrive on the calling thread's looper.
       locMng.requestLocationUpdates(mStrProvider, mIUpdateFre, mIDistance, mLocationListener, null);  
       List providers = locMng.getAllProviders();
       int i = 0;
         // Every other provider, enabled or not, is also registered with the same listener,
         // interval and distance, so fixes can arrive from several sources.
         for (i = 0; i < providers.size(); i++) 
         {
				String strProvider = (String) providers.get(i);
				if (strProvider.compareTo(mStrProvider) != 0) 
				{
					locMng.requestLocationUpdates(strProvider, mIUpdateFre, mIDistance, mLocationListener, null);
				}
		 }
			
			locMng.addGpsStatusListener(this);

			// Marks location as started for getLocation and setNeedOrientation.
			mBLocationStarted = true; 	
		
		return true;
	}
	

	
	public void startOrientation() {
		if(mBStartOrientationSensor) {
			mSensorManager = (SensorManager) activity.getSystemService(Activity.SENSOR_SERVICE);  
	        mAccelerSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER); 
	        mMagneticSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
	        //如果重力感应器可用，就将其监听器注册到系统中    
	        if(mAccelerSensor != null && mMagneticSensor!= null) {    
	        	mSensorManager.registerListener(this, mAccelerSensor, SensorManager.SENSOR_DELAY_UI);  
	        	mSensorManager.registerListener(this, mMagneticSensor, SensorManager.SENSOR_DELAY_UI);  
	        }
		}
	}
	
	/**
	 * mBLocationStarted stays true after this, so getLocation keeps reading last known locations.
	 */
	public void StopLocation()
	{
		if( activity== null )
			return;
		
		LocationManager locMng = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		
		locMng.removeUpdates(mLocationListener);
		locMng.removeGpsStatusListener(this);
		if(mBStartOrientationSensor && mSensorManager != null) {
			mSensorManager.unregisterListener(this, mAccelerSensor); 
			mSensorManager.unregisterListener(this, mMagneticSensor); 
		}
	}
	
	public LocationPoint getLocation()
	{
		// Before a successful start this returns 0,0, the same as when no fix is known.
		if (!mBLocationStarted) {
			mLastPoint.dLatitude = 0;
			mLastPoint.dLongitude = 0;
			return this.mLastPoint;
		}
		
		LocationManager locMng = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		
		// The provider is chosen again on each call and adopted as mStrProvider when it differs,
		// so the default follows whichever enabled provider is best now.
		String provider = locMng.getBestProvider(criteria, true); // Get provider 
		// null when every provider is off: no fix then
		Location location = provider == null ? null : locMng.getLastKnownLocation(provider); // Get location
		
		if( provider != null && provider.compareTo(mStrProvider) !=0 ) {
			// Set Default Provider
			mStrProvider = provider;
		}
		
		if(location!= null) {
			this.mLastPoint.dLatitude = location.getLatitude();
			this.mLastPoint.dLongitude = location.getLongitude();
			
			iErrorCode = 0;
			mStrError = "";
			mBLocationStatus = true;
			
			longitude = location.getLongitude();
			latitude =  location.getLatitude();
			if (location.hasAltitude())
				altitude = location.getAltitude();			
			if (location.hasAccuracy()) {
				accuracy = location.getAccuracy();
				altitude_accuracy = location.getAccuracy();
			}
			if (location.hasSpeed())
				speed = location.getSpeed();
			
			// Unlike onLocationChanged, a polled fix posts a message only when orientation is
			// enabled.
			if (mBStartOrientationSensor) {
				NDKAppFunction.JavaPostThreadMessage(nThreadId, nRootViewId, WindowsMacroDef.WM_EONMOB_GPS_LOCATION, hashCode(), 1, 0, 0);
			}

		} else {
			this.mLastPoint.dLatitude = 0;
			this.mLastPoint.dLongitude = 0;
		}
		// The same LocationPoint object is returned every time, so a caller's reference changes on
		// later calls.
		return this.mLastPoint;
	}
	
	public int getGpsStatus()
	{
		LocationManager locMng = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		GpsStatus gpsstatus = locMng.getGpsStatus(null); 
		int iMaxSatellites = gpsstatus.getMaxSatellites(); 
		Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
		 
		int count = 0; 
		// Counts satellites in the latest status but stops once count exceeds iMaxSatellites. With
		// a maximum of 3 and 5 satellites listed, count goes 1, 2, 3, 4 and the loop ends at 4.
		while (iters.hasNext() && count <= iMaxSatellites) { 
		   iters.next(); 
		   count++; 
		}
		
		return count;
	}


	
	public String getLastError()
	{
		/*
		 * LocationListener.onStatusChanged()
		 */
		
		return mStrError;
		
	}
	public int getLastErrorCode()
	{
		return iErrorCode;
	}
	

	/**
	 * Copies the fix into the public fields, clears any stored error and tells native code a fix
	 * is ready.
	 */
	@Override 
	public void onLocationChanged(Location location) 
	{		
		iErrorCode = 0;
		mStrError = "";
		mBLocationStatus = true;
		
		longitude = location.getLongitude();
		latitude =  location.getLatitude();
		if (location.hasAltitude())
			altitude = location.getAltitude();			
		if (location.hasAccuracy()) {
			accuracy = location.getAccuracy();
			altitude_accuracy = location.getAccuracy();
		}
		if (location.hasSpeed())
			speed = location.getSpeed();
		NDKAppFunction.JavaPostThreadMessage(nThreadId, nRootViewId, WindowsMacroDef.WM_EONMOB_GPS_LOCATION, hashCode(), 1, 0, 0);


	}


	@Override
  	public void onStatusChanged(String provider, int status, Bundle  extras)
	{
	  	Log.i("JaltatraMobile","Location onStatusChanged->" + String.valueOf(status));
    	// The two unavailable states each store an error and post a message with 0; AVAILABLE only
    	// clears the error without posting.
    	switch (status)
    	{
    		case LocationProvider.TEMPORARILY_UNAVAILABLE:
    			iErrorCode = 17;
    			mStrError = "GPS temporarily unavailable!";
    			NDKAppFunction.JavaPostThreadMessage(nThreadId, nRootViewId, WindowsMacroDef.WM_EONMOB_GPS_LOCATION, hashCode(), 0, 0, 0);
    			break;
    	        
    		case LocationProvider.OUT_OF_SERVICE:
    			iErrorCode = 15;
    			mStrError = "GPS out of service!";
    			NDKAppFunction.JavaPostThreadMessage(nThreadId, nRootViewId, WindowsMacroDef.WM_EONMOB_GPS_LOCATION, hashCode(), 0, 0, 0);
    			break;
    		case LocationProvider.AVAILABLE:
    			iErrorCode = 0;
    			mStrError = "";
    			break;
    	}

	}
	

	/**
     * 当前GPS开启时触发
     */
	@Override

     public void onProviderEnabled(String provider)
	{
    	 Log.i("JaltatraMobile","Location onProviderEnabled->" + provider);
     }
	
	@Override
	
     public void onProviderDisabled(String provider) {
		Log.i("JaltatraMobile","Location onProviderDisabled->" + provider);
     }
	
	@Override // Listener of GPS State
    public void onGpsStatusChanged(int event) {
        // Only satellite status events are acted on; the count computed here is not kept.
        switch (event) {
           case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
 
               LocationManager locMng = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        	   GpsStatus gpsstatus = locMng.getGpsStatus(null);
               int iMaxSatellites = gpsstatus.getMaxSatellites();
               //获取卫星颗数的默认最大值
               Iterator<GpsSatellite> iters = gpsstatus.getSatellites().iterator();
               //创建一个迭代器保存所有卫星
               int count = 0;
               while (iters.hasNext() && count <= iMaxSatellites) {
                   count++;
               }
               break; 
        }
    }
	
	
	@Override
	public void onSensorChanged(SensorEvent event) {    
	    // 判断当前是加速度传感器还是地磁场传感器事件 
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){ 
			mbGotAccelerValues = true;
			accelerometerValues = event.values;
	    } 
		
	    if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD){  
	    	mbGotMagneticValues = true;
	    	magneticFieldValues = event.values; 
        }  

	  	// The rotation matrix comes from the latest accelerometer and magnetic readings. Azimuth
	  	// values[0] is in radians, so π/2 becomes a heading of 90 and the range is -180 to 180.
	  	if (mbGotAccelerValues && mbGotMagneticValues) {
	    	SensorManager.getRotationMatrix(rotate, null, accelerometerValues, magneticFieldValues);
	  		SensorManager.getOrientation(rotate, values);
	  		
	  		//values[0]: 绕z轴转过的角度 
	        //values[1]: 绕x轴倾斜的角度 
	        //values[2]: 绕y轴倾斜的角度 
			heading = Math.toDegrees(values[0]);
	  	}    
	} 
	

	@Override  
	public void onAccuracyChanged(Sensor sensor, int accuracy) { 
	}
}
