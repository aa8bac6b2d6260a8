/*
 * Pins an activity's screen orientation to the way it is currently shown, and can later release
 * the pin. lockOrientationSensor stores the activity in a static field, so the argument-less
 * unlockOrientationSensor can reset it to an unspecified orientation. Unlock does nothing before
 * the first lock.
 */
package cyrebex.ccsvm.utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;

public class ScreenLockUtil 
{
    private static Activity currActivity;
    private Dialog progressSend = null;

    public static void lockOrientationSensor(Activity mActivity) {
    	currActivity = mActivity;
        int currentOrientation = currActivity.getResources().getConfiguration().orientation;
        int currentRotation = currActivity. getWindowManager().getDefaultDisplay().getOrientation();

        // Portrait at ROTATION_90 or ROTATION_180 maps to reverse portrait. Landscape at
        // ROTATION_180 or ROTATION_270 maps to reverse landscape.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            if (currentRotation == Surface.ROTATION_0
                    || currentRotation == Surface.ROTATION_270) {
                currActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
            	currActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }
        } else {
            if (currentRotation == Surface.ROTATION_90
                    || currentRotation == Surface.ROTATION_0) {
            	currActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
            	currActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }
    }
    
    public static void unlockOrientationSensor(){

    	if(currActivity!=null)
    		currActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
    

    
}
