/*
 * Once created, the service schedules a timer task that logs "Service working" after one second
 * and then every 20 seconds. It also calls startService with an Intent naming ChatteActivity and
 * stops testservice. START_STICKY asks the system to recreate it after it is killed, and onBind
 * refuses binding by returning null.
 */
package PrivaNor.com;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class chatservice extends Service{
	
	    int count = 0;
	    private Timer timer; 
	    
	    private TimerTask updateTask = new TimerTask() {
		
	        @Override
	        public void run() {
	            
	            Log.i("", "Service working");
	            }
	    };
	
	
	@Override
	public IBinder onBind(Intent arg0) {
		
		return null;
	}
	

	@Override
	public void onCreate() {
		super.onCreate();	
		
		timer = new Timer("testserviceTimer");
		timer.schedule(updateTask, 1000L, 20000L);
		
		Intent chat=new Intent(getApplicationContext(),ChatteActivity.class);
		startService(chat);
		shootdown();
	    }

	   @Override
	    public int onStartCommand(Intent intent, int flags, int startId) {
	        Log.i("SERVICE", "CallMonitorService - onStart Command");
	        return START_STICKY;
	    }

	    @Override
	    public void onDestroy() {
	        super.onDestroy();
	        Log.i("", "Service destroying");
	    
	        // Timer(String) runs a non-daemon thread, so it is cancelled here to end that thread.
	        timer.cancel();
	        timer = null;
	    }
	    private void shootdown(){  
	        stopService(new Intent(this, testservice.class));
	    }
	    
}
