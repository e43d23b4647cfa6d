/*
 * Working replacement for Google Play's APK expansion zip library, which no registry here serves:
 * only the call that the video player makes.
 */
package com.android.vending.expansion.zipfile;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class APKExpansionSupport {

	/**
	 * Opens the main expansion file where Android keeps it. Patch version 0 means no patch file.
	 * A file that is not there throws IOException.
	 */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion) throws IOException {
		// Unlike Google's library, this never reads the patch file.
		String packageName = ctx.getPackageName();
		File obbDir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + packageName);
		return new ZipResourceFile(new File(obbDir, "main." + mainVersion + "." + packageName + ".obb"));
	}
}
