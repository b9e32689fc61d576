/*
 * Starts a FileShareThread when the service is created and, when it is destroyed, calls stop,
 * close and clear on that thread's server object before interrupting the thread; onBind returns
 * null.
 */
package demo.playfile.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import demo.playfile.share.FileShareThread;

import org.a.a.i;

public class PlayFileService extends Service {
	
	private FileShareThread shareThread = null;
	
	@Override
	public void onCreate() {
		super.onCreate();
		shareThread = new FileShareThread();
		shareThread.start();
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		i server = shareThread.getServer();
		server.stop();
		server.close();
		server.clear();
		shareThread.interrupt();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
