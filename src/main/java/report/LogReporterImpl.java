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
  public static LogReporter sendRequest;
  public static ReportClient client;
  
  /**
   * Returns null for a null context. The client is built only on the first successful call, so the
   * string passed on later calls has no effect.
   */
  public static LogReporter getInstance(Context paramContext, String paramString)
  {
    if (paramContext == null) {
      return null;
    }
    if (sendRequest == null)
    {
      client = ReportClientFactory.create(paramContext, paramString);
      sendRequest = new LogReporterImpl();
    }
    return sendRequest;
  }
  
  @Override
  public ReportResponse sendRequest(ReportInput paramReportInput)
    throws InterruptedException
  {
    // Requires getInstance to have run first; the static client stays null until then.
    return ReportConverter.toResponse(client.report(ReportConverter.toRequest(paramReportInput)));
  }
  
  @Override
  public boolean logCollect(String paramString)
    throws JSONException
  {
    return client.logCollect(paramString);
  }
}
