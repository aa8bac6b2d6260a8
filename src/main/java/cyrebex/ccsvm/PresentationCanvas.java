/*
 * Activity that loads the stored machine identity into StaticValues, wires the Settings and Read
 * buttons, and shows a welcome dialog with the app version. After 15 seconds the dialog's timer
 * calls RunApp, which authenticates the machine code and starts dbPullService. Authentication
 * sends "GetMachineDetails" with the code through MapPostService, and AuthenticationCallBack
 * either saves the returned machine details or reopens the code prompt. The Read button toggles
 * reading through AnimationView, with a line-selection dialog that saves the chosen line in
 * preferences. onDestroy stops the service and lets both custom views clean up.
 */
package cyrebex.ccsvm;

import cyrebex.ccsvm.ServiceCall.CallBackEvent.IMapObjectService;
import cyrebex.ccsvm.ServiceCall.MapPostService;
import cyrebex.ccsvm.ServiceCall.dbPullService;
import cyrebex.ccsvm.entites.ComboItem;
import cyrebex.ccsvm.gps.GPSTracker;
import cyrebex.ccsvm.gps.IErrorMsgCallBack;
import cyrebex.ccsvm.utility.JsonHelper;
import cyrebex.ccsvm.utility.StaticValues;
import cyrebex.ccsvm.utility.StringFromPreferences;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public class PresentationCanvas extends Activity
{
	public AnimationView animationView;
	Button btnRead;
	/**
	 * Each failure path shows a message and reopens the code prompt, except a JSONException, which
	 * only shows a message. MachineCode is written to preferences only here, on success, so a
	 * rejected code never replaces the last authenticated one.
	 */
	IMapObjectService AuthenticationCallBack = new IMapObjectService() {
		@Override
		public void MapObjectServiceCallBack(JSONObject details, Boolean Result, int Msg, JSONObject input) {
			try {
				JSONObject Status = null;
				JSONObject ResultObject = null;
				// Result false means the request itself failed, and Msg is then shown as a string
				// resource id.
				if (Result) {
					if (details.has("Status")) {
						Status = details.getJSONObject("Status");
					}
					if (Status != null) {
						if (Status.getBoolean("CallStatus")) {
							if (Status.getBoolean("ProcedureStatus")) {
								if (details.has("ResultObject")) {
									ResultObject = details.getJSONObject("ResultObject");
								}
								// When both statuses are true but ResultObject is absent, nothing
								// is shown and the prompt is not reopened.
								if (ResultObject != null) {
									StringFromPreferences _StringFromPreferences = new StringFromPreferences(
											PresentationCanvas.this);
									_StringFromPreferences.putStringInPreferences("MachineName",
											ResultObject.getString("MachineName"));
									// The response key is "MachineID" but the preference key is
									// "MachineId", which is the key onCreate reads back.
									_StringFromPreferences.putStringInPreferences("MachineId",
											ResultObject.getString("MachineID"));
									_StringFromPreferences.putStringInPreferences("MachineType",
											ResultObject.getString("MachineType"));
									_StringFromPreferences.putStringInPreferences("MachineCode",
											StaticValues.MachineCode);

									StaticValues.MachineType = ResultObject.getString("MachineType");
									StaticValues.MachineName = ResultObject.getString("MachineName");
									StaticValues.MachineId = ResultObject.getString("MachineID");
									Crouton.showText(PresentationCanvas.this, "Machine authentication successful",
											Style.CONFIRM);
								}
							} else {
								Crouton.showText(PresentationCanvas.this, R.string.ValidDeviceInfo, Style.ALERT);
								InputMachineCode();
							}
						} else {
							Crouton.showText(PresentationCanvas.this, R.string.Application_error, Style.ALERT);
							InputMachineCode();
						}
					} else {
						// Both branches show the same Server_error message, whether or not an
						// "Error" entry is present.
						if (details.has("Error")) {
							Crouton.showText(PresentationCanvas.this, R.string.Server_error, Style.ALERT);
							InputMachineCode();
						} else {
							Crouton.showText(PresentationCanvas.this, R.string.Server_error, Style.ALERT);
							InputMachineCode();
						}
					}
				} else {
					Crouton.showText(PresentationCanvas.this, Msg, Style.ALERT);
					InputMachineCode();
				}
			} catch (JSONException e) {
				Crouton.showText(PresentationCanvas.this, R.string.JSON_error, Style.ALERT);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		try {
			// Missing preferences give an empty name and code, and "0" for id and type. An empty
			// code makes Authentication open the code prompt rather than call the server.
			StringFromPreferences _StringFromPreferences = new StringFromPreferences(
					this);
			StaticValues.MachineName = _StringFromPreferences
					.getStringFromPreferences("MachineName", "");
			StaticValues.MachineId = _StringFromPreferences
					.getStringFromPreferences("MachineId", "0");
			StaticValues.MachineCode = _StringFromPreferences
					.getStringFromPreferences("MachineCode", "");
			StaticValues.MachineType = _StringFromPreferences
					.getStringFromPreferences("MachineType", "0");
			final Button buttonSettings = (Button) findViewById(R.id.btnSettings);
			buttonSettings.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					InputMachineCode();
				}
			});
			animationView = (AnimationView) findViewById(R.id.signature_canvas);
			// Each view gets its own ErrorMessage, so messages it reports appear as Croutons on
			// this activity.
			animationView.iErrorMsgCallBack = new ErrorMessage();
			animationView.setIsOnline((Button) findViewById(R.id.btnOnLine));
			NotificationBar NotificationBarButton = (NotificationBar) findViewById(R.id.alarmBar);
			NotificationBarButton.iErrorMsgCallBack = new ErrorMessage();

			btnRead = (Button) findViewById(R.id.btnRead);
			btnRead.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						// While getUp reports true, ChangeLine is called directly and the label
						// returns to read. Otherwise the line dialog opens, and its Ok button
						// calls ChangeLine and sets the stop label.
						if (animationView.getUp()) {
							animationView.ChangeLine();
							btnRead.setText(R.string.str_read);
							Crouton.showText(PresentationCanvas.this, "Stop reading coordination", Style.ALERT);
						} else {
							SetLine();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			});
			ShowAboutUs();
		} catch (Exception e) {
			e.printStackTrace();
			Crouton.showText(PresentationCanvas.this, R.string.Application_error, Style.ALERT);
		}
	}
	private void RunApp()
	{

		try {

			// Authentication returns after starting an asynchronous request, so the service starts
			// without waiting for the authentication result.
			Authentication();
			final Intent watchServiceIntent = new Intent(getBaseContext(), dbPullService.class);
			startService(watchServiceIntent);

		} catch (Exception e) {
			e.printStackTrace();
			Crouton.showText(PresentationCanvas.this, "App run calling fail", Style.ALERT);
		}
	}
	/**
	 * Opens a dialog prefilled with the stored code. Ok with a blank value reopens the dialog, and
	 * a non-blank value is put in StaticValues and authenticated.
	 */
	private void InputMachineCode() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Config Machine Code");
		String StoredMachineCode = new StringFromPreferences(getApplicationContext())
				.getStringFromPreferences("MachineCode", "");
		final EditText input = new EditText(this);
		input.setText(StoredMachineCode);
		alert.setView(input);
		// Cancel is offered only once a code is stored, so on first run the dialog can only be
		// closed with a value.
		if (!StoredMachineCode.isEmpty()) {
			alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					return;
				}
			});
		}
		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {
					String Value = input.getText().toString().trim();
					// The trimmed text must be non-empty: "  " trims to "" and reopens the prompt.
					if (Value.isEmpty() || Value.length() == 0) {
						Crouton.showText(PresentationCanvas.this, R.string.DeviceInfo, Style.ALERT);
						InputMachineCode();
						return;
					}
					StaticValues.MachineCode = Value;
					Authentication();

				} catch (Exception e) {
					e.printStackTrace();
					Crouton.showText(PresentationCanvas.this, R.string.Application_error, Style.ALERT);
				}
			}
		});

		alert.show();
	}
	public void Authentication() {
		try {
			// The GPSTracker instance is not kept.
			new GPSTracker(this);

			// With no code there is nothing to authenticate, so the user is asked for one instead.
			if (StaticValues.MachineCode.isEmpty() || StaticValues.MachineCode.length() <= 0) {
				InputMachineCode();
				return;
			}
			if (GPSTracker.IsOnline(PresentationCanvas.this)) {
				Crouton.showText(PresentationCanvas.this, GPSTracker.connectingType, Style.CONFIRM);
				Crouton.showText(PresentationCanvas.this, R.string.MachineAuth, Style.INFO);

				// On Honeycomb and later, plain execute runs AsyncTasks one at a time, so the
				// thread-pool executor lets this request run alongside other tasks.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					// Row 0 holds the operation name and row 1 the machine code.
					new MapPostService(AuthenticationCallBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
							new String[][] { { "GetMachineDetails" }, { StaticValues.MachineCode } });

				} else {
					new MapPostService(AuthenticationCallBack)
							.execute(new String[][] { { "GetMachineDetails" }, { StaticValues.MachineCode } });
				}

			} else {
				Crouton.showText(PresentationCanvas.this, GPSTracker.connectingType, Style.ALERT);
			}

		} catch (Exception e) {
			e.printStackTrace();
			Crouton.showText(PresentationCanvas.this, R.string.Application_error, Style.ALERT);
		}
	}
	private void SetLine() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this);

		alert.setTitle("Select Line");
		final StringFromPreferences _StringFromPreferences = new StringFromPreferences(getApplicationContext());
		// The stored line type defaults to "0" when none has been saved yet.
		int linet = Integer.parseInt(_StringFromPreferences.getStringFromPreferences("LineType", "0"));

		final Spinner input = new Spinner(this);

		alert.setView(input);

		ArrayAdapter<ComboItem> lineAdapter = new ArrayAdapter<ComboItem>(this, android.R.layout.simple_spinner_item,
				JsonHelper.getListOfLines());
		input.setAdapter(lineAdapter);
		input.setSelection(0);
		// A match selects position linet - 1 rather than i, so a stored 3 selects index 2. When no
		// item matches, index 0 stays selected.
		for (int i = 0; i < lineAdapter.getCount(); i++) {
			if (lineAdapter.getItem(i).getValue() == linet) {
				input.setSelection(linet - 1);
				break;
			}
		}
		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				return;

			}
		});

		alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				try {

					// The chosen value is saved and set on the view before ChangeLine, so the view
					// and the next dialog both see the same line.
					int lineType = ((ComboItem) input.getSelectedItem()).getValue();
					_StringFromPreferences.putStringInPreferences("LineType", Integer.toString(lineType));
					animationView.linetype = lineType;
					animationView.ChangeLine();
					btnRead.setText(R.string.str_stop);
					Crouton.showText(PresentationCanvas.this, "Reading coordination", Style.ALERT);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		alert.show();
	}

	/**
	 * Routes view messages to Croutons. A failed machine-code check also reopens the code prompt.
	 */
	public class ErrorMessage implements IErrorMsgCallBack {

		@Override
		public void ErrorMsgCallBack(String Msg, Style style) {
			Crouton.showText(PresentationCanvas.this, Msg, style);
		}

		@Override
		public void ErrorMsgCallBack(int Msg, Style style) {
			Crouton.showText(PresentationCanvas.this, Msg, style);
		}

		@Override
		public void MachineCodeMsgCallBack(String Msg, boolean IsSuccess) {

			if (!IsSuccess) {
				Crouton.showText(PresentationCanvas.this, Msg, Style.ALERT);
				InputMachineCode();
			} else {
				Crouton.showText(PresentationCanvas.this, Msg, Style.INFO);
			}

		}

	}

	/**
	 * versionCode is an int formatted through %s. If the package lookup fails, the stack trace is
	 * printed and both fields keep their layout text.
	 */
	public void fillVersion(TextView VersionCode, TextView VersionName) {
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			VersionCode.setText(String.format("Version Code :%s", pInfo.versionCode));
			VersionName.setText(String.format("Version Name :%s", pInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void ShowAboutUs() {
		final AlertDialog.Builder DialogBuilder = new AlertDialog.Builder(this);
		// The layout is inflated before the dialog is built so that fillVersion can fill its
		// TextViews after show.
		final View layout = getLayoutInflater().inflate(R.layout.activity_aboutus, null);
		DialogBuilder.setTitle("Welcome");
		DialogBuilder.setView(layout);
		final AlertDialog alert = DialogBuilder.create();
		alert.show();
		fillVersion((TextView) layout.findViewById(R.id.VersionCode), (TextView) layout.findViewById(R.id.VersionName));
		Handler HideModal = new Handler();
		// Start countdown for 15s to dismiss dialog box, then start the app
		HideModal.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Nothing more to start once the screen is gone: onDestroy has stopped the service.
                if (isDestroyed()) {
                    return;
                }
                try {
                    // The dialog may already have been closed by the user, so dismiss runs only
                    // while it is still showing.
                    if(alert.isShowing()){
                        alert.dismiss();
                    }
                } catch (Exception e) {
                    // A failure to dismiss still lets RunApp run below. Only if showing the error
                    // Crouton also fails does the method return without starting the app.
                    try {
                        e.printStackTrace();
                        Crouton.showText(PresentationCanvas.this, "Popup close exception", Style.ALERT);
                    }
                    catch (Exception ex)
                    {
                        Crouton.showText(PresentationCanvas.this, "App run calling fail:popup", Style.ALERT);
                        return;
                    }


                }
                try {
                    RunApp();
                } catch (Exception e) {
                    Crouton.showText(PresentationCanvas.this, "App run calling fail:popup", Style.ALERT);
                }
            }
        }, 15000L);
		// show popup
		alert.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the service started by RunApp. If the timer has not fired yet, it starts nothing.
		final Intent watchServiceIntent = new Intent(getBaseContext(), dbPullService.class);
		stopService(watchServiceIntent);
		// The alarm bar is looked up again here because onCreate kept it only in a local variable.
		NotificationBar _NotificationBar = (NotificationBar) findViewById(R.id.alarmBar);
		_NotificationBar.onDestroy();
		animationView.onDestroy();

	}

}
