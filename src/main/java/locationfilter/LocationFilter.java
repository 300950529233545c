package locationfilter;

import util.LocationUtils;
import util.TimeUtils;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.autonavi.aps.amapapi.model.AMapLocationServer;

/**
 * Keeps state between calls to smooth gps fixes and hold server locations steady against jitter or
 * coarse updates.
 */
public class LocationFilter
{
  AMapLocationServer lastServerLocation = null;
  long lastAcceptedTime = 0L;
  long lastConflictTime = 0L;
  private boolean enabled = true;
  int lastLocationType = 0;
  long lastCallTime = 0L;
  AMapLocation lastLocation = null;
  long lastCheckTime = 0L;
  
  /**
   * Mutates and returns its argument. When enabled and recent, types 5 and 6 become 4. Otherwise
   * the type is overwritten with the last seen type.
   */
  AMapLocationServer adjustLocationType(AMapLocationServer paramAMapLocationServer)
  {
    if (LocationUtils.isValidServerLocation(paramAMapLocationServer))
    {
      int i;
      if ((this.enabled) && (TimeUtils.isRecent(paramAMapLocationServer.getTime())))
      {
        if ((paramAMapLocationServer.getLocationType() != 5) && (paramAMapLocationServer.getLocationType() != 6)) {
          return paramAMapLocationServer;
        }
        i = 4;
      }
      else
      {
        i = this.lastLocationType;
      }
      paramAMapLocationServer.setLocationType(i);
      return paramAMapLocationServer;
    }
    return paramAMapLocationServer;
  }
  
  public AMapLocationServer filterServer(AMapLocationServer paramAMapLocationServer)
  {
    return paramAMapLocationServer;
  }
  
  public AMapLocation smoothLocation(AMapLocation paramAMapLocation)
  {
    if (LocationUtils.isValidLocation(paramAMapLocation))
    {
      long elapsed = LocationUtils.currentTime() - this.lastCheckTime;
      this.lastCheckTime = LocationUtils.currentTime();
      // With calls more than 5 s apart, the fix passes through and lastLocation is not updated.
      if (elapsed <= 5000L)
      {
        if (this.lastLocation == null)
        {
          this.lastLocation = paramAMapLocation;
          return paramAMapLocation;
        }
        // Only a previous gps fix, type 1 or provider gps, serves as reference.
        if ((1 != this.lastLocation.getLocationType()) && (!"gps".equalsIgnoreCase(this.lastLocation.getProvider())))
        {
          this.lastLocation = paramAMapLocation;
          return paramAMapLocation;
        }
        if ((this.lastLocation.getAltitude() == paramAMapLocation.getAltitude()) && (this.lastLocation.getLongitude() == paramAMapLocation.getLongitude()))
        {
          this.lastLocation = paramAMapLocation;
          return paramAMapLocation;
        }
        long timeDelta = Math.abs(paramAMapLocation.getTime() - this.lastLocation.getTime());
        // Fixes more than 30 s apart are not compared.
        if (30000L < timeDelta)
        {
          this.lastLocation = paramAMapLocation;
          return paramAMapLocation;
        }
        // a jump farther than the reachable distance keeps the previous gps fix
        float maxMove = (this.lastLocation.getSpeed() + paramAMapLocation.getSpeed()) * timeDelta / 2000.0F;
        // Example: speeds 10 and 20 m/s, 4000 ms apart, give maxMove 30*4000/2000 = 60. With
        // accuracies 10 and 20 the limit is 60 + 60 + 3000 = 3120 m.
        if (LocationUtils.distance(paramAMapLocation, this.lastLocation) > maxMove + (this.lastLocation.getAccuracy() + paramAMapLocation.getAccuracy()) * 2.0F + 3000.0F) {
          // The rejected fix is not stored, so the next one is checked against the same reference.
          return this.lastLocation;
        }
        this.lastLocation = paramAMapLocation;
        return paramAMapLocation;
      }
    }
    return paramAMapLocation;
  }
  
