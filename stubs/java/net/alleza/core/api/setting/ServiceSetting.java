// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.core.api.setting;

/** Settings of the current user, one string a key. */
public interface ServiceSetting {
	String getUserString(String key);

	void crupUserString(String key, String value);
}
