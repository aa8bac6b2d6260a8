package cyrebex.ccsvm.utility;

import android.os.Environment;

import java.io.File;

public class HelpClass {
	/**
	 * The external storage path, ending with a separator.
	 */
	public static String getSD() {
		return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
	}
}
