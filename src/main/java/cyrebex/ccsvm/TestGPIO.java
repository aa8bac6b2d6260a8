/*
 * Test screen for four lights (yellow, red and two greens) driven through URTLEDLight, with one on
 * handler and one off handler that each choose a light by the clicked view's id. Each result or
 * error is reported in a "WARNING" dialog built by UserAlert.
 */
package cyrebex.ccsvm;

import cyrebex.ccsvm.gps.ISerialPortCallBack;
import cyrebex.ccsvm.gps.URTLEDLight;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.io.IOException;
import java.security.InvalidParameterException;

public class TestGPIO extends Activity implements ISerialPortCallBack {
	URTLEDLight urtLight;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_test_gpio);
			// If construction throws, the exception text is shown instead of "Port connected".
			// urtLight then stays null, so later clicks raise exceptions that their handlers catch
			// and show.
			urtLight = new URTLEDLight(this);

			UserAlert("Port connected");

		} catch (SecurityException e) {
			UserAlert(e.toString());
		} catch (IOException e) {
			UserAlert(e.toString());
		} catch (InvalidParameterException e) {
			UserAlert(e.toString());
		} catch (Exception e) {
			UserAlert(e.toString());
		}
	}

	public void onBtnOnClicked(View v) {
		try {
			// The message is shown before the light call, so it appears even when the call then
			// throws.
			if (v.getId() == R.id.btnSwitchOneOn) {
				UserAlert("Yellow on click");
				urtLight.OnYellow();
			} else if (v.getId() == R.id.btnSwitchTwoOn) {
				UserAlert("Green 1 on click");
				urtLight.OnGreenOne();
			} else if (v.getId() == R.id.btnSwitchThreeOn) {
				UserAlert("Red on click");
				urtLight.OnRed();
			} else if (v.getId() == R.id.btnSwitchFourOn) {
				UserAlert("Green 2 on click");
				urtLight.OnGreenTwo();
			}
		} catch (Exception e) {
			UserAlert(e.toString());
		}
	}

	public void onBtnOffClicked(View v) {
		try {
			if (v.getId() == R.id.btnSwitchOneOff) {
				UserAlert("Yellow off click");
				urtLight.OffYellow();
			} else if (v.getId() == R.id.btnSwitchTwoOff) {
				UserAlert("Green off click");
				urtLight.OffGreenOne();
			} else if (v.getId() == R.id.btnSwitchThreeOff) {
				UserAlert("Red off click");
				urtLight.OffRed();
			} else if (v.getId() == R.id.btnSwitchFourOff) {
				UserAlert("Green two off click");
				urtLight.OffGreenTwo();
			}
		}

		catch (Exception e) {
			UserAlert(e.toString());
		}
	}

	/**
	 * Part of ISerialPortCallBack. Nothing is done with the callback here.
	 */
	@Override
	public void callbackCall(URTLEDLight pb, int Msg) {
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}

	public void UserAlert(String msg) {
		try {
			// Empty messages are ignored. A null message throws inside the try and is only
			// printed.
			if (msg.length() > 0) {
				AlertDialog.Builder dialog = new AlertDialog.Builder(this);
				dialog.setTitle("WARNING");
				dialog.setMessage(msg);
				dialog.setNeutralButton("Ok", null);
				AlertDialog alert = dialog.create();
				alert.show();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
