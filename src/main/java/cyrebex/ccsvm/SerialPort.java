package cyrebex.ccsvm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A serial port opened as its device file for reading and writing. The line is set with the
 * system's stty; a file that is no terminal is used as it is.
 */
public class SerialPort {
	private FileInputStream mFileInputStream;
	private FileOutputStream mFileOutputStream;

	/**
	 * Throws SecurityException when the file is there but can't be read and written, and
	 * IOException when it can't be opened.
	 */
	public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
		if (device.exists() && (!device.canRead() || !device.canWrite())) {
			throw new SecurityException("Cannot read and write " + device);
		}
		try {
			mFileInputStream = new FileInputStream(device);
			mFileOutputStream = new FileOutputStream(device, true);
		} catch (FileNotFoundException e) {
			close();
			throw new IOException("Cannot open " + device, e);
		}
		SetLine(device, baudrate);
	}

	/**
	 * The given speed, raw, no echo.
	 */
	private static void SetLine(File device, int baudrate) {
		try {
			Process stty = new ProcessBuilder("stty", "-F", device.getPath(), Integer.toString(baudrate), "raw", "-echo")
					.redirectErrorStream(true).start();
			InputStream output = stty.getInputStream();
			while (output.read() != -1) {
				// stty only complains here about a file that is no terminal
			}
			stty.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public InputStream getInputStream() {
		return mFileInputStream;
	}

	public OutputStream getOutputStream() {
		return mFileOutputStream;
	}

	public void close() {
		try {
			if (mFileInputStream != null) {
				mFileInputStream.close();
			}
			if (mFileOutputStream != null) {
				mFileOutputStream.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
