package com.ls.utalk.update;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Binder;
import android.os.Environment;
import android.os.IBinder;
import android.util.Log;

import com.ls.utalk.services.PreferencesService;

public class UpdateService extends Service {
	private SilentUpdateThread threadUpdate; 
	
    public class LocalBinder extends Binder {
    	UpdateService getService() {
            return UpdateService.this;
        }
    }

    @Override
    public void onCreate() {
        // Check if there is any media to store the updates
    	String state =  Environment.getExternalStorageState();

    	if (Environment.MEDIA_MOUNTED.equals(state))
    	{    			
    		SharedPreferences settings = getSharedPreferences(PreferencesService.PREFERENCE_FILE, MODE_PRIVATE);
    		
    		// Create and start a new thread to perform update action
    		// Thread will destroy itself when all work is done
    		threadUpdate = new SilentUpdateThread(settings);
    		threadUpdate.start();
    	}
    	else
    	{
    		Log.d("uTalk.UpdateService","Media not mounted");
    	}
    }

    @Override
    public void onDestroy() {
       if(threadUpdate != null && threadUpdate.isAlive()) threadUpdate.interrupt();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    // This is the object that receives interactions from clients.
    private final IBinder mBinder = new LocalBinder();
    
}
