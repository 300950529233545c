/*
 * Keeps one platform location subscription, GNSS for "gps" and generic updates otherwise, shared
 * by every registered callback. updateRequest merges the listeners' minimum time and distance into
 * the smallest values and registers the internal gnssListener. That listener fans each event out
 * through notifyRequests to the per-listener GnssDispatcher objects built by createRequest. For
 * "gps", configuration can add a location-mode observer and a lost-fix retry listener. Both
 * restart GNSS; they are registered when a request succeeds and unregistered when the last
 * listener leaves.
 */
package gnss;

import retry.GnssRetryCallback;
import retry.GnssRetryManager;

import service.LocationService;

import sdk.SdkContext;

import config.ConfigStore;

import provider.BaseLocationRequest;
import provider.LocationProviderBase;

import request.RequestContext;

import log.Logger;

import callback.LocationCallback;

import observer.LocationModeObserver;

import event.EventReporter;

import com.amap.location.support.bean.location.AmapLocation;

import java.util.Set;

import org.json.JSONObject;

public class GnssLocationProvider
  extends LocationProviderBase
{
  private boolean hasFix;
  private LocationModeListener modeListener;
  private LoseRetryListener loseRetryListener;
  private String provider;
  /**
   * Prefixed with the provider in the constructor, so "gps" yields the log tag "gpslocmgr".
   */
  private String tag = "locmgr";
  /**
   * The MAX values mean no active request; they are restored whenever registration fails or the
   * subscription stops.
   */
  private long minTime = Long.MAX_VALUE;
  private double minDistance = Double.MAX_VALUE;
  /**
   * Reused for every request log and cleared at the start of each one.
   */
  private StringBuffer logBuffer = new StringBuffer();
  /**
   * The message numbers sent here are the ones GnssDispatcher.handleMessage switches on: 1
   * location, 2 status, 3 disabled, 4 enabled.
   */
  private LocationCallback gnssListener = new LocationCallback("GnssLocationManager")
  {
    @Override
    public void onLocationChanged(AmapLocation location)
    {
      GnssLocationProvider.this.notifyRequests(1, location);
      // Each delivered fix refreshes the retry listener's last-fix time, which postpones a
      // lost-fix restart.
      if (GnssLocationProvider.this.loseRetryListener != null) {
        GnssLocationProvider.this.loseRetryListener.checkTimeout();
      }
    }
    
    @Override
    public void onProviderEnabled(String provider)
    {
      GnssLocationProvider.this.notifyRequests(4, provider);
    }
    
    @Override
    public void onProviderDisabled(String provider)
    {
      GnssLocationProvider.this.notifyRequests(3, provider);
    }
    
    @Override
    public void onStatusChanged(String provider, int status)
    {
      GnssLocationProvider.this.notifyRequestsWithArg(2, status, 0, provider);
    }
  };
  
  public GnssLocationProvider(String provider)
  {
    this.provider = provider;
    this.tag = provider + this.tag;
    if ("gps".equals(this.provider)) {
      try
      {
        // Helpers are created only for "gps". A configuration exception is logged, and any helper
        // not yet created stays null.
        if (ConfigStore.getInstance().getBoolean("gnssReset", false)) {
          this.modeListener = new LocationModeListener();
        }
        // The timeout is compared against elapsed-realtime differences; zero or less disables
        // lost-fix retries.
        long loseTimeout = ConfigStore.getInstance().getLong("gllt", 0);
        if (loseTimeout > 0L) {
          this.loseRetryListener = new LoseRetryListener(loseTimeout);
        }
        return;
      }
      catch (Exception e)
      {
        Logger.error(e);
      }
    }
  }
  
  /**
   * Removal must use the same service method as registration, which is chosen by provider name.
   */
  private void unregisterListener()
  {
    if ("gps".equals(this.provider))
    {
      LocationService.getInstance().removeGnssUpdates(this.gnssListener);
      return;
    }
    LocationService.getInstance().removeLocationUpdates(this.gnssListener);
  }
  
  private void logRequestInfo()
  {
    try
    {
      this.logBuffer.setLength(0);
      this.logBuffer.append(this.provider + " req info ").append(this.minTime).append(",");
      this.logBuffer.append(this.minDistance).append(",");
      this.logBuffer.append(this.running).append(",");
      this.logBuffer.append(getListenerCount()).append("[");
      // Logs name, identity, minimum time, minimum distance and the diagnosis flag of each
      // listener, separated by "*".
      for (LocationCallback callback : (Set<LocationCallback>) getListeners())
      {
        if (callback != null) {
          this.logBuffer.append(callback.getName()).append(",").append(callback.toString()).append(",").append(callback.getMinTime()).append(",").append(callback.getMinDistance()).append(",").append(callback.isFilterDiagnosis()).append("*");
        }
      }
      this.logBuffer.append("]");
      Logger.info(this.tag, this.logBuffer.toString());
      return;
    }
    catch (Exception e)
    {
      Logger.error(e);
    }
  }
  
  public BaseLocationRequest createLocationRequest(LocationCallback callback, RequestContext context)
  {
    return new GnssDispatcher(callback, context);
  }
  
  @Override
  public BaseLocationRequest createRequest(Object callback, RequestContext context)
  {
    return createLocationRequest((LocationCallback)callback, context);
  }
  
  public boolean isEnabled()
  {
    return this.running;
  }
  
  /**
   * Restarts only while subscribed, with GPS enabled in settings, and for the "gps" provider.
   */
  public void restartGnss()
  {
    if ((this.running) && (SdkContext.getModules().getLocationSettings().isGpsEnabled()) && ("gps".equals(this.provider))) {
      LocationService.getInstance().restartGnss();
    }
  }
  
  @Override
  public synchronized void updateRequest()
  {
    logRequestInfo();
    int count = getListenerCount();
    boolean filterDiagnosis = false;
    if (count > 0)
    {
      boolean wasRunning = this.running;
      boolean needRequest = true;
      // with unchanged parameters a running request is only renewed when hasFix is set
      boolean forceRequest = !(wasRunning && !this.hasFix);
      double distance = Double.MAX_VALUE;
      long time = Long.MAX_VALUE;
      // Listeners (1000 ms, 5 m) and (5000 ms, 0 m) merge to 1000 ms and 0 m; diagnosis filtering
      // is on if any listener asks for it.
      for (LocationCallback callback : (Set<LocationCallback>) getListeners())
      {
        time = Math.min(time, callback.getMinTime());
        distance = Math.min(distance, callback.getMinDistance());
        filterDiagnosis |= callback.isFilterDiagnosis();
      }
      if ((this.minTime == time) && (this.minDistance == distance))
      {
        needRequest = forceRequest;
      }
      else
      {
        this.minTime = time;
        this.minDistance = distance;
      }
      // These merged values are copied onto the shared listener on every call, even when no new
      // registration follows.
      this.gnssListener.setFilterDiagnosis(filterDiagnosis);
      this.gnssListener.setMinDistance(this.minDistance);
      this.gnssListener.setMinTime(this.minTime);
      if (needRequest)
      {
        // Drops the current registration before registering again with the new values.
        if (this.running) {
          unregisterListener();
        }
        this.running = "gps".equals(this.provider) ? LocationService.getInstance().requestGnssUpdates(this.gnssListener, SdkContext.getLooper()) : LocationService.getInstance().requestLocationUpdates(this.gnssListener, SdkContext.getLooper());
        if ((this.modeListener != null) && (this.running)) {
          this.modeListener.register();
        }
        if ((this.loseRetryListener != null) && (this.running)) {
          GnssRetryManager.register(this.loseRetryListener);
        }
        // Resetting the cached minimums after a failed registration makes the next call see
        // changed parameters and try again.
        if (!this.running)
        {
          this.minTime = Long.MAX_VALUE;
          this.minDistance = Double.MAX_VALUE;
        }
        else
        {
          // Recorded after each successful registration; later calls with unchanged parameters
          // re-register only if this is set.
          this.hasFix = SdkContext.getModules().getStatusMonitor().hasGnssFix();
        }
      }
    }
    else if ((getListenerCount() == 0) && (this.running))
    {
      this.running = false;
      this.minTime = Long.MAX_VALUE;
      this.minDistance = Double.MAX_VALUE;
      unregisterListener();
      // With no listeners left, the optional helpers are detached as well, so no restarts happen
      // while stopped.
      LocationModeListener localModeListener = this.modeListener;
      if (localModeListener != null) {
        localModeListener.unregister();
      }
      LoseRetryListener localLoseRetryListener = this.loseRetryListener;
      if (localLoseRetryListener != null) {
        GnssRetryManager.unregister(localLoseRetryListener);
      }
    }
    // Called on every update, whether or not the subscription changed.
    LocationService.getInstance().refreshStatus();
  }
  
  /**
   * Restarts GNSS when status callbacks keep arriving but no fix has been delivered within
   * timeoutMs.
   */
  private class LoseRetryListener
    implements GnssRetryCallback
  {
    private long lastRetryTime = 0L;
    private long lastFixTime = 0L;
    private long timeoutMs;
    
    public LoseRetryListener(long timeoutMs)
    {
      this.timeoutMs = timeoutMs;
    }
    
    /**
     * Called for each delivered location. A fix within 2 s of the last restart reports event
     * 100770.
     */
    public void checkTimeout()
    {
      long now = SdkContext.getClock().getElapsedRealtime();
      this.lastFixTime = now;
      if (now - this.lastRetryTime < 2000L) {
        EventReporter.report(100770);
      }
    }
    
    @Override
    public long getInterval()
    {
      return 1L;
    }
    
    @Override
    public void onStatusChanged(int status)
    {
      // With timeoutMs 10000, a status-1 callback while GNSS runs and 12 s after the last fix
      // triggers a restart. lastFixTime starts at 0, so before any fix the elapsed clock value
      // itself is compared.
      if ((status == 1) && (GnssRetryManager.isGnssRunning()) && (SdkContext.getClock().getElapsedRealtime() - this.lastFixTime >= this.timeoutMs))
      {
        GnssLocationProvider.this.restartGnss();
        EventReporter.report(100769);
        this.lastRetryTime = SdkContext.getClock().getElapsedRealtime();
        Logger.info(GnssLocationProvider.this.tag, "gnss lose retryStart");
      }
    }
  }
  
  /**
   * Restarts GNSS when a type-1 mode change arrives with GPS enabled after GPS was seen disabled.
   */
  private class LocationModeListener
    implements LocationModeObserver
  {
    private boolean registered;
    private boolean pendingChange = false;
    
    private LocationModeListener() {}
    
    @Override
    public void onModeChanged(long type, JSONObject json)
    {
      // A type-1 event with GPS off only marks the change as pending; the next type-1 event with
      // GPS on performs the restart.
      if ((type == 1L) && (GnssLocationProvider.this.running))
      {
        if (!SdkContext.getModules().getLocationSettings().isGpsEnabled())
        {
          this.pendingChange = true;
          return;
        }
        if (this.pendingChange)
        {
          this.pendingChange = false;
          GnssLocationProvider.this.restartGnss();
          Logger.info(GnssLocationProvider.this.tag, "location mode change request: " + "gps".equals(GnssLocationProvider.this.provider));
          return;
        }
      }
    }
    
    public void register()
    {
      if (this.registered) {
        return;
      }
      // If GPS is already off at registration, turning it on later restarts GNSS. The registered
      // flag makes repeated register and unregister calls do nothing.
      this.pendingChange = !SdkContext.getModules().getLocationSettings().isGpsEnabled();
      SdkContext.getModules().getStatusMonitor().addObserver(this, SdkContext.getLooper());
      this.registered = true;
    }
    
    public void unregister()
    {
      if (!this.registered) {
        return;
      }
      this.pendingChange = false;
      SdkContext.getModules().getStatusMonitor().removeObserver(this);
      this.registered = false;
    }
    
    @Override
    public long getInterval()
    {
      return 1L;
    }
  }
}
