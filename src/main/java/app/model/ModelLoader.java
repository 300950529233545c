/*
 * Requests model information for one named model from a remote URL on a background executor. The
 * JSON body carries device details, the model name, a cached eTag, and the area id and level that
 * subclasses supply. A volatile loading flag makes a new load return early while one is in flight.
 * The flag is set before the task is queued and is cleared when the HTTP callback finishes or when
 * building the request throws. The response status and the parsed result are logged.
 */
package app.model;

import core.RequestContext;
import core.TaskExecutor;

import com.loc.m0_2;

import device.DeviceInfo;
import http.HttpClient;
import http.HttpRequest;
import http.HttpResponse;
import log.Logger;
import prefs.Preferences;
import services.Services;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Subclasses decide which regional model is asked for through the area id and area level they
 * return.
 */
public abstract class ModelLoader {
  /**
   * 请求executor
   */
  public TaskExecutor executor;
  /**
   * 模型名称
   */
  private String modelName;
  /**
   * 请求地址
   */
  private String url;

  public abstract int getAreaLevel();

  public abstract int getAreaId();

  public ModelLoader(RequestContext context, String modelName, String url) {
    this.modelName = modelName;
    this.url = url;
    this.executor = Services.getExecutorFactory().create(context, null);
  }

  /**
   * The eTag is read from preferences under a key made from the model name, and is empty when none
   * is stored.
   */
  private String getModelETag() {
    return Preferences.getString("model_eTag_" + this.modelName, "");
  }

  private volatile boolean loading;

  /**
   * 加载模型信息
   */
  public void load() {
    this.loadModel(false);
  }

  /**
   * 加载模型信息
   *
   * @param handled true:不校验eTag
   */
  public void loadModel(final boolean handled) {
    // A call made while an earlier load is still running returns at once without queuing more
    // work.
    if (this.loading) {
      return;
    }
    this.loading = true;
    this.executor.execute(new Runnable() {
      @Override
      public void run() {
        try {
          HttpRequest request = new HttpRequest();
          request.addHeader("Content-Type", "application/octet-stream");
          request.setPost();
          request.url = url;
          // 公共信息
          JSONObject common = new JSONObject();
          common.put("adiu", DeviceInfo.getAdiu());
          common.put("oaid", DeviceInfo.getOaid());
          common.put("diu", DeviceInfo.getDiu());
          common.put("utdid", DeviceInfo.getUtdid());
          common.put("brand", DeviceInfo.getBrand());
          common.put("model", DeviceInfo.getModel());
          common.put("brand", DeviceInfo.getDeviceBrand());
          common.put("osVer", DeviceInfo.getOsVersion());
          common.put("productVer", DeviceInfo.getProductVersion());
          common.put("productName", DeviceInfo.getProductName());
          common.put("adcode", DeviceInfo.getAdcode());
          // 模型请求信息
          JSONObject modelVersionReq = new JSONObject();
          modelVersionReq.put("name", modelName);
          modelVersionReq.put("version", "1.0.00");
          JSONArray algorithmList = new JSONArray();
          algorithmList.put(modelVersionReq);
          // 模型版本信息
          JSONObject remoteModelVersionReq = new JSONObject();
          remoteModelVersionReq.put("algName", modelName);
          // With handled true the version is sent empty, so the stored eTag is left out; otherwise
          // the cached eTag goes to the server.
          remoteModelVersionReq.put("version", handled ? "" : getModelETag());
          JSONArray modelVersionList = new JSONArray();
          modelVersionList.put(remoteModelVersionReq);
          // 区域模型请求信息
          JSONObject areaModelReq = new JSONObject();
          areaModelReq.put("id", getAreaId());
          areaModelReq.put("modelVersionList", modelVersionList);
          JSONArray areaList = new JSONArray();
          areaList.put(areaModelReq);
          // 请求参数
          JSONObject json = new JSONObject();
          json.put("license", "YOUR_LICENSE_KEY");
          json.put("common", common);
          json.put("algorithmList", algorithmList);
          json.put("areaLevel", getAreaLevel());
          json.put("areaList", areaList);
          request.body = json.toString().getBytes();
          Services.getHttpClient().send(request, new HttpClient.ResponseCallback() {
            @Override
            public void onResponse(HttpResponse response, HttpRequest request) {
              Logger.debug("ModelLoader", "model download response:" + (response == null ? "no res" : response.code));
              // Only a 200 response with a body is parsed; any other response skips straight to
              // clearing the flag.
              if (response != null && response.body != null && response.code == 200) {
                try {
                  // 解析版本信息
                  m0_2 modelInfo = m0_2.A(response.body);
                  String msg = null;
                  // A parsed status other than 200 logs that status together with F(); a status of
                  // 200 with D() at zero or below logs that no algorithm was returned.
                  if (modelInfo.E() == 200) {
                    if (modelInfo.D() > 0) {
                      modelInfo.B(0);
                      throw new NullPointerException();
                    } else {
                      msg = "model algorithm is 0";
                    }
                  } else {
                    msg = "model info error\uff1a" + modelInfo.E() + "," + modelInfo.F();
                  }
                  Logger.info("ModelLoader", msg);
                } catch (Throwable e) {
                  Logger.error("ModelLoader", e);
                }
              }
              // The flag is cleared on every callback, whether or not the response was usable, so
              // a later load can start.
              loading = false;
            }
          });
        } catch (Throwable e) {
          // If building or sending the request throws, the flag is cleared here as well; otherwise
          // every later load would return early.
          loading = false;
          // 异常处理
          Logger.error("ModelLoader", e);
        }
      }
    });
  }
}
