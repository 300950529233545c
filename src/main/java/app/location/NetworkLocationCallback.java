/*
 * Receives messages for a network location request, takes a location and an fps object from type-1
 * messages, and stores them on the NetworkRequest when the filter and interval rules allow;
 * immediate requests are then handed to the dispatcher.
 */
package app.location;

import com.amap.location.support.bean.AmapFps;
import com.amap.location.support.bean.location.AmapLocationNetwork;

import base.BaseLocationRequest;
import core.RequestContext;
import log.Logger;
import request.NetworkRequest;
import services.Services;

public class NetworkLocationCallback extends BaseLocationRequest {
  public NetworkLocationCallback(NetworkRequest param, RequestContext context) {
    super(param, context);
  }

  @Override
  public void onMessage(int requestType, int priority, int priorityBase, Object obj) {
    if (requestType == 1 && obj != null) {
      Object[] loc = (Object[]) obj;
      // Type-1 payloads must carry at least the location and the fps entries, so a shorter array
      // is logged and dropped.
      if (loc.length < 2) {
        Logger.warn("nl", "objs size:" + loc.length);
        return;
      }
      AmapLocationNetwork amapLocation = loc[0] != null ? (AmapLocationNetwork) loc[0] : null;
      AmapFps fps = loc[1] != null ? (AmapFps) loc[1] : null;

      NetworkRequest param = (NetworkRequest) getRequest();
      // With filtering on, a non-null location whose loc type is not 1 is dropped, but a null
      // location still passes through.
      if (param.isFiltered() && amapLocation != null && amapLocation.getLocType() != 1) {
        return;
      }

      long currentTime = Services.getTimeProvider().getElapsedRealtime();
      // Non-immediate requests accept a result only after the interval has elapsed: with interval
      // 1000, last time 5000 and now 5800, 800 < 1000 so the message is skipped.
      if (!param.isImmediate() && currentTime - param.getLastTime() < param.getInterval()) {
        return;
      }
      // The last time changes only for accepted results, so skipped messages do not restart the
      // interval.
      param.setLastTime(currentTime);
      param.setResult(amapLocation, fps);
      try {
        if (param.isImmediate()) {
          Services.getDispatcher().dispatch(param);
        }
      } catch (Exception e) {
        Logger.error(e);
      }
    }
  }
}
