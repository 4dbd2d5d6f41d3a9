// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/** The API level an endpoint first appeared in. */
@Retention(RetentionPolicy.RUNTIME)
public @interface Since {
	int value();
}
