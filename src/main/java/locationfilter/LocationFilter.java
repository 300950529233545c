/*
 * Stabilizes location output. smoothLocation rejects GPS jumps that are implausible for the
 * reported speeds and accuracies. filterServerLocation decides whether a new server location
 * replaces the last accepted one, judging by accuracy, coordinates, building, provider and elapsed
 * time. A rejected location yields the previously accepted one with its type adjusted. reset
 * clears the stored fixes and timestamps; setEnabled controls how types are rewritten.
 */
package locationfilter;

import util.LocationUtils;
import util.TimeUtils;

import android.text.TextUtils;

import com.amap.api.location.AMapLocation;
import com.autonavi.aps.amapapi.model.AMapLocationServer;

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
   * For a valid location, while enabled and recent, wifi and cell types become FIX_CACHE and other
   * types stay. When disabled or stale, the type becomes the last type recorded by
   * filterServerLocation.
   */
  AMapLocationServer adjustLocationType(AMapLocationServer location)
  {
    if (LocationUtils.isValidServerLocation(location))
    {
      int type;
      if ((this.enabled) && (TimeUtils.isRecent(location.getTime())))
      {
        if ((location.getLocationType() != AMapLocation.LOCATION_TYPE_WIFI) && (location.getLocationType() != AMapLocation.LOCATION_TYPE_CELL)) {
          return location;
        }
        type = AMapLocation.LOCATION_TYPE_FIX_CACHE;
      }
      else
      {
        type = this.lastLocationType;
      }
      location.setLocationType(type);
      return location;
    }
    return location;
  }
  
  public AMapLocationServer filterServer(AMapLocationServer location)
  {
    return location;
  }
  
  public AMapLocation smoothLocation(AMapLocation location)
  {
    if (LocationUtils.isValidLocation(location))
    {
      // Calls more than 5 s apart pass through unfiltered and leave lastLocation untouched; only
      // the check time moves.
      long elapsed = LocationUtils.currentTime() - this.lastCheckTime;
      this.lastCheckTime = LocationUtils.currentTime();
      if (elapsed <= 5000L)
      {
        if (this.lastLocation == null)
        {
          this.lastLocation = location;
          return location;
        }
        // Filtering only applies when the previous fix came from GPS.
        if ((AMapLocation.LOCATION_TYPE_GPS != this.lastLocation.getLocationType()) && (!"gps".equalsIgnoreCase(this.lastLocation.getProvider())))
        {
          this.lastLocation = location;
          return location;
        }
        if ((this.lastLocation.getAltitude() == location.getAltitude()) && (this.lastLocation.getLongitude() == location.getLongitude()))
        {
          this.lastLocation = location;
          return location;
        }
        long timeDelta = Math.abs(location.getTime() - this.lastLocation.getTime());
        if (30000L < timeDelta)
        {
          this.lastLocation = location;
          return location;
        }
        // a jump farther than the reachable distance keeps the previous gps fix
        float maxMove = (this.lastLocation.getSpeed() + location.getSpeed()) * timeDelta / 2000.0F;
        if (LocationUtils.distance(location, this.lastLocation) > maxMove + (this.lastLocation.getAccuracy() + location.getAccuracy()) * 2.0F + 3000.0F) {
          // The anchor is not replaced, so later fixes are still compared against this last
          // accepted GPS fix.
          return this.lastLocation;
        }
        this.lastLocation = location;
        return location;
      }
    }
    return location;
  }
  
  public AMapLocationServer filterServerLocation(AMapLocationServer location)
  {
    // After more than 30 s without a call, the new location is accepted unconditionally.
    if (LocationUtils.currentTime() - this.lastCallTime > 30000L)
    {
      this.lastServerLocation = location;
      this.lastCallTime = LocationUtils.currentTime();
      return this.lastServerLocation;
    }
    this.lastCallTime = LocationUtils.currentTime();
    if ((LocationUtils.isValidServerLocation(this.lastServerLocation)) && (LocationUtils.isValidServerLocation(location)))
    {
      // A repeat with the same timestamp and accuracy under 300 is returned but not stored.
      if ((location.getTime() == this.lastServerLocation.getTime()) && (location.getAccuracy() < 300.0F)) {
        return location;
      }
      if ("gps".equals(location.getProvider()))
      {
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = location;
        return location;
      }
      if (location.getCoord() != this.lastServerLocation.getCoord())
      {
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = location;
        return location;
      }
      if ((location.getBuildingId() != null) && (!location.getBuildingId().equals(this.lastServerLocation.getBuildingId())) && (!TextUtils.isEmpty(location.getBuildingId())))
      {
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = location;
        return location;
      }
      // Recorded so adjustLocationType can reuse it when the stored location is returned stale or
      // while disabled.
      this.lastLocationType = location.getLocationType();
      float distance = LocationUtils.distance(location, this.lastServerLocation);
      float lastAccuracy = this.lastServerLocation.getAccuracy();
      float accuracy = location.getAccuracy();
      float accuracyDelta = accuracy - lastAccuracy;
      long now = LocationUtils.currentTime();
      long sinceAccepted = now - this.lastAcceptedTime;
      // The conflict path below is taken when the new accuracy exceeds 299 and the previous
      // accuracy is at most 100 or above 299.
      if ((((lastAccuracy <= 100.0F) && (accuracy > 299.0F)) ? 1 : 0) == 0 && (((lastAccuracy > 299.0F) && (accuracy > 299.0F)) ? 1 : 0) == 0)
      {
        // Going from coarse to under 100 is accepted immediately and ends any pending conflict.
        if ((accuracy < 100.0F) && (lastAccuracy > 299.0F))
        {
          this.lastAcceptedTime = now;
          this.lastServerLocation = location;
          this.lastConflictTime = 0L;
          return location;
        }
        if (accuracy <= 299.0F) {
          this.lastConflictTime = 0L;
        }
        // For a small move of 0.1 to 10 m, last 500 and new 290 (delta -210) keeps the old fix.
        // Last 450 and new 120 (delta -330, ratio 3.75) accepts the new one.
        if ((distance < 10.0F) && (distance > 0.1D) && (accuracy > 5.0F))
        {
          if (accuracyDelta >= -300.0F) {
            return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
          }
          if (lastAccuracy / accuracy >= 2.0F)
          {
            this.lastAcceptedTime = now;
            this.lastServerLocation = location;
            return location;
          }
          return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
        }
        // A location worse by 300 or more replaces the stored one only after 30 s since the last
        // acceptance.
        if (accuracyDelta >= 300.0F)
        {
          if (sinceAccepted >= 30000L)
          {
            this.lastAcceptedTime = LocationUtils.currentTime();
            this.lastServerLocation = location;
            return location;
          }
          return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
        }
        this.lastAcceptedTime = LocationUtils.currentTime();
        this.lastServerLocation = location;
        return location;
      }
      // a coarse location is only accepted after it has persisted for 30 seconds
      long conflictTime = this.lastConflictTime;
      // The first coarse location starts the timer and the old fix is returned. A coarse location
      // arriving more than 30 s later replaces it, unless a better one cleared the timer in
      // between.
      if (conflictTime == 0L)
      {
        this.lastConflictTime = now;
      }
      else if (now - conflictTime > 30000L)
      {
        this.lastAcceptedTime = now;
        this.lastServerLocation = location;
        this.lastConflictTime = 0L;
        return location;
      }
      return this.lastServerLocation = adjustLocationType(this.lastServerLocation);
    }
    // If either the stored or the new location is invalid, the new one is accepted as is.
    this.lastAcceptedTime = LocationUtils.currentTime();
    this.lastServerLocation = location;
    return location;
  }
  
  /**
   * lastCallTime and lastLocationType are kept across resets.
   */
  public void reset()
  {
    this.lastServerLocation = null;
    this.lastAcceptedTime = 0L;
    this.lastConflictTime = 0L;
    this.lastLocation = null;
    this.lastCheckTime = 0L;
  }
  
  public void setEnabled(boolean enabled)
  {
    this.enabled = enabled;
  }
}