  public AMapLocationServer filterServerLocation(AMapLocationServer paramAMapLocationServer)
  {
    // After more than 30 s without calls, the new location is taken as is.
    if (LocationUtils.currentTime() - this.lastCallTime > 30000L)
    {
      this.lastServerLocation = paramAMapLocationServer;
      this.lastCallTime = LocationUtils.currentTime();
      return this.lastServerLocation;
    }
    this.lastCallTime = LocationUtils.currentTime();
    if ((LocationUtils.isValidServerLocation(this.lastServerLocation)) && (LocationUtils.isValidServerLocation(paramAMapLocationServer)))
    {
      // Same timestamp with accuracy under 300 is returned without changing state.
      if ((paramAMapLocationServer.getTime() == this.lastServerLocation.getTime()) && (paramAMapLocationServer.getAccuracy() < 300.0F)) {
        return paramAMapLocationServer;
      }
      if ("gps".equals(paramAMapLocationServer.getProvider()))
      {
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = paramAMapLocationServer;
        return paramAMapLocationServer;
      }
      if (paramAMapLocationServer.getCoord() != this.lastServerLocation.getCoord())
      {
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = paramAMapLocationServer;
        return paramAMapLocationServer;
      }
      if ((paramAMapLocationServer.getBuildingId() != null) && (!paramAMapLocationServer.getBuildingId().equals(this.lastServerLocation.getBuildingId())) && (!TextUtils.isEmpty(paramAMapLocationServer.getBuildingId())))
      {
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = paramAMapLocationServer;
        return paramAMapLocationServer;
      }
      // Read by adjustLocationType when disabled or stale.
      this.lastLocationType = paramAMapLocationServer.getLocationType();
      float distance = LocationUtils.distance(paramAMapLocationServer, this.lastServerLocation);
      float lastAccuracy = this.lastServerLocation.getAccuracy();
      float accuracy = paramAMapLocationServer.getAccuracy();
      float accuracyDelta = accuracy - lastAccuracy;
      long now = LocationUtils.currentTime();
      long sinceAccepted = now - this.lastAcceptedTime;
      // Conflict handling applies when accuracy drops from 100 or less to over 299, or stays over
      // 299.
      if ((((lastAccuracy <= 100.0F) && (accuracy > 299.0F)) ? 1 : 0) == 0 && (((lastAccuracy > 299.0F) && (accuracy > 299.0F)) ? 1 : 0) == 0)
      {
        // Improving from over 299 to under 100 is accepted at once.
        if ((accuracy < 100.0F) && (lastAccuracy > 299.0F))
        {
          this.lastAcceptedTime = now;
          this.lastServerLocation = paramAMapLocationServer;
          this.lastConflictTime = 0L;
          return paramAMapLocationServer;
        }
        if (accuracy <= 299.0F) {
          this.lastConflictTime = 0L;
        }
        // Moves of 0.1 to 10 m keep the previous location unless accuracy improved by over 300 and
        // at least halved, such as 500 to 150.
        if ((distance < 10.0F) && (distance > 0.1D) && (accuracy > 5.0F))
        {
          if (accuracyDelta >= -300.0F) {
            return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
          }
          if (lastAccuracy / accuracy >= 2.0F)
          {
            this.lastAcceptedTime = now;
            this.lastServerLocation = paramAMapLocationServer;
            return paramAMapLocationServer;
          }
          return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
        }
        // Accuracy worse by 300 or more replaces only after 30 s since the last acceptance.
        if (accuracyDelta >= 300.0F)
        {
          if (sinceAccepted >= 30000L)
          {
            this.lastAcceptedTime = LocationUtils.currentTime();
            this.lastServerLocation = paramAMapLocationServer;
            return paramAMapLocationServer;
          }
          return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
        }
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = paramAMapLocationServer;
        return paramAMapLocationServer;
      }
      // a coarse location is only accepted after it has persisted for 30 seconds
      long conflictTime = this.lastConflictTime;
      if (conflictTime == 0L)
      {
        // The first coarse location only starts the timer.
        this.lastConflictTime = now;
      }
      else if (now - conflictTime > 30000L)
      {
        this.lastAcceptedTime = now;
        this.lastServerLocation = paramAMapLocationServer;
        this.lastConflictTime = 0L;
        return paramAMapLocationServer;
      }
      return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
    }
    // Without two valid locations to compare, the new one is taken.
    this.lastAcceptedTime = LocationUtils.currentTime();
    this.lastServerLocation = paramAMapLocationServer;
    return paramAMapLocationServer;
  }
  
  /**
   * Leaves lastCallTime, lastLocationType and enabled unchanged.
   */
  public void reset()
  {
    this.lastServerLocation = null;
    this.lastAcceptedTime = 0L;
    this.lastConflictTime = 0L;
    this.lastLocation = null;
    this.lastCheckTime = 0L;
  }
  
  public void setEnabled(boolean paramBoolean)
  {
    this.enabled = paramBoolean;
  }
}
