// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.system;

import java.util.List;

public class Info {
	public String version;
	public List<Language> languages;

	public List<Language> getLanguages() { return languages; }
}
