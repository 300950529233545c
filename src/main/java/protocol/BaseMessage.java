package protocol;

/**
 * Base of the protocol's messages.
 */
public abstract class BaseMessage {
}
