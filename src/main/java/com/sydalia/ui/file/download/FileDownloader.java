/*
 * Downloads a selection of remote files and folders from the device's web server into the shared
 * download folder. downloadFiles walks the list and hands each item to downloadItem. For a folder,
 * downloadItem pages through its XML listing and recurses into each entry; for a file, it streams
 * the data over HTTP to local storage and renames the file on a clash. Two CountHolder objects are
 * shared through the whole recursion: errorCount stays 0 until a failure (-1 for a listing error,
 * a name outside the target folder or an exception, 1 for a cancel), and a nonzero value stops
 * further items. Progress, status and file names flow back through the DownloadListener.
 */
package com.sydalia.ui.file.download;

import android.net.Uri;
import android.os.Environment;

import com.id.parastar.mv007.R;
import com.sydalia.ui.CountHolder;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.FileInfo;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.melbeZo.fexplorer.FileUtil;
import net.melbeZo.fexplorer.FileItem;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class FileDownloader {
    /**
     * Resolved once, when the class loads, from the external storage root; every download lands at
     * or below this folder.
     */
    public final static String  downloadDir = Environment.getExternalStorageDirectory().toString() + "/download";

    /**
     * Picks the largest unit the size is below and prints two decimals in the device locale, so
     * 1536 bytes gives 1.50 KB and the separator may be a comma; units step by 1024.
     */
    private static String formatSize(long sizeInByte) {
        String result;

        if (sizeInByte < 1024) {
            result = String.format(Locale.getDefault(), "%1$.2f B", (float) sizeInByte);
        } else if (sizeInByte < 1024 * 1024) {
            result = String.format(Locale.getDefault(), "%1$.2f KB", (float) sizeInByte / 1024);
        } else if (sizeInByte < 1024 * 1024 * 1024) {
            result = String.format(Locale.getDefault(), "%1$.2f MB", (float) sizeInByte / (1024 * 1024));
        } else {
            result = String.format(Locale.getDefault(), "%1$.2f GB", (float) sizeInByte / (1024 * 1024 * 1024));
        }
        return result;
    }

    // Whether target resolves to a location below the given folder
    private static boolean isInside(String basePath, File target) {
        try {
            String base = new File(basePath).getCanonicalPath();
            // The trailing separator keeps a sibling such as download2 from matching the base
            // download; canonical paths also resolve .. segments, so a name like ../x fails the
            // check, and an IOException counts as outside.
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    // Strip extension from filename
    public static String stripExtension(String fname) {
        // Cuts at the last dot only, so archive.tar.gz gives archive.tar, a name with no dot is
        // returned unchanged, and .bashrc gives an empty string.
        int pos = fname.lastIndexOf(".");
        if (pos != -1)
            return fname.substring(0, pos);
        return fname;
    }

    // Return file extension
    public static String getExtension(String fname) {
        // Pairs with stripExtension: the text after the last dot, so archive.tar.gz gives gz, and
        // an empty string when there is no dot.
        int i = fname.lastIndexOf('.');
        String ext = i != -1 ? fname.substring(i + 1, fname.length()) : "";
        return ext;
    }

    /**
     * Returns the number of files saved and stops at the first item that fails. On an error or a
     * cancel, downloadItem has already told the listener, so the final onStatus and onFinished
     * calls happen only when nothing failed.
     */
    public static int downloadFiles(ArrayList<FileItem> fileList, final DownloadListener listener) {
        ensureDownloadDir();

        CountHolder errorCount = new CountHolder(), successCount = new CountHolder();
        // Both counters start at zero; downloadItem treats any nonzero errorCount as a reason to
        // stop.
        successCount.count = errorCount.count = 0;
        for(int i = 0; i < fileList.size(); i++) {
            FileItem file = fileList.get(i);
            String localPath = downloadDir + File.separator;

            File localFolder = new File(localPath);
            if(!localFolder.exists()) {
                localFolder.mkdirs();
            }

            if(!downloadItem(file, localPath, listener, errorCount, successCount)) {
                break;
            }
        }

        if(errorCount.count == 0) {
            listener.onStatus(errorCount.count);
            listener.onFinished(errorCount.count, successCount.count);
        }

        return successCount.count;
    }

    /**
     * Returns true when the item, and for a folder everything below it, was saved. Folders are
     * handled first and return before the file branch; only files increment successCount.
     */
    public static boolean downloadItem(FileItem file, String localPath, DownloadListener listener, CountHolder errorCount, CountHolder successCount) {
        HttpURLConnection conn = null;
        InputStream is = null;
        OutputStream os = null;
        File downloaded = null;
        // Starts at -1, so an exception before the transfer loop finishes is still treated as a
        // failure in the finally block; 0 marks success and 1 marks a cancel.
        int err = -1;

        ensureDownloadDir();

        if(file.isDir) {
            // Sub folder. recursively download
            String newLocalPath = localPath + file.fileName + File.separator;
            File localFolder = new File(newLocalPath);
            if(!isInside(localPath, localFolder)) {
                errorCount.count = -1;
                listener.onStatus(errorCount.count);
                return false;
            }
            if(!localFolder.exists()) {
                localFolder.mkdirs();
            }

            ArrayList<FileInfo[]> iInfoList = null;
            try {
                int page = 0;
                // Remote path of the folder, sent as a form field rather than in the URL.
                String path = file.filePath + file.fileName + File.separator;
                do {
                    HttpPost httpPost;

                    // In the prod_LTE environment the listing endpoint differs only by a wxml/
                    // prefix.
                    if (UiUtils.environment == UiUtils.ServerEnv.prod_LTE) {
                        httpPost = UiUtils.createHttpPost(FileAct_Imi.currentPath + "wxml/sd_show_curr.xml");
                    } else {
                        httpPost = UiUtils.createHttpPost(FileAct_Imi.currentPath + "sd_show_curr.xml");
                    }

                    List<NameValuePair> params = new ArrayList<NameValuePair>();
                    params.add(new BasicNameValuePair("path",   path));
                    params.add(new BasicNameValuePair("page",   Integer.toString(page)));
                    params.add(new BasicNameValuePair("filter", "255"));

                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
                    httpPost.setEntity(entity);

                    HttpClient client = UiUtils.createHttpClient();

                    HttpResponse response = client.execute(httpPost);
                    StatusLine st = response.getStatusLine();
                    if (st.getStatusCode() == HttpStatus.SC_OK) {
                        String xml = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

                        FileInfo finfo[] = UiUtils.parseFileList(xml);
                        if (finfo != null) {
                            if(iInfoList == null) {
                                iInfoList = new ArrayList<FileInfo[]>();
                            }
                            iInfoList.add(finfo);
                            // Pages hold up to 100 entries: a full page asks for the next one and
                            // a shorter page is the last. For 230 entries this gives pages 0, 1
                            // and 2 with 100, 100 and 30.
                            if(finfo.length != 100) {
                                break;
                            }
                        } else {
                            // An unparsable reply ends paging; if it was the first page, iInfoList
                            // stays null and the folder fails below.
                            break;
                        }
                    } else {
                        throw new IOException("Listing failed: " + st.getStatusCode());
                    }
                    // A non-200 reply stops the loop and counts as a failed listing.
                    page++;
                } while(true);
            } catch (Exception e) {
                // Any exception, including the IOException for a non-200 reply, marks the folder
                // failed and is reported here once.
                errorCount.count = -1;
                listener.onStatus(errorCount.count);
                if(e != null) {
                    e.printStackTrace();
                }
            }
            // Checking errorCount first avoids a second onStatus when the catch above already
            // reported the failure.
            if (iInfoList == null) {
                if(errorCount.count == 0) {
                    errorCount.count = -1;
                    listener.onStatus(errorCount.count);
                }
            } else {
                if(errorCount.count == 0) {
                    // recursively download
                    FileInfo[] subFiles;
                    for(int i = 0; i < iInfoList.size() && errorCount.count == 0; i++) {
                        subFiles = iInfoList.get(i);
                        for(int j = 0; j < subFiles.length; j++) {
                            FileInfo si = subFiles[j];
                            // Each listed entry is turned into a FileItem and saved under this
                            // folder's local path, so nested folders recurse further.
                            FileItem ei = FileUtil.getFileItem(si, null, false);
                            if(!downloadItem(ei, newLocalPath, listener, errorCount, successCount)) {
                                // This break leaves the inner page loop; the outer loop stops too,
                                // since errorCount is now nonzero.
                                break;
                            }
                        }
                    }
                }
            }

            if(errorCount.count == 0) {
                return true;
            } else {
                return false;
            }
        }

        listener.setFileName(file.fileName);
        // Shows 0 percent with a waiting text until the first bytes arrive.
        listener.showProgress(0, listener.getContext().getString(R.string.please_wait));

        try {
            // The file is fetched from the server root plus sd and the URL-encoded remote path.
            String url = FileAct_Imi.currentPath +
                    "sd" +
                    Uri.encode(file.filePath + file.fileName);
            URL u = new URL(url);

            conn = (HttpURLConnection) u.openConnection();
            String name = localPath + file.fileName;
            File candidate = new File(name);
            // Rejects names that would resolve outside localPath; the IOException falls into the
            // catch and leaves err at -1.
            if(!isInside(localPath, candidate)) {
                throw new IOException("Invalid file name: " + file.fileName);
            }
            downloaded = candidate;

            // On a clash, numbered names are tried counting up from 1: report.pdf becomes report
            // 1.pdf, then report 2.pdf, and a name without a dot becomes name 1. createNewFile
            // reserves the first free name before any data is written.
            if(downloaded.exists()) {
                String fn = stripExtension(file.fileName);
                String fext = getExtension(file.fileName);
                int instance = 1;

                do {
                    if(fext.equals("")) {
                        name = localPath + fn + " " + instance++;
                    } else {
                        name = localPath + fn + " " + instance++ + "." + fext;
                    }
                    candidate = new File(name);
                    if(!isInside(localPath, candidate)) {
                        // Cleared so the finally block does not delete the file that already
                        // existed.
                        downloaded = null;
                        throw new IOException("Invalid file name: " + file.fileName);
                    }
                    downloaded = candidate;
                    if(!downloaded.exists()) {
                        downloaded.createNewFile();
                        listener.setFileName(downloaded.getName());
                        break;
                    }
                } while(true);
            }

            // data is read from the connection stream; the buffered wrapper is only closed
            InputStream connStream = conn.getInputStream();
            is = new BufferedInputStream(connStream);
            os = new FileOutputStream(downloaded);
            // 100 KB per read; the loop writes exactly the count that each read returns.
            byte[]  buf = new byte[100 * 1024];
            int     read = 0;
            long totalRead = 0, fileSize = file.fileSize;
            String szStr = formatSize(fileSize);
            int progress;
            while ((read = connStream.read(buf)) != -1) {
                // Cancellation is polled after every read, before those bytes are written.
                if(listener.isCancelled()) {
                    err = 1;
                    break;
                }

                os.write(buf, 0, read);
                totalRead += read;
                // Percent of the size the server listed: 51200 of 204800 bytes gives 25, shown
                // with the text 50.00 KB/200.00 KB.
                progress = (int)(totalRead*100/fileSize);
                String tRead = FileDownloader.formatSize(totalRead)+"/"+szStr;
                listener.showProgress(progress, tRead);
            }

            // Reached only when the loop ends normally; a cancel seen here still counts as 1.
            err = listener.isCancelled() ? 1 : 0;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // A cancel (1) and a failure (-1) are both reported before cleanup.
            if(err != 0) {
                listener.onStatus(err);
            }
            if(is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(os != null) {
                try {
                    os.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(conn != null) {
                conn.disconnect();
            }

            // The failure code is copied into the shared errorCount so callers up the recursion
            // stop, and the partial or reserved file is removed. Returning from finally takes the
            // place of the success path below.
            if(err != 0) {
                errorCount.count = err;
                if(downloaded != null) {
                    downloaded.delete();
                }
                return false;
            }
        }
        // Reached only with err at 0, so each completed file is counted once.
        successCount.count++;
        return true;
    }

    /**
     * Also called at the start of each downloadItem, so the folder is recreated if it disappears
     * between items.
     */
    public final static void ensureDownloadDir() {
        File dlFolder = new File(downloadDir);
        if(!dlFolder.exists()) {
            dlFolder.mkdirs();
        }
    }
}
