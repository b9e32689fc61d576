/*
 * Worker thread that takes FileTask jobs from taskQueue and serves them over HTTP: type 1 lists a
 * directory or a category label, type 2 runs a search. Each job posts form fields to an .xml page
 * under FileAct_Imi.currentPath and collects pages of FileInfo until a page fails or does not hold
 * exactly 100 entries. It then rebuilds the shared paths list with image paths when any page
 * arrived, and posts the task's callback through its handler. Listing also stores the reported
 * capacities in FileAct_Imi and can yield a status string instead of the page list.
 */
package com.sydalia.ui.file.imi;

import com.sydalia.ui.Main.App;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.openGl.CircularQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class SdFileLoadThread extends Thread{

    /**
     * Lock and wait object for run(); a producer must add under synchronized(taskQueue) and call
     * notify to wake this thread.
     */
    public CircularQueue<FileTask> taskQueue = new CircularQueue<FileTask>();

    /**
     * Rewritten in place after each search or listing that returns at least one page; setPaths
     * must be called before the first job.
     */
    public ArrayList<String> paths;

    public void setPaths(ArrayList<String> paths) {
        this.paths = paths;
    }

    /**
     * Case-insensitive suffix test, so "IMG.JPG" matches, while a bare "jpg" with no dot does not.
     */
    public static boolean isImageFile(String fileName) {
        String tmp = fileName.toLowerCase();
        if (tmp.endsWith(".jpg")) {
            return true;
        } else if (tmp.endsWith(".jpeg")) {
            return true;
        } else if (tmp.endsWith(".gif")) {
            return true;
        } else if (tmp.endsWith(".png")) {
            return true;
        } else if (tmp.endsWith(".bmp")) {
            return true;
        } else if (tmp.endsWith(".wbmp")) {
            return true;
        }
        return false;
    }

    public static String extractSdPath(String url) {
        int start =  url.indexOf("//");
        if (start != -1) {
            start =  url.indexOf("/sd", start + "//".length());
        }
        String result = "";
        if (start !=-1) {
            result = url.substring(start + "/sd".length(), url.length());
        }

        if (!result.endsWith(File.separator)) {
            result += File.separator;
        }
        return result;
    }
    

    @SuppressWarnings({ "unchecked", "deprecation" })
    private void search(FileTask task) {
    	ArrayList<FileInfo[]> all = new ArrayList<FileInfo[]>();
    	
    	// task.path reads as prefix>dir:key, so "x>/photos:cat" searches for "cat" under
    	// "/photos"; a missing ':' or '>' returns with no result and no callback.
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
			// Page numbers start at 0 and only a page of exactly 100 entries asks for the next, so
			// 100, 100 and 37 entries make three requests and three arrays.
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
		
		// With no page at all, paths keeps the previous listing.
		if (!all.isEmpty()) {
            paths.clear();
            // For the all-images category every entry is taken without the extension check.
            if(task.path.equals(App.allImagesLabel)) {
                for (int i = 0; i < all.size(); i++) {
                    FileInfo[] fileInfoArray = all.get(i);
                    for (int j = 0; j < fileInfoArray.length; j++) {
                        FileInfo fileInfo = fileInfoArray[j];
                        paths.add(fileInfo.path + fileInfo.name);
                    }
                }
            } else {
                for (int i = 0; i < all.size(); i++) {
                    FileInfo[] fileInfoArray = all.get(i);
                    for (int j = 0; j < fileInfoArray.length; j++) {
                        FileInfo fileInfo = fileInfoArray[j];
                        // Entries without a name are skipped here rather than ending the page.
                        if (fileInfo.name != null && isImageFile(fileInfo.name)) {
                            paths.add(fileInfo.path + fileInfo.name);
                        }
                    }
                }   
            }
        }
		// Past the early returns, the result here is always the page list, possibly empty.
		task.result = all;
		task.postCallback();
    }
    
    @SuppressWarnings({ "unchecked", "deprecation" })
    private void listCurrent(FileTask task) {
        boolean isNeedLogin = false;
        boolean isSdNotExist = false;
        String filter = "";
        String sdPath = "/";

        // A URL path is listed with the directory taken from it and filter "255"; each category
        // label lists from "/" with its own filter value, and any other path sends an empty filter
        // with "/".
        if (task.path.startsWith("http://")) {
            sdPath = extractSdPath(task.path);
            filter = "255";
        } else if (task.path.equals(App.allImagesLabel)) {
            filter = "1";
        } else if (task.path.equals(App.allVideosLabel)) {
            filter = "2";
        } else if (task.path.equals(App.allAudiosLabel)) {
            filter = "4";
        } else if (task.path.equals(App.allPackagesLabel)) {
            filter = "8";
        } else if (task.path.equals(App.allDocumentsLabel)) {
            filter = "16";
        }

        ArrayList<FileInfo[]> all = new ArrayList<FileInfo[]>();
        try {
            int page = 0;
            while (true) {
                HttpPost httpPost = null;
                // Both environments use the same page name; prod_LTE adds a wxml/ folder.
                if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
                    httpPost = UiUtils.createHttpPost(FileAct_Imi.currentPath + "wxml/sd_show_curr.xml");
                } else {
                    httpPost = UiUtils.createHttpPost(FileAct_Imi.currentPath  + "sd_show_curr.xml");
                }   
                List<NameValuePair> params=new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("path", sdPath));
                params.add(new BasicNameValuePair("page", Integer.toString(page)));
                params.add(new BasicNameValuePair("filter", filter));
                UrlEncodedFormEntity entity =  new UrlEncodedFormEntity(params, HTTP.UTF_8);   
                httpPost.setEntity(entity);
                HttpResponse response = UiUtils.createHttpClient().execute(httpPost);   
                String httpResult;
                if (response.getStatusLine().getStatusCode() == 200) {  
                    httpResult = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                    // A login page or an sd_st value of "4" stops paging at once; that page is
                    // neither parsed nor added.
                    if (UiUtils.containsSdLogin(httpResult)) {
                        isNeedLogin = true;
                        break;
                    }
                    String sdStatus = UiUtils.extractTag(httpResult, "sd_st");
                    if (sdStatus != null && sdStatus.equals("4")){
                        isSdNotExist = true;
                        break;
                    }
                    // Total and free capacity are taken from every successful page, so the last page
                    // read wins.
                    FileAct_Imi.totalCapacity = UiUtils.extractBetween(httpResult, "<tcap>", "</tcap>");
                    FileAct_Imi.freeCapacity  = UiUtils.extractBetween(httpResult, "<free>", "</free>");
                } else {
                    break;
                }
                // A null from parseFileList stops paging without adding to all.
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
        } catch (Exception e) {
            if (e != null) {
                e.printStackTrace();
            }
        }
        // Callers must check the result type: one of two status strings, or else an ArrayList of
        // FileInfo arrays that may be empty.
        if (isNeedLogin) {
            task.result = "SD_NEED_LOGIN";
        } else if (isSdNotExist) {
            task.result = "ADMIN_FROM_WAN_OK_BUT_INT_NO";
        } else {
            task.result = all;
        }
		
		// paths is rebuilt whenever pages were gathered, even if a later page set a status result.
		if (!all.isEmpty()) {
    		paths.clear();
    		if(task.path.equals(App.allImagesLabel)) {
    			for (int i = 0; i < all.size(); i++) {
    				FileInfo[] fileInfoArray = all.get(i);
    				for (int j = 0; j < fileInfoArray.length; j++) {
    					FileInfo fileInfo = fileInfoArray[j];
    					paths.add(fileInfo.path + fileInfo.name);
    				}
    			}
    		} else {
    			for (int i = 0; i < all.size(); i++) {
    				FileInfo[] fileInfoArray = all.get(i);
    				for (int j = 0; j < fileInfoArray.length; j++) {
    					FileInfo fileInfo = fileInfoArray[j];
    					// A null name ends the scan of this page; later pages are still scanned.
    					if (fileInfo.name == null) {
    					    break;
                        }
    					if (isImageFile(fileInfo.name)) {
    						paths.add(fileInfo.path + fileInfo.name);
    					}
    				}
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
                    task = taskQueue.removeFirst();
                    if (task == null) {
                        try {
                            // A null from removeFirst is taken as an empty queue; the thread
                            // sleeps here until notified and then rechecks.
                            taskQueue.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            // Restores the flag that wait cleared so the check below stops the
                            // thread.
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

            // type 1: list the current SD directory, type 2: search on the SD card
            if (task.type == 1) {
                // Any type other than 1 or 2 is skipped and its callback is never posted.
                listCurrent(task);
            } else if (task.type == 2) {
                search(task);
            }
        }
    }
}
