/*
 * Runs Interactive requests on AsyncTasks inside a Service that is reached through the static
 * instance, which is set in onCreate and cleared in onDestroy. Each task is filed under its id in
 * Tasks so ReqestCancel can cancel it. Its entry is dropped when it finishes or is cancelled.
 */
package com.mobile.tcsm.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import java.util.HashMap;

public class MobileService extends Service {
	private AsyncTask<Object, Integer, Object> MyTask;
	private HashMap<Integer,AsyncTask> Tasks;
	private static MobileService instance=null;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Tasks=new HashMap<Integer, AsyncTask>();
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance =null;
	}
	
	
	public static MobileService getInstance() {
		return instance;
	}

	public void exeRequest(final int id, final Object params, final Interactive interact) {
		MyTask=new AsyncTask<Object, Integer, Object>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				 if(interact!=null)
				  interact.onPreExecute(id);
			}
			 @Override 
			 protected Object doInBackground(Object... params) {
				  // params[0] is the single params object handed to execute below.
				  return interact!=null?interact.doInBackground(params[0], id):null;
			 }
			 @Override 
			 protected void onCancelled() {
				  super.onCancelled();
				  if(interact!=null)
				      interact.onCancelled(id);
					if(Tasks.containsKey(id))
						Tasks.remove(id);
			 }
			 @Override 
			 protected void onPostExecute(Object result) {
				  super.onPostExecute(result);
				  if(interact!=null)
				       interact.onPostExecute(result, id);
					if(Tasks.containsKey(id))
						Tasks.remove(id);
			  }
		}.execute(params);
		// A repeated id replaces the earlier task's entry, so only the newest task can be
		// cancelled by id.
		Tasks.put(id, MyTask);
	}
	public  void ReqestCancel(int id){
			 // The id must still be in Tasks; cancel(true) also interrupts the worker thread.
			 Tasks.get(id).cancel(true);
	}

}
