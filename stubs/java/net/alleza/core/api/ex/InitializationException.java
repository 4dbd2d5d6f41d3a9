// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.ex;

public class InitializationException extends RuntimeException {
	public InitializationException(String message, Throwable cause) {
		super(message, cause);
	}
}
