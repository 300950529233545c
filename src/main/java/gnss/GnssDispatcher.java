/*
 * Forwards messages from the shared location provider to one listener's callback: type 1 carries a
 * location, 2 a status change, 3 a disabled provider and 4 an enabled provider. Locations are
 * throttled per listener by its minimum time and distance, using the last delivered location and
 * time kept in this object.
 */
package gnss;

import provider.BaseLocationRequest;

import sdk.SdkContext;

import request.RequestContext;

import callback.LocationCallback;

import com.amap.location.support.bean.location.AmapLocation;

public class GnssDispatcher
  extends BaseLocationRequest
{
  private AmapLocation lastLocation;
  private long lastUpdateTime;
  
  public GnssDispatcher(LocationCallback callback, RequestContext context)
  {
    super(callback, context);
  }
  
  @Override
  public void handleMessage(int msgType, int arg1, int arg2, Object obj)
  {
    if (msgType != 1)
    {
      if (msgType == 2)
      {
        ((LocationCallback)getListener()).onStatusChanged((String)obj, arg1);
        return;
      }
      if (msgType == 3)
      {
        ((LocationCallback)getListener()).onProviderDisabled((String)obj);
        return;
      }
      if (msgType == 4)
      {
        ((LocationCallback)getListener()).onProviderEnabled((String)obj);
        return;
      }
    }
    else if (obj != null)
    {
      AmapLocation location = (AmapLocation)obj;
      // diagnosis locations are skipped for listeners that filter them
      if ((!((LocationCallback)getListener()).isFilterDiagnosis()) || (location.getDiagnosisType() <= 0))
      {
        // A listener asking for at most 1000 ms and 1 m gets every location directly, so
        // lastLocation and lastUpdateTime stay unchanged on this path.
        if ((((LocationCallback)getListener()).getMinTime() <= 1000L) && (((LocationCallback)getListener()).getMinDistance() <= 1.0D))
        {
          ((LocationCallback)getListener()).onLocationChanged(location);
          return;
        }
        long elapsed = SdkContext.getClock().getElapsedRealtime() - this.lastUpdateTime;
        // With minTime 5000 and minDistance 50, a fix 60 m from the last delivered one, or one
        // arriving 6 s after it, is delivered and becomes the new reference; anything else is
        // dropped.
        if ((location.distanceTo(this.lastLocation) > ((LocationCallback)getListener()).getMinDistance()) || (elapsed > ((LocationCallback)getListener()).getMinTime()))
        {
          this.lastUpdateTime = SdkContext.getClock().getElapsedRealtime();
          this.lastLocation = location;
          ((LocationCallback)getListener()).onLocationChanged(location);
          return;
        }
      }
    }
  }
}
