/*
 * Wraps a SharedPreferences store and its editor for reading and writing strings. The constructors
 * pick either the app's default preferences or a named private file. putStringInPreferences
 * commits each write at once, and getStringFromPreferences reads a value back with a default.
 */
package cyrebex.ccsvm.utility;

import cyrebex.ccsvm.MyApplication;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class StringFromPreferences {
	public SharedPreferences preferences;
	public SharedPreferences.Editor editor;
	public StringFromPreferences(MyApplication context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}	
	public StringFromPreferences(Activity context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		editor = preferences.edit();
	}
	public StringFromPreferences(Activity context,String prefname) {
		preferences = context.getSharedPreferences(prefname, Context.MODE_PRIVATE);
		editor = preferences.edit();
	}
	
	/**
	 * Field initialisers run before any constructor body, so the Context constructor can already
	 * use this name as its fallback file.
	 */
	public String PrefrenceKey = "affine.ccsvm_preferences";

    /**
     * Calls made with a plain Context land here; MyApplication and Activity arguments pick the
     * more specific constructors above.
     */
    public StringFromPreferences(Context context){
    	if(context!=null){
    		preferences = 
    	           PreferenceManager.getDefaultSharedPreferences(context);
    		
    			if(preferences!=null){
    				editor = preferences.edit();
    			}
    			else{
    				preferences = context.getSharedPreferences(PrefrenceKey, 
			                               Activity.MODE_PRIVATE);
    				if(preferences!=null){
    					editor = preferences.edit();
    				}
    			}
    	}            
    }
    
    public void putStringInPreferences(String key, String value){
        if(editor!=null){
            editor.putString(key, value);
            // commit writes to storage before returning; with no editor the write is silently
            // skipped.
            editor.commit();
        }        
    }
    public String getStringFromPreferences(String key, String defVal){
        // Returns an empty string, not defVal, when no preferences were obtained, such as after a
        // null Context.
        return (preferences!=null) ? preferences.getString(key, defVal) : "";
    }
}
