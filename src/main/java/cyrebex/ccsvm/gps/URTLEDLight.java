/*
 * Drives four indicator lights over a serial port and reacts to commands read back from it. The
 * constructor opens the port, takes its two streams and starts a reader thread. Light methods
 * write fixed CR LF terminated command strings through WriteStatus. The reader thread feeds
 * received bytes to onDataReceived, which gathers them in bufferData, flashes lights through the
 * same output stream and reports codes 31 and 32 to the ISerialPortCallBack. ClosePort ends the
 * reader and closes the port.
 */
package cyrebex.ccsvm.gps;

import cyrebex.ccsvm.SerialPort;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class URTLEDLight {
	
	/**
	 * Commands that switch one light on; WriteStatus sends each one byte for byte, ending in CR
	 * LF.
	 */
	public static interface OnLED {
		final static String Red = ":03,14\r\n";
		final static String GreenOne = ":03,12\r\n";
		final static String GreenTwo = ":03,13\r\n";
		final static String Yellow = ":03,11\r\n";
	}

	/**
	 * Matching switch-off commands for the same four lights.
	 */
	public static interface OffLED {
		final static String Red = ":03,24\r\n";
		final static String GreenOne = ":03,22\r\n";
		final static String GreenTwo = ":03,23\r\n";
		final static String Yellow = ":03,21\r\n";
	}

	/**
	 * Picks the light that OnLED() and OffLED() act on.
	 */
	public static enum TypesOfLights {
		Yellow, GreenOne, GreenTwo, Red
	}

	private TypesOfLights selectedLED;

	public TypesOfLights getSelectedLED() {
		return selectedLED;
	}

	public void setSelectedLED(TypesOfLights selectedLED) {
		this.selectedLED = selectedLED;
	}
	
	/**
	 * setSelectedLED must be called first: a switch on a null enum value throws
	 * NullPointerException.
	 */
	public void OnLED() throws IOException {
		switch (getSelectedLED()) {
		case Red:
			OnRed();
			break;
		case GreenOne:
			OnGreenOne();
			break;
		case GreenTwo:
			OnGreenTwo();
			break;
		case Yellow:
			OnYellow();
			break;
		default:
			OnRed();
			break;
		}
	}

	public void OffLED() throws IOException {
		switch (getSelectedLED()) {
		case Red:
			OffRed();
			break;
		case GreenOne:
			OffGreenOne();
			break;
		case GreenTwo:
			OffGreenTwo();
			break;
		case Yellow:
			OffYellow();
			break;
		default:
			OnRed();
			break;
		}
	}
	
	/**
	 * Sends the off commands for both greens and then yellow; red is not touched. An IOException
	 * stops the sequence partway through.
	 */
	public void OffAllLED() throws IOException {
		OffGreenOne();
		OffGreenTwo();
		OffYellow();
	}

	public void OnRed() throws IOException {
		WriteStatus(OnLED.Red);
	}

	public void OffRed() throws IOException {
		WriteStatus(OffLED.Red);
	}

	public void OnGreenOne() throws IOException {
		WriteStatus(OnLED.GreenOne);
	}

	public void OffGreenOne() throws IOException {
		WriteStatus(OffLED.GreenOne);

	}

	public void OnGreenTwo() throws IOException {
		WriteStatus(OnLED.GreenTwo);
	}

	public void OffGreenTwo() throws IOException {
		WriteStatus(OffLED.GreenTwo);
	}

	public void OnYellow() throws IOException {
		WriteStatus(OnLED.Yellow);
	}

	public void OffYellow() throws IOException {
		WriteStatus(OffLED.Yellow);
	}

	/**
	 * The flush pushes each command out at once rather than leaving it in a stream buffer. The
	 * text is encoded with the platform default charset.
	 */
	private void WriteStatus(String val) throws IOException {
		mOutputStream.write(val.getBytes());
		mOutputStream.flush();
	}

	protected SerialPort mSerialPort;
	protected OutputStream mOutputStream;
	private InputStream mInputStream;
	private ReadThread mReadThread;
	private ISerialPortCallBack callbackfd;
	/**
	 * Received text that has not yet been matched to a command, carried over from one
	 * onDataReceived call to the next.
	 */
	String bufferData = "";

	public URTLEDLight(ISerialPortCallBack callbackfd) throws SecurityException,
			IOException, InvalidParameterException {	
		this.callbackfd = callbackfd;
		Log.e("CCVSM/URTLEDLight", "Connecting");
		// getSerialPort opens the port only while mSerialPort is null and caches it there, so
		// later calls return the same port.
		mSerialPort = getSerialPort();
		mOutputStream = mSerialPort.getOutputStream();
		mInputStream = mSerialPort.getInputStream();
		Log.e("CCVSM/URTLEDLight", "connected");
		// Started only after both streams are set, because the reader loop reads from
		// mInputStream.
		mReadThread = new ReadThread();
		mReadThread.start();
		Log.e("CCVSM/URTLEDLight", "ReadThread started");
	}

	private class ReadThread extends Thread {

		@Override
		public void run() {
			super.run();
			// Reads up to 64 bytes per pass, then waits 100 ms; read errors are printed and the
			// loop continues until ClosePort interrupts it.
			while (!isInterrupted()) {
				int size;
				try {
					
					byte[] buffer = new byte[64];
					if (mInputStream != null) {
						size = mInputStream.read(buffer);
						if (size > 0) {
							onDataReceived(buffer, size);
						}
					}
					Thread.sleep(100);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
					// ClosePort interrupted the sleep: keep the flag so the loop ends
					interrupt();
				}
				System.out.print("End loop");
			}
		}
	}

	/**
	 * Set while a buffered block is being handled and cleared in finally, so an exception cannot
	 * leave it set.
	 */
	boolean isProocessing = false;

	/*
	 * Collects incoming data; on a ":03,31" command the red light is flashed,
	 * on a ":03,32" command the yellow one, and the callback is told the code.
	 * An unfinished trailing command is kept for the next read.
	 */
	protected void onDataReceived(final byte[] buffer, final int size) {
		try {
			
			String buff = "";
			// The bytes are decoded with the default charset and appended, so a command split
			// across two reads is joined here.
			String cutout = new String(buffer, 0, size);
			bufferData = bufferData + cutout;
			// Nothing is handled until more than 6 characters are buffered. For example, ":03,3"
			// (5 characters) waits, while ":03,31\r\n" (8 characters) is processed.
			if(!isProocessing && bufferData.length()>6){
				try {
					
					
					isProocessing = true;
					buff = bufferData.toString();
					// The buffer is emptied before handling, and any unfinished tail is put back
					// below.
					bufferData ="";
					// Either of two spellings counts as code 31 or 32. If both codes are in one
					// block, red flashes and then yellow, 3 s each. Each sleep runs on the reader
					// thread, so no reads happen meanwhile.
					if (buff.contains(":0033,,3311")|| buff.contains(":03,31")) {
						OnRed();
						Thread.sleep(3000);
						OffRed();
						callbackfd.callbackCall(this,31);
						if (buff.contains(":0033,,3322")|| buff.contains(":03,32")) {
							OnYellow();
							Thread.sleep(3000);
							OffYellow();
							callbackfd.callbackCall(this, 32);							
						}
					} else if (buff.contains(":0033,,3322")|| buff.contains(":03,32")) {
						OnYellow();
						Thread.sleep(3000);
						OffYellow();
						callbackfd.callbackCall(this, 32);
					}
					
					// Keeps the text after the last ':' when it holds no known code. For example,
					// ":03,31\r\n:03,1" leaves ":03,1" buffered, and ":03,31\r\n" leaves the
					// buffer empty. A block with no ':' is kept whole.
					String[] SpiltDat = buff.split(":");
					if(SpiltDat.length>1){
						if(!SpiltDat[SpiltDat.length - 1].contains("03,32") && 
							!SpiltDat[SpiltDat.length - 1].contains("03,31") &&
							!SpiltDat[SpiltDat.length - 1].contains("0033,,3322") &&
							!SpiltDat[SpiltDat.length - 1].contains("0033,,3311"))
								bufferData = ":" + SpiltDat[SpiltDat.length - 1];
					}
					else
						bufferData = buff + bufferData;
					 
					}
				catch (Exception e) {
					e.printStackTrace();
				}finally
				{
					isProocessing=false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the device named by the ccsvm.serial setting (/dev/ttyS1 by default) at 9600 baud once
	 * and returns the same port on later calls.
	 */
	public SerialPort getSerialPort() throws SecurityException, IOException,
	InvalidParameterException {
		
		Log.e("CCVSM/getSerialPort", "Connecting....");
		if (mSerialPort == null) {
			String path = System.getProperty("ccsvm.serial", "/dev/ttyS1");
			int baudrate = 9600;
			mSerialPort = new SerialPort(new File(path), baudrate, 0);
		}
		Log.e("CCVSM/getSerialPort", "Connected");
		return mSerialPort;
	}

	/**
	 * Stops the reader thread, which ends after its current pass, and closes the port.
	 */
	public void ClosePort() {
		mReadThread.interrupt();
		mSerialPort.close();
	}
}
