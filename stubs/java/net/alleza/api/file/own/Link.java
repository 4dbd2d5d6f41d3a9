// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file.own;

import net.alleza.api.file.File;

public class Link extends File {
	public String url;
}
