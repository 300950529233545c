/*
 * Lazily creates one shared reporter backed by a static ReportClient built from the first non-null
 * context and string. Each call converts its input with ReportConverter and delegates to that
 * client.
 */
package report;

import android.content.Context;

import org.json.JSONException;

import reportclient.ReportClient;
import reportclient.ReportClientFactory;

import reportmodel.ReportConverter;
import reportmodel.ReportInput;
import reportmodel.ReportResponse;

public class LogReporterImpl
  implements LogReporter
{
  public static LogReporter instance;
  public static ReportClient client;
  
  public static LogReporter getInstance(Context context, String paramString)
  {
    // A null context returns null and creates nothing; once an instance exists, later arguments
    // are ignored.
    if (context == null) {
      return null;
    }
    if (instance == null)
    {
      client = ReportClientFactory.create(context, paramString);
      instance = new LogReporterImpl();
    }
    return instance;
  }
  
  @Override
  public ReportResponse sendRequest(ReportInput input)
    throws InterruptedException
  {
    // client is set only by getInstance, so that must succeed before any request is sent.
    return ReportConverter.toResponse(client.report(ReportConverter.toRequest(input)));
  }
  
  @Override
  public boolean logCollect(String logEntry)
    throws JSONException
  {
    return client.logCollect(logEntry);
  }
}
