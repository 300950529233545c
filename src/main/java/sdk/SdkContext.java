/*
 * Keeps a single HandlerFactory, made when the class loads and returned by every getHandlerFactory
 * call.
 */
package sdk;

import scheduler.HandlerFactory;

/**
 * The location SDK's shared services.
 */
public class SdkContext {
	private static final HandlerFactory handlerFactory = new HandlerFactory();

	public static HandlerFactory getHandlerFactory() {
		return handlerFactory;
	}
}
