/*
 * Working replacement for Google Play's APK expansion zip library, which no registry here serves:
 * an expansion zip read through commons-compress, with only the call that the video player makes.
 */
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;

import java.io.File;
import java.io.IOException;

public class ZipResourceFile {
	private final File _file;
	private final ZipFile _zip;

	/**
	 * This holds one file; Google's class also adds patch files that override its entries.
	 */
	public ZipResourceFile(File file) throws IOException {
		_file = file;
		_zip = ZipFile.builder().setFile(file).get();
	}

	/**
	 * A descriptor over the archive file, from the entry's data for its length; null where the zip
	 * holds no such entry or holds it compressed, since compressed data cannot be played from an
	 * offset.
	 */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath) throws IOException {
		ZipArchiveEntry entry = _zip.getEntry(assetPath);
		if (entry == null || entry.getMethod() != ZipArchiveEntry.STORED)
			return null;
		ParcelFileDescriptor pfd = ParcelFileDescriptor.open(_file, ParcelFileDescriptor.MODE_READ_ONLY);
		return new AssetFileDescriptor(pfd, entry.getDataOffset(), entry.getSize());
	}
}
