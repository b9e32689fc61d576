/*
 * A bound, sticky service that polls device status on a background thread, at most once every two
 * seconds, and fans the result out to registered StatusListeners. The thread runs while state is
 * not 2: state 0 fetches, state 1 (pause) idles, and state 2 (set in onDestroy) ends the loop.
 * Each fetch goes through RouterHttp.fetchTitleMark. A 200 response is parsed into DeviceStatus
 * and passed to every listener, and a return flag other than 1 reports disconnection to every
 * listener. Listeners live in a concurrent map keyed by name.
 */
package com.aldenex.util;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.mv007.check.AppStatus;
import com.aldenex.model.DeviceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 *心跳服务
 */
public class BLHomeHeatService extends Service implements zallaVel.HeartbeatController
{
    /**
     * 0 means running, 1 paused and 2 stopped. It is volatile so the polling thread sees changes
     * made from other threads at once.
     */
    private volatile int state;
    private DeviceStatus device;
    /**
     * A concurrent map, so the polling thread can iterate it while keys are added or removed.
     */
    private Map<String, StatusListener> listeners = null; //监听
    /**
     * Keys in insertion order, kept in step with the map by addListener and removeListener.
     */
    private List<String> listenerKeys = null; // 监听key

    @Override
    public IBinder onBind(Intent intent)
    {
    	
        return new LocalBinder();
    }

    public class LocalBinder extends Binder
    {
        public BLHomeHeatService getService()
        {
            return BLHomeHeatService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_STICKY asks the system to recreate the service after it is killed. Recreation runs
        // onCreate, which starts a new polling thread.
        return START_STICKY;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        this.listeners = new ConcurrentHashMap<String, StatusListener>();
        this.listenerKeys = new ArrayList<String>();
        // Both collections are created before the thread starts, because fetchStatus iterates the
        // listeners.
        this.startHeartbeat();
    }

    @Override
    public void onDestroy()
    {
        this.stopHeartbeat();
        super.onDestroy();
    }

    private void fetchStatus()
    {
       int flag = RouterHttp.fetchTitleMark(new ResponseListener()
       {
            @Override
            public void onResponse(int code, String response)
            {
                // Checked again inside the callback, so a response handled after pause or stop is
                // dropped.
                if (BLHomeHeatService.this.state == 0)
                {
                    for(Map.Entry<String, StatusListener> entry:listeners.entrySet())
                    {
                        if (code == 200) {
                        	// The response is parsed once per listener inside the loop. With no
                        	// listeners nothing is parsed, and device keeps its old value.
                        	device = (DeviceStatus)ResponseParser.parseMainStatus(response);
                            entry.getValue().onStatus(device);
                        }
                    }
                                     
                }
              
            }
        });
       // Any flag other than 1 is reported as lost contact to every listener, whatever the
       // response callback did.
       if(flag != 1)
       {
    	   for(Map.Entry<String, StatusListener> entry:listeners.entrySet())
           {
            entry.getValue().onDeviceDisconnected();
           }
       }
        
    }

    private void startHeartbeat()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Log.v("ADDC","---启动线程 获取心跳");
                
                while (BLHomeHeatService.this.state != 2)
                {
                    long t1 = System.currentTimeMillis();

                    if (BLHomeHeatService.this.state == 0)
                    {
                       // No fetch happens while AppStatus reports the app in the background. The
                       // loop still sleeps, so it keeps its two-second cycle.
                       boolean flag = AppStatus.isAppInBackground(BLHomeHeatService.this);
						if (!flag) {
							BLHomeHeatService.this.fetchStatus();
						}
                    	
                    }
                    // Checked after the fetch, so a stop during the fetch ends the loop without
                    // another sleep.
                    if (BLHomeHeatService.this.state == 2)
                    {
                        break;
                    }

                    long t2 = System.currentTimeMillis();
                    // Only the rest of the 2000 ms slot is slept. A 600 ms fetch gives a 1400 ms
                    // sleep, and a 2500 ms fetch gives none.
                    long dt = t2 - t1;
                    if (dt < 2000)
                    {
                        try
                        {
                            Thread.sleep(2000-dt);
                        }
                        catch (InterruptedException e)
                        {
                            // An interrupt only cuts the sleep short; the loop goes on until state
                            // is 2.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();
    }

    /** State 1: the loop keeps running but fetches nothing until resume(). */
    public void pause()
    {
        // Has no effect when stopped (2), so a pause can't undo a stop.
        if (this.state == 0) this.state = 1;
    }

    public void resume()
    {
        // Only a paused loop is resumed; a stopped one stays stopped.
        if (this.state == 1) this.state = 0;
    }

    private void stopHeartbeat()
    {
    	
    	Log.v("ADDC","---关闭服务的线程");
        // The thread sees this at its next check, so it may finish a current fetch or sleep before
        // it exits.
        this.state = 2;
    }

    public void addListener(String key, StatusListener listener)
    {
        // A duplicate key is rejected. The existing listener stays, and a stack trace is printed
        // instead of throwing to the caller.
        if (this.listeners.containsKey(key))
        {
            // 同一个key不应该创建两个监听
            try
            {
                throw new Exception("反复创建出错。以\"" + key +"\"关键字的监听已存在。");
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            this.listeners.put(key, listener);
            this.listenerKeys.add(key);
        }
    }

    public void removeListener(String key)
    {
        // Unknown keys are ignored.
        if (this.listeners.containsKey(key))
        {
            this.listeners.remove(key);
            this.listenerKeys.remove(key);    
        }
    }
}
