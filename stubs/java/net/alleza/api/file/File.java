// Stand-in for the host program's API (see README): only what its callers use.
package net.alleza.api.file;

public class File {
	public long id;
	public long folderId;
	public String name;
	public FileType type = FileType.FILE;
	public String mimeType;
	public long size;
	public long tsMod;
	public Double lat;
	public Double lon;

	public long getId() { return id; }
}
