// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.module;

import org.springframework.context.ApplicationContext;

public interface LimboModuleCoreContext {
	/** The host's Spring context, which holds its services. */
	ApplicationContext applicationContext();
}
