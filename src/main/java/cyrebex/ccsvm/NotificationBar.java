/*
 * A TextView that polls the server once a second for the most recent alarm of
 * StaticValues.MachineId, shows its description and hands playback to PlayAlarm, and posts
 * acknowledgements when the serial-port callback reports code 31 or 32. Every constructor calls
 * Initialise, which opens URTLEDLight with this view as its callback and then, in a finally block,
 * runs SetTimer to create PlayAlarm and post updateView. The poll runs updateView, then popAlarm,
 * then HttpPostServiceCall, then getAlarmCalBack, then SetAlarm, whose finally posts updateView
 * again after 1000 ms until onDestroy removes it. PlayAlarm's alarm log id is shared: SetAlarm
 * compares against it and ack sends it, while Is188Pressed keeps acknowledgements to one at a
 * time. Messages go to iErrorMsgCallBack through FirError.
 */
package cyrebex.ccsvm;

import cyrebex.animation.PlayAlarm;
import cyrebex.ccsvm.ServiceCall.CallBackEvent.IMapObjectService;
import cyrebex.ccsvm.ServiceCall.MapPostService;
import cyrebex.ccsvm.ServiceCall.ssl.HttpPostServiceCall;
import cyrebex.ccsvm.gps.GPSTracker;
import cyrebex.ccsvm.gps.IErrorMsgCallBack;
import cyrebex.ccsvm.gps.ISerialPortCallBack;
import cyrebex.ccsvm.gps.URTLEDLight;
import cyrebex.ccsvm.utility.JsonHelper;
import cyrebex.ccsvm.utility.StaticValues;
import de.keyboardsurfer.android.widget.crouton.Style;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBar extends TextView implements ISerialPortCallBack {

    /**
     * isInEditMode is true in layout editor previews, where the asset font step is skipped, but
     * Initialise still runs.
     */
    public NotificationBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (!this.isInEditMode()) {
            createTypeface(context, attrs);
        }
        Initialise();
    }

    public NotificationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!this.isInEditMode()) {
            createTypeface(context, attrs);
        }
        Initialise();
    }

    /**
     * With no attribute set, the default typeface is kept.
     */
    public NotificationBar(Context context) {
        super(context);
        Initialise();
    }

    /**
     * Opened in Initialise with this view as its ISerialPortCallBack, handed to each new
     * PlayAlarm, and closed in onDestroy.
     */
    private URTLEDLight urtledLight;

    /**
     * Set by the owner after construction, so messages raised by Initialise inside the constructor
     * find it null and are dropped.
     */
    public IErrorMsgCallBack iErrorMsgCallBack;

    /**
     * Forwards a string resource id with a Crouton style; nothing is shown while no receiver is
     * set, and exceptions from the receiver are printed and swallowed.
     */
    public void FirError(int MsgId, Style style) {
        try {
            if (iErrorMsgCallBack != null) {
                iErrorMsgCallBack.ErrorMsgCallBack(MsgId, style);
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Code 31 sends ack with layer "0.0" and code 32 with layer "1", each after an
     * acknowledge_request message; any other code is ignored.
     */
    @Override
    public void callbackCall(URTLEDLight pb, int resCode) {
        if (resCode == 31) {
            FirError(R.string.acknowledge_request, Style.INFO);
            ack("0.0");
        } else if (resCode == 32) {
            FirError(R.string.acknowledge_request, Style.CONFIRM);
            ack("1");
        }
    }

    /**
     * Set when an acknowledgement is posted and cleared by AcknowledgeAlaramCalBack on both its
     * success and failure paths.
     */
    private boolean Is188Pressed = false;

    public void ack(String layer) {
        try {
            // Blocks a second acknowledgement while one is posted, until the acknowledge callback
            // clears the flag.
            if (!Is188Pressed) {

                // When MachineId is "0" or the device is offline, nothing is sent, no message is
                // shown and the flag stays false.
                if (!"0".equals(StaticValues.MachineId)) {
                    if (GPSTracker.IsOnline(getContext())) {
                        Is188Pressed = true;
                        // From Honeycomb on, AsyncTask runs tasks one at a time by default, so the
                        // thread pool executor keeps this post from queueing behind a running
                        // alarm poll.
                        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            // The first row names the service method; the second holds the machine
                            // id, the log id of the alarm PlayAlarm is playing, the layer and a
                            // fixed "0.0".
                            new MapPostService(AcknowledgeAlaramCalBack).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                    new String[][]{{"AcknowledgeAlaram"},
                                            {StaticValues.MachineId, Integer.toString(playAlarm.getAlarmLogId()), layer, "0.0"}
                                    });
                        } else {
                            new MapPostService(AcknowledgeAlaramCalBack).execute(new String[][]{{"AcknowledgeAlaram"},
                                    {StaticValues.MachineId, Integer.toString(playAlarm.getAlarmLogId()), layer, "0.0"}
                            });
                        }
                    }
                }
            } else {
                FirError(R.string.Duplicate_Request, Style.INFO);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            FirError(R.string.Application_error, Style.ALERT);
        }

    }

    /**
     * Success is shown only when the CallStatus and ProcedureStatus values both contain "true"; a
     * response without CallStatus shows no message.
     */
    IMapObjectService AcknowledgeAlaramCalBack = new IMapObjectService() {
        @Override
        public void MapObjectServiceCallBack(JSONObject details, Boolean Result, int MsgId, JSONObject param) {
            if (Result) {
                try {
                    Map<String, Object> RespDetails = JsonHelper.toMap(details);
                    if (RespDetails.containsKey("CallStatus")) {
                        if (RespDetails.get("CallStatus").toString().contains("true")) {
                            if (RespDetails.get("ProcedureStatus").toString().contains("true")) {
                                FirError(R.string.acknowledge_success, Style.CONFIRM);
                            } else {
                                FirError(R.string.acknowledge_fail, Style.INFO);
                            }
                        } else {
                            FirError(R.string.acknowledge_fail, Style.INFO);
                        }

                    }
                } catch (JSONException jex) {
                    FirError(R.string.JSON_error, Style.ALERT);
                } catch (Exception ex) {
                    FirError(R.string.Application_error, Style.ALERT);
                } finally {
                    // Clearing here lets the next acknowledgement through even when the response
                    // could not be parsed.
                    try {
                        Is188Pressed = false;

                    } catch (Exception exp) {
                        exp.printStackTrace();
                    }
                }
            } else {
                // A failed call also clears the flag and shows the message id reported by the
                // service.
                Is188Pressed = false;
                FirError(MsgId, Style.ALERT);
            }
        }
    };
    /**
     * Replaced in SetTimer and released in onDestroy; its alarm log id marks the alarm now
     * sounding.
     */
    private PlayAlarm playAlarm;

    /**
     * Each failure to open URTLEDLight maps to its own message, and polling starts regardless;
     * after a failed first call PlayAlarm receives a null light.
     */
    public void Initialise() {
        try {
            urtledLight = new URTLEDLight(this);
        } catch (IOException e) {
            Log.e("CCVSM/NotificationBar", String.format("Initialise: %s", "IOException"));
            FirError(R.string.error_configuration, Style.ALERT);
        } catch (SecurityException sec) {
            Log.e("CCVSM/NotificationBar", String.format("Initialise: %s", "SecurityException"));
            sec.printStackTrace();
            FirError(R.string.error_security, Style.ALERT);

        } catch (InvalidParameterException e) {
            Log.e("CCVSM/NotificationBar", String.format("Initialise: %s", "InvalidParameterException"));
            FirError(R.string.error_unknown, Style.ALERT);
            e.printStackTrace();
        } catch (Exception e) {
            Log.e("CCVSM/NotificationBar", String.format("Initialise: %s", "Exception"));
            e.printStackTrace();
            FirError(R.string.Application_error, Style.ALERT);
        } finally {
            SetTimer();
        }
    }

    /**
     * Reads the first NotificationBar styleable attribute as a font file name, recycling the
     * TypedArray as soon as the string is read.
     */
    private void createTypeface(Context context, AttributeSet attrs) {
        //Parse Attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NotificationBar);
        String typefaceAssetPath = a.getString(0);
        a.recycle();
        if (typefaceAssetPath != null) {
            // For example, a value of "Roboto.ttf" loads the asset "fonts/Roboto.ttf"; a missing
            // attribute keeps the default typeface.
            Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + typefaceAssetPath);
            setTypeface(myTypeface);

        }
    }

    /**
     * Runs on the UI thread through the view's message queue; it does not repost itself, so the
     * loop depends on popAlarm or SetAlarm scheduling the next run.
     */
    private Runnable updateView = new Runnable() {
        public void run() {
            try {
                popAlarm();
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    };

    /**
     * An earlier PlayAlarm is destroyed before being replaced, so only one player is kept, and the
     * first poll is posted at once.
     */
    private void SetTimer() {
        try {
            if (playAlarm != null) {
                playAlarm.onDestroy();

            }
            playAlarm = new PlayAlarm(getContext(), urtledLight);
            post(updateView);

        } catch (Exception exp) {
            FirError(R.string.Application_error, Style.ALERT);
        }
    }

    /**
     * Passes every poll response, successful or not, to SetAlarm, which also schedules the next
     * poll.
     */
    IMapObjectService getAlarmCalBack = new IMapObjectService() {
        @Override
        public void MapObjectServiceCallBack(JSONObject details, Boolean Result, int MsgId, JSONObject param) {
            SetAlarm(details, Result, MsgId);
        }

    };

    /**
     * Online, the machine id goes both in the argument array and in the JSON body, and the next
     * poll waits for the response; offline, the check is retried after one second without a
     * request.
     */
    private void popAlarm() {
        try {
            if (GPSTracker.IsOnline(getContext())) {
                JSONObject MachineloginDetails = new JSONObject();
                MachineloginDetails.put("MachineId", StaticValues.MachineId);
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    new HttpPostServiceCall(getAlarmCalBack, MachineloginDetails).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            new String[][]{{"GetRecentAlarmByDevice", StaticValues.MachineId}});
                } else {
                    new HttpPostServiceCall(getAlarmCalBack, MachineloginDetails).execute(new String[][]{{"GetRecentAlarmByDevice", StaticValues.MachineId}});
                }
            } else {
                postDelayed(updateView, 1000);
            }
        } catch (JSONException jex) {
            jex.printStackTrace();
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    /**
     * Used for a failed call, for a false or missing status flag, and for an AlarmlogId of zero or
     * below.
     */
    private void ClearText() throws IOException {
        playAlarm.StopAlarm();
        setText("");

    }

    /**
     * Playback starts before the text changes, so PlayAlarm's log id matches the new alarm from
     * then on.
     */
    private void SetText(String strAlarm, int AlarmLogId, int AlarmId) throws IOException {
        playAlarm.playSound(AlarmLogId, AlarmId);
        setText(strAlarm);
    }

    /**
     * Checks Status.CallStatus, then Status.ProcedureStatus, and any false or missing flag clears
     * the display. When both are true, an AlarmlogId above zero that differs from the playing one
     * starts the new alarm, and zero or below clears it. For example, with alarm 17 playing, a
     * response of 17 changes nothing, while 18 starts alarm 18.
     */
    private void SetAlarm(JSONObject details, Boolean Result, int MsgId) {
        try {
            if (!Result) {
                ClearText();
                FirError(MsgId, Style.ALERT);
                return;
            }
            JSONObject ResultObject;
            JSONObject Status = details.getJSONObject("Status");
            if (Status.has("CallStatus")) {
                if (Status.getBoolean("CallStatus")) {
                    if (Status.has("ProcedureStatus")) {
                        if (Status.getBoolean("ProcedureStatus")) {
                            // Without a ResultObject, the current alarm and text are left as they
                            // are.
                            if (details.has("ResultObject")) {
                                ResultObject = details.getJSONObject("ResultObject");
                                int AlarmlogId = ResultObject.getInt("AlarmlogId");
                                if (AlarmlogId > 0) {
                                    int PlayingAlarmLogId = playAlarm.getAlarmLogId();

                                    // Only start playing when a different alarm is reported
                                    if (PlayingAlarmLogId != AlarmlogId) {
                                        String strAlarm = ResultObject.getString("AlarmDescription");
                                        SetText(strAlarm, AlarmlogId, ResultObject.getInt("AlarmId"));

                                    }
                                } else {
                                    ClearText();
                                }
                            }
                        } else {
                            ClearText();
                        }

                    } else {
                        ClearText();
                    }
                } else {
                    ClearText();
                }
            } else {
                ClearText();
            }

        } catch (JSONException jex) {
            jex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on every path, including the early return after a failed call, so a poll
            // follows each response one second later.
            postDelayed(updateView, 1000);
        }
    }

    /**
     * Called by the owner when the view goes away; both fields are set to null, so a second call
     * only removes callbacks.
     */
    public void onDestroy() {
        // Stops the one-second poll.
        removeCallbacks(updateView);
        if (playAlarm != null) {
            playAlarm.onDestroy();
            playAlarm=null;
        }
        if (urtledLight != null) {
            urtledLight.ClosePort();
            urtledLight = null;
        }
    }

}
