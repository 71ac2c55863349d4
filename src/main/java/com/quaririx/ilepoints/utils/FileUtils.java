/*
 * Reads and writes text files in a LePoints/JsonFile folder, placed under external storage when
 * Util reports an SD card and under the package path otherwise, and prepares an empty APK update
 * file. Both text methods pick the folder the same way, so readFromFile finds a file written by
 * createFile only while the storage state is unchanged.
 */
package com.quaririx.ilepoints.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class FileUtils {
	/**
	 * Both stay null until createUpApk sets them.
	 */
	public static File updateDir = null;
	public static File updateFile = null;

	public static void createFile(String fileName, String s) {
		String real_path = "";
		if (Util.getInstance().hasSDCard()) {
			real_path = Util.getInstance().getExtPath() + "/LePoints"
					+ "/JsonFile";
		} else {

			real_path = Util.getInstance().getPackagePath(
					MyApplication.getContextObject())
					+ "/LePoints" + "/JsonFile";
		}

		File file = new File(real_path, fileName);
		if (file.exists()) {
			file.delete();
		}

		try {
			// Parents are created first because the folder may not exist yet; createNewFile would
			// throw otherwise.
			file.getParentFile().mkdirs();
			file.createNewFile();
			FileWriter fileWriter = new FileWriter(file);
			fileWriter.write(s);
			fileWriter.flush();
			fileWriter.close();

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static String readFromFile(String fileName)
			throws FileNotFoundException, IOException {
		String real_path = "";
		if (Util.getInstance().hasSDCard()) {
			real_path = Util.getInstance().getExtPath() + "/LePoints"
					+ "/JsonFile";
		} else {
			real_path = Util.getInstance().getPackagePath(
					MyApplication.getContextObject())
					+ "/LePoints" + "/JsonFile";
		}

		File file = new File(real_path, fileName);
		// A missing file throws FileNotFoundException to the caller.
		FileReader reader = new FileReader(file);
		int len = 0;
		char[] buffer = new char[1024];
		String str = "";
		while ((len = reader.read(buffer)) != -1) {
			str += new String(buffer, 0, len);
		}
		Log.e("123", str);
		reader.close();

		return str;
	}

	public static void createUpApk(String name) {

		updateDir = new File(Environment.getExternalStorageDirectory()
				+ "/LePoints/");
		// File drops the trailing slash of the folder path, so name app yields LePoints/app.apk
		// under external storage.
		updateFile = new File(updateDir + "/" + name + ".apk");

		if (!updateDir.exists()) {
			updateDir.mkdirs();
		}
		if (!updateFile.exists()) {
			try {
				updateFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

}
