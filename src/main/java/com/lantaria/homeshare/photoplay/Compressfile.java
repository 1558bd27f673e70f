/*
 * Unpacks a zip archive from disk into a target folder and can rename its top folder on the way
 * out. The two-argument UnZipFolder passes null names, which leaves every entry path as stored.
 * The four-argument one streams the entries one at a time through a shared buffer, creating
 * directories and copying each file's bytes until that entry ends.
 */
package com.lantaria.homeshare.photoplay;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks an audio-photo album (.pha, a zip whose entries sit under one top folder).
 */
public class Compressfile {

	public Compressfile() {
	}

	/** Unpacks every entry of zipFileString under outPathString as it is named in the archive. */
	public void UnZipFolder(String zipFileString, String outPathString) throws Exception {
		UnZipFolder(zipFileString, outPathString, null, null);
	}

	/**
	 * Unpacks zipFileString under outPathString, putting the entries of the archive's top folder
	 * realName into the folder name instead (e.g. "story/1.kyr" goes to outPathString +
	 * "story20140421101010/1.kyr").
	 */
	public void UnZipFolder(String zipFileString, String outPathString, String name, String realName)
			throws Exception {
		ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
		try {
			ZipEntry zipEntry;
			byte[] buffer = new byte[8192];
			while ((zipEntry = inZip.getNextEntry()) != null) {
				// Backslashes become slashes so that entries stored with backslash paths still
				// match realName and still produce nested folders.
				String entryName = zipEntry.getName().replace('\\', '/');
				if (name != null && realName != null
						&& (entryName.equals(realName) || entryName.startsWith(realName + "/"))) {
					// Only the leading realName is swapped. With name "storyA" and realName
					// "story", "story/1.kyr" becomes "storyA/1.kyr", while "storyboard/x" is left
					// as it is because it fails the prefix test with the trailing slash.
					entryName = name + entryName.substring(realName.length());
				}
				File file = new File(outPathString, entryName);
				if (zipEntry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made here because an archive can list a file without listing
				// its directory entry first.
				file.getParentFile().mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					int len;
					// read returns -1 at the end of the current entry, not at the end of the
					// archive, so each pass of this loop copies exactly one file.
					while ((len = inZip.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					out.close();
				}
			}
		} finally {
			inZip.close();
		}
	}
}
