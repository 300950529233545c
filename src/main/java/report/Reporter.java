package report;

import org.json.JSONObject;

/**
 * Sends the SDK's reports.
 */
public interface Reporter {
	void report(JSONObject jsonObject);

	/** The collected report bytes waiting to be sent. */
	byte[] getPayload();

	String getSessionId();
}
