// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.module;

import java.util.Map;

/** A plug-in that the host starts with its contexts ("core": a LimboModuleCoreContext) and stops. */
public interface LimboModule {
	String getName();

	String getDescription();

	void start(Map<String, Object> ctxs);

	void stop();

	Object ctx();
}
