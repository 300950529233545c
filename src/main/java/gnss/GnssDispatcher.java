package gnss;

import provider.BaseLocationRequest;

import sdk.SdkContext;

import request.RequestContext;

import callback.LocationCallback;

import com.amap.location.support.bean.location.AmapLocation;

/**
 * Delivers provider messages to one listener and applies that listener's own time and distance
 * throttling.
 */
public class GnssDispatcher
  extends BaseLocationRequest
{
  private AmapLocation lastLocation;
  private long lastUpdateTime;
  
  public GnssDispatcher(LocationCallback paramLocationCallback, RequestContext paramRequestContext)
  {
    super(paramLocationCallback, paramRequestContext);
  }
  
  @Override
  public void handleMessage(int paramInt1, int paramInt2, int paramInt3, Object paramObject)
  {
    // Location messages with a null payload and unknown codes are dropped.
    if (paramInt1 != 1)
    {
      if (paramInt1 == 2)
      {
        ((LocationCallback)getListener()).onStatusChanged((String)paramObject, paramInt2);
        return;
      }
      if (paramInt1 == 3)
      {
        ((LocationCallback)getListener()).onProviderDisabled((String)paramObject);
        return;
      }
      if (paramInt1 == 4)
      {
        ((LocationCallback)getListener()).onProviderEnabled((String)paramObject);
        return;
      }
    }
    else if (paramObject != null)
    {
      AmapLocation localAmapLocation = (AmapLocation)paramObject;
      // diagnosis locations are skipped for listeners that filter them
      if ((!((LocationCallback)getListener()).isFilterDiagnosis()) || (localAmapLocation.getDiagnosisType() <= 0))
      {
        // Listeners asking for at most 1000 ms and 1 m get every fix unthrottled.
        if ((((LocationCallback)getListener()).getMinTime() <= 1000L) && (((LocationCallback)getListener()).getMinDistance() <= 1.0D))
        {
          ((LocationCallback)getListener()).onLocationChanged(localAmapLocation);
          return;
        }
        long elapsed = SdkContext.getClock().getElapsedRealtime() - this.lastUpdateTime;
        // Either condition delivers. With minTime 5000 ms and minDistance 50 m, a fix 60 m away
        // after 1 s passes.
        if ((localAmapLocation.distanceTo(this.lastLocation) > ((LocationCallback)getListener()).getMinDistance()) || (elapsed > ((LocationCallback)getListener()).getMinTime()))
        {
          // State changes only on delivery, so skipped fixes are measured against the last
          // delivered one.
          this.lastUpdateTime = SdkContext.getClock().getElapsedRealtime();
          this.lastLocation = localAmapLocation;
          ((LocationCallback)getListener()).onLocationChanged(localAmapLocation);
          return;
        }
      }
    }
  }
}
