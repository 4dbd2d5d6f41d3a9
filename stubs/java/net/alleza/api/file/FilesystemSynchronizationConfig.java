// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

public class FilesystemSynchronizationConfig {
	public boolean enabled;
	public int intervalMinutes;
}
