/*
 * Describes one installable package: a display name, a source URL or the keyword APK or
 * STAND_ALONE, a file name, an expected size and an optional MD5. It also holds the marker file
 * name that flags the package as installed, the resolved full path and whether to unpack.
 */
package com.evsavex.anotherworld.installer;

import ADpagzV.Cku7NwEyBO;

import java.util.zip.CRC32;

public class GamePackage {
	private String name;
	private String url;
	private String file;
	private String md5;
	private int size;
	private String marker;
	private String fullPath;
	private boolean bUnpack;

	public GamePackage(String Name, String Url, String File, int Size, String MD5) {
		this.name = Name;
		this.url = Url;
		this.file = File;
		this.size = Size;
		this.md5 = MD5;
		
		// For APK packages the given size is replaced by Cku7NwEyBO.LtfguNhyj74BSYzD0 applied to
		// the file path, cast to int, before the marker is computed.
		if(Url.equals("APK")){
			this.size = (int)Cku7NwEyBO.LtfguNhyj74BSYzD0(new java.io.File(File));
		}
		
		// The marker is a dot followed by the hex CRC32 of the file name bytes and then the size;
		// CRC32.update(int) takes only the low eight bits of size.
		CRC32 crc32 = new CRC32();
		crc32.update(file.getBytes());
		crc32.update(size);
		this.marker = new String("." + Long.toHexString(crc32.getValue()));
		this.bUnpack = true;
	}

	public void setFullPath(String path) {
		this.fullPath = path;
	}

	public String getFullPath() {
		return fullPath;
	}

	public void setURL(String url) {
		this.url = url;
	}
	
	public void setUnpack(boolean bUnpack) {
		this.bUnpack = bUnpack;
	}
	
	public boolean getUnpack() {
		return bUnpack;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getFile() {
		return file;
	}

	public int getSize() {
		return size;
	}

	public String getMD5() {
		return md5;
	}

	public String getMarker() {
		return marker;
	}
}
