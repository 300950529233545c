package com.aldador.aldadorMap;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.List;

/**
 * Wraps LocationManager with one GPS and one network listener. Both write the same fields, so the
 * latest fix from either provider wins.
 */
public class MyLocation {
	
    MyLocationListener gpsListener = new MyLocationListener();
	
    MyLocationListener networkListener = new MyLocationListener();
	
	Context context = null;
	
	LocationManager mLManager = null;
	
	OLocation ol = null;
	
	public MyLocation( Context cont, OLocation oLoc )
	{
		context = cont;
		ol = oLoc;
		
		mLManager = (LocationManager)context.getSystemService( Context.LOCATION_SERVICE );
		
		 List<String> providers = mLManager.getAllProviders();
		 if( providers != null )
		 {
			 providers.contains( LocationManager.GPS_PROVIDER );
		 }
	}
	
	public int RegisterLocationChange( int periodTime, int distance )
	{
		if( mLManager == null )
			return -1;
		
		// Each provider is registered on its own and its exception swallowed, so a missing
		// provider does not block the other. The result is 0 even if both fail.
		try {
			mLManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 
					periodTime, 
					distance, 
					gpsListener);
		} catch (Exception e) {

		}
		
        // Register for network provider updates as well.
        try {
        	mLManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 
        			periodTime, 
        			distance, 
        			networkListener);
        } catch (Exception e) {
        }
        
		return 0;
	}
	
	public int UnRegisterLocationChange()
	{
		if( mLManager == null )
			return -1;
		//移除某个已注册的定位监听器
		mLManager.removeUpdates(gpsListener);
		mLManager.removeUpdates(networkListener);
		return 0;
	}
	
	public static final int GPS_TIME_OUT_SECOND = 15;
	
	public boolean isTimeOut()
	{
		long lCurSysTime = System.currentTimeMillis();
		
		// lLastSysTime starts at 0, so this reports a timeout until the first fix arrives and
		// again 15 000 ms after the last one.
		if( lCurSysTime - lLastSysTime > GPS_TIME_OUT_SECOND*1000 )
			 return true;
		
		return false;
	}
	
	public long lLastSysTime = 0;
	public Location lastLocation = null;

	public Location getLastLocation()
	{
		 return lastLocation;
	}
	
	
	/**
	 * Unlike getLastLocation, this returns null once the last fix is older than
	 * GPS_TIME_OUT_SECOND.
	 */
	public Location getLocation()
	{
		Location l = lastLocation;
		
		if( l != null )
		{
			if( isTimeOut() )
				l = null;
		}

		return l;
	}
	class MyLocationListener implements LocationListener
	{
		@Override
		public void onLocationChanged( final Location loc )
		{
			oLog.dLogI( this.getClass().getSimpleName(), "onLocationChanged Got New Location of provider:" + loc.getProvider());  
			lLastSysTime = System.currentTimeMillis();
			
			// This may hold a network fix.
			lastLocation = loc;
        }

		@Override
		public void onProviderDisabled(String arg0)
		{
		}

		@Override
		public void onProviderEnabled(String arg0)
		{
		}

		@Override
		public void onStatusChanged(String arg0, int arg1, Bundle arg2)
		{
		}
    }


    /**
     * 120 000 ms.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;

    public void showLocation(final Location location)
    {
    	if (location == null)
    	{
    		oLog.dLogI("GPSTEST", "null location");
    		return;
    	}

		oLog.dLogI( this.getClass().getSimpleName(), "showLocation Latitude:"+String.valueOf(location.getLatitude())+" Longitude:"+ String.valueOf( location.getLongitude() ) + " Accuracy:"+ String.valueOf(location.getAccuracy()));
    }
    
    /** Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    protected boolean isBetterLocation(final Location location, final Location currentBestLocation) {
    	if (currentBestLocation == null) {
    		// A new location is always better than no location
    		return true;
    	}

    	// Check whether the new location fix is newer or older
    	final long timeDelta = location.getTime() - currentBestLocation.getTime();
    	final boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
    	final boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
    	final boolean isNewer = timeDelta > 0;

    	// If it's been more than two minutes since the current location, use the new location

    	if (isSignificantlyNewer) {
    		return true;
    		// If the new location is more than two minutes older, it must be worse
    	}else if (isSignificantlyOlder) {
    		return false;
    	}

    	// Check whether the new location fix is more or less accurate
    	final int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
    	final boolean isLessAccurate = accuracyDelta > 0;
    	final boolean isMoreAccurate = accuracyDelta < 0;
    	final boolean isSignificantlyLessAccurate = accuracyDelta > 200;

    	// Check if the old and new location are from the same provider
    	final boolean isFromSameProvider = isSameProvider(location.getProvider(),currentBestLocation.getProvider());

    	// Determine location quality using a combination of timeliness and accuracy
    	if (isMoreAccurate) {
    		// Order matters: better accuracy wins regardless of age. A newer fix of equal accuracy
    		// wins next. A newer fix up to 200 m worse wins only from the same provider.
    		return true;
    	}else if (isNewer && !isLessAccurate) {
    		return true;
    	}else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
    		return true;
    	}

    	return false;
    }

    /** Checks whether two providers are the same 
     */
    private boolean isSameProvider(String provider1, String provider2) {
    	// A null provider matches only another null.
    	if (provider1 == null) {
    		return provider2 == null;
    	}
    	return provider1.equals(provider2);
    }

}
