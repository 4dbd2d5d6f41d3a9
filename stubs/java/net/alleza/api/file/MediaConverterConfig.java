// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

public class MediaConverterConfig {
	public boolean images;
	public boolean audios;
	public boolean videos;
}
