package report;

/**
 * How reports are sent.
 */
public interface ReportSettings {
	int getMaxRetries();
}
