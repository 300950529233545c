package report;

/**
 * Holds the reporter and report settings the host registered; null until it does.
 */
public class ReporterRegistry {
	private static volatile Reporter reporter;
	private static volatile ReportSettings settings;

	public static Reporter getReporter() {
		return reporter;
	}

	public static void setReporter(Reporter reporter) {
		ReporterRegistry.reporter = reporter;
	}

	public static ReportSettings getSettings() {
		return settings;
	}

	public static void setSettings(ReportSettings settings) {
		ReporterRegistry.settings = settings;
	}
}
