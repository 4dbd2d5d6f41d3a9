// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.user;

import java.io.Serializable;

/** A login: its user and, when it logged in with a token, that token. Kept in web sessions. */
public class Authentication implements Serializable {
	private final long userId;
	private final String tokenId;

	public Authentication(long userId, String tokenId) {
		this.userId = userId;
		this.tokenId = tokenId;
	}

	public long getUserId() { return userId; }

	public String getTokenId() { return tokenId; }
}
