// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file.own;

public class StreamCreate extends StreamUpdate {
	public long folderId;
}
