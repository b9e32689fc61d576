/*
 * Worker thread that takes FileTask jobs from taskQueue: type 1 lists a local directory and
 * refills the shared paths list with image paths, type 2 pages through a search request sent over
 * HTTP. Each job stores its result in the task and posts its callback through the task's handler,
 * so the callback runs on that handler's thread.
 */
package com.sydalia.ui.file.imi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.openGl.CircularQueue;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FileLoadThread extends Thread{

    /**
     * Also the lock and wait object for run(), so a producer must add under
     * synchronized(taskQueue) and call notify to wake this thread.
     */
    public CircularQueue<FileTask> taskQueue = new CircularQueue<FileTask>();

    public ArrayList<String> paths;

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    @SuppressWarnings({ "unchecked", "deprecation" })
    private void search(FileTask task) {
    	ArrayList<FileInfo[]> all = new ArrayList<FileInfo[]>();
    	
    	// task.path reads as prefix>dir:key; for "x>/photos:cat" dirPath is "/photos" and
    	// searchKey is "cat". A missing ':' or '>' returns with no result and no callback.
    	int index = task.path.indexOf(":");
    	if (index == -1) {
    		return;
    	}
    	String searchKey = task.path.substring(index + 1, task.path.length());
    	int pathStart = task.path.indexOf(">");
    	if (pathStart == -1) {
    		return;
    	}
    	String dirPath = task.path.substring(pathStart + 1, index);
    	
		try {
			// Pages are requested from 0, and only a page of exactly 100 entries asks for the
			// next, so replies of 100, 100 and 37 entries make three requests.
			int page = 0;
			while(true) {
				HttpPost httpPost = null;
				if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
					httpPost = UiUtils.createHttpPost(FileAct_Imi.currentPath + "wxml/sd_show_search.xml");
				} else {
					httpPost = UiUtils.createHttpPost(FileAct_Imi.currentPath  + "sd_show_search.xml");
				}	
				List<NameValuePair> params=new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("search", searchKey));
				params.add(new BasicNameValuePair("page", Integer.toString(page)));
				params.add(new BasicNameValuePair("path", dirPath));
				UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(params, HTTP.UTF_8);   
				httpPost.setEntity(entity);
				HttpResponse response =  UiUtils.createHttpClient().execute(httpPost);  	
				String httpResult;
				// A non-200 reply ends the paging; the pages read before it are the result.
				if (response.getStatusLine().getStatusCode() == 200) {	
					httpResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				} else {
					break;
				}
				FileInfo[] fileArray = UiUtils.parseFileList(httpResult);
				
				if(fileArray == null) {
					break;
				} else {
				    all.add(fileArray);
				}

				if(fileArray.length != 100) {
					break;
				}
				page++;
			}
		} catch(Exception e) {
			if (e != null) {
			    e.printStackTrace();
			}
		}
		task.result = all;
		task.postCallback();
    }

    private void listLocalFiles(FileTask task) {
        // listFiles gives null when the path is not a readable directory; the result is then null
        // and paths keeps its old contents.
        File file = new File(task.path);
        File[] files = file.listFiles();
        task.result = files;

        if (files != null) {
            paths.clear();
            for (int i = 0; i < files.length; i++) {
                File subFile = files[i];
                if (SdFileLoadThread.isImageFile(subFile.getName())) {
                    paths.add(subFile.getPath());
                }
            }
        }
        task.postCallback();
    }

    @Override
    public void run(){
        while (true) {
            FileTask task = null;
            synchronized(taskQueue){
                while (true) {
                    // A null from removeFirst is taken as an empty queue, so the thread waits and
                    // rechecks after each wake-up.
                    task = taskQueue.removeFirst();
                    if (task == null) {
                        try {
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restores the flag that wait cleared so the isInterrupted check below
                            // ends the loop.
                            Thread.currentThread().interrupt();
                            break;
                        }
                    } else {
                        //we find an unhandled task.
                        break;
                    }
                }
            }

            if (Thread.currentThread().isInterrupted()) {
                //we need to stop thread.
                break;
            }

            // type 1: list a local directory, type 2: search on the device
            if (task.type == 1) {
                listLocalFiles(task);
            } else if (task.type == 2) {
                search(task);
            }
        }
    }
}
