/*
 * On application start, makes sure a ccsvm/databases folder exists under the path returned by
 * HelpClass.getSD(), creating any missing parent folders, and logs whether it was created, already
 * present or could not be created.
 */
package cyrebex.ccsvm;

import cyrebex.ccsvm.utility.HelpClass;

import android.app.Application;
import android.util.Log;

import java.io.File;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Any exception is printed and swallowed, so startup continues without the folder.
        try {
            //Checking Databases folder exist,otherwise it will create.
            String path = HelpClass.getSD();
            // No separator is added here, so the result names a folder inside the base path only
            // if getSD() ends with one.
            path = path + "ccsvm/databases";
            File folder = new File(path);
            if (!folder.exists()) {
                boolean isFileCreated = folder.mkdirs();
                if(isFileCreated){
                    Log.e("CCVSM/MyApplication","DB Folder Created");
                }else{
                    Log.e("CCVSM/MyApplication","DB Folder Not Created");
                }
            }
            else{
                Log.e("CCVSM/MyApplication","DB Folder Already Created");
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

    }
}
