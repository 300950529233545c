/*
 * Declares the reporting contract: send a converted report request, and collect one log entry.
 */
package report;

import org.json.JSONException;

import reportmodel.ReportInput;
import reportmodel.ReportResponse;

public abstract interface LogReporter
{
  public abstract ReportResponse sendRequest(ReportInput input)
    throws InterruptedException;
  
  public abstract boolean logCollect(String logEntry)
    throws JSONException;
}
