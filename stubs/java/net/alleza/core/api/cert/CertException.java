// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.cert;

import java.util.Arrays;

public class CertException extends RuntimeException {
	public CertException(CertMsg msg, Object[] args, Throwable cause) {
		super(msg + " " + Arrays.toString(args), cause);
	}
}
