package control;

/**
 * The response-control part of an APS request header; it asks for nothing beyond the defaults.
 */
public class ResponseControl {

	@Override
	public String toString() {
		return "ResponseControl{}";
	}
}
