/*
 * Uploads local files, whole folders and content URIs to a server as multipart/form-data POST
 * requests, and reports progress and a result code through a TransferListener. The batch methods
 * call upload once per path with one shared CountHolder, stop at the first nonzero count, and pass
 * that count to setProgress. For a folder, upload first asks the server to create it and then
 * recurses into its children. uploadFileMap instead sends every map entry in a single request.
 * Both senders compute the exact body length for fixed-length streaming, so their byte-counting
 * code and their part-writing code must change together.
 */
package com.sydalia.ui.file.download;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.storage.StorageManager;

import com.id.parastar.mv007.R;
import com.sydalia.ui.CountHolder;
import com.sydalia.ui.NetworkConfig;
import com.sydalia.ui.UiUtils;
import com.sydalia.ui.file.imi.FileAct_Imi;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import zallaVel.MetroMainAct;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * All members are static and the class has no fields; per-upload state travels in the CountHolder
 * and TransferListener arguments, plus the static UiUtils.environment and FileAct_Imi.currentPath
 * it reads.
 */
public class FileUploader {
    /*
     *  手机端文件/文件夹批量通用上传接口
     *
     *  (1) actionUrl: 请求的url
     *  (2) filePathList: 要上传的文件或文件夹的path列表
     *  (3) uploadPath：上传的目的路径
     *  (4) listener：上传进度显示api，UI端要实现，进度scale=100
     *  (5) uploadRecordedArray_filePath: 返回参数：已上传成功的文件路径
     *  (6) uploadSelectedArrayList_listPosition：返回参数：已上传成功的项在列表中的位置
     */

    private static String formatSize(long size) {
        // Picks the largest power-of-1024 unit the size reaches and prints two decimals in the
        // default locale: 1536 gives "1.50 KB", 1048576 gives "1.00 MB" and 500 gives "500.00 B".
        // Some locales use a comma instead of the point.
        if (size >= 1024) {
            if (size >= 1048576) {
                if (size >= 1073741824)
                    return String.format(Locale.getDefault(), "%1$.2f GB",
                            ((float) size / 1073741824));
                return String.format(Locale.getDefault(), "%1$.2f MB",
                        ((float) size / 1048576));
            } else
                return String.format(Locale.getDefault(), "%1$.2f KB",
                        ((float) size / 1024));
        } else
            return String.format(Locale.getDefault(), "%1$.2f B", (float) size);
    }

    /**
     * Uploads each path in order and stops at the first one that leaves a nonzero count. Each path
     * uploaded before that is appended to uploadRecordedArray_filePath, and its index i in
     * filePathList is appended to uploadSelectedArrayList_listPosition. Both output lists are only
     * appended to, never cleared.
     */
    public static void uploadFiles(
            String actionUrl,
            ArrayList<String> filePathList,
            String uploadPath,
            TransferListener listener,
            ArrayList<String> uploadRecordedArray_filePath,
            ArrayList<Integer> uploadSelectedArrayList_listPosition)
    {
        // One holder is shared by every upload call, including the recursive calls for folder
        // contents, so a failure deep inside a folder is seen by this loop.
        CountHolder ch=new CountHolder();
        ch.count=0;
        for(int i=0;i<filePathList.size();++i)
        {
            upload(actionUrl,filePathList.get(i),uploadPath,listener,ch);
            // Codes left by upload: 0 success, 1 stopped by the listener, 2 no response code, -1
            // any other failure. A nonzero code ends the batch, and later paths are neither sent
            // nor recorded.
            if(ch.count!=0x0)  // an error occured
            {
                break;
            }
            else //上传完成，无错误，记录
            {
                uploadRecordedArray_filePath.add(filePathList.get(i));
                uploadSelectedArrayList_listPosition.add(i);
            }
        }
        // Reports the last count. For example, a stop during the third file gives 1, after the
        // first two paths were recorded.
        listener.setProgress(ch.count);
    }

    /**
     * Same loop as uploadFiles, but it appends the value stored at index i of
     * uploadSelectedArrayList_listPosition to the second-batch list, not i itself. So
     * uploadSelectedArrayList_listPosition needs an entry for every index that uploads. With
     * positions [4, 9] and both paths uploaded, 4 and 9 are appended.
     */
    public static void uploadFilesRecorded(
            String actionUrl,
            ArrayList<String> filePathList,
            String uploadPath,
            TransferListener listener,
            ArrayList<String> uploadRecordedArray_filePath,
            ArrayList<Integer> uploadSelectedArrayList_listPosition,
            ArrayList<Integer> uploadSelectedArrayList_listPosition_second_batch)
    {
        CountHolder ch=new CountHolder();
        ch.count=0;
        for(int i=0;i<filePathList.size();++i)
        {
            upload(actionUrl,filePathList.get(i),uploadPath,listener,ch);
            if(ch.count!=0x0)  // an error occured
            {
                break;
            }
            else //上传完成，无错误，记录
            {
                uploadRecordedArray_filePath.add(filePathList.get(i));
                uploadSelectedArrayList_listPosition_second_batch.add(uploadSelectedArrayList_listPosition.get(i));
            }
        }
        listener.setProgress(ch.count);
    }
    /**
     * Same stop-at-first-failure loop, with no record of which paths succeeded; only the final
     * count reaches the listener.
     */
    public static void uploadFilesWithIds(String actionUrl, ArrayList<String> filePathList, String uploadPath,
                                          TransferListener listener)
    {
        CountHolder ch=new CountHolder();
        ch.count=0;
        for(int i=0;i<filePathList.size();++i)
        {
            upload(actionUrl,filePathList.get(i),uploadPath,listener,ch);
            if(ch.count!=0x0)  // an error occured
            {
                break;
            }
        }
        listener.setProgress(ch.count);
    }

    /**
     * Uploads one path under uploadPath on the server and leaves its result in ch.count. A folder
     * is created remotely and its children are uploaded recursively. A regular file goes out as
     * one multipart POST whose length is declared up front. Child targets are built as uploadPath
     * + folder name + File.separator, so uploadPath acts as a prefix that ends in a separator.
     */
    public static void upload(String actionUrl,String filePath,String uploadPath, TransferListener listener,CountHolder ch)
    {
        //  directory 支持
        try {
            String szDirInf="\r\n";
            // An IOException from the log call is only printed; it never stops the upload.
            writeErrorLog("-------"+szDirInf+"upload file path: " + filePath);
        }catch (IOException e){
            e.printStackTrace();
        }

        File file = new File(filePath);

        // A path that no longer exists returns here without touching ch.count.
        if (!file.exists()){

            return;
        }
        if (file.isDirectory()){
            boolean bDir_ok=false;

            listener.setTitleText(listener.getContext().getString(R.string.operation_upload_try_to_mkdir));
            String actionUrl_dir=null;
            // The folder-creation endpoint is FileAct_Imi.currentPath plus sd_new.xml, with an
            // extra wxml/ segment in the prod_LTE environment.
            if(UiUtils.environment== UiUtils.ServerEnv.prod_LTE)
                actionUrl_dir=FileAct_Imi.currentPath+"wxml/sd_new.xml";
            else
                actionUrl_dir=FileAct_Imi.currentPath+"sd_new.xml";
            try {
                HttpPost request = UiUtils.createHttpPost(actionUrl_dir);
                List<NameValuePair> dir_params = new ArrayList<NameValuePair>();
                dir_params.add(new BasicNameValuePair("path", uploadPath));
                dir_params.add(new BasicNameValuePair("name", file.getName()));
                final UrlEncodedFormEntity dir_entity = new UrlEncodedFormEntity(dir_params, "UTF-8");
                request.setEntity(dir_entity);

                HttpResponse response = UiUtils.createHttpClient().execute(request);
                // Creation counts as done when the 200 body contains either the new or the exist
                // flag set to 1, so a folder already on the server is reused rather than treated
                // as an error.
                if (response.getStatusLine().getStatusCode() == 200) {
                    String szResp=EntityUtils.toString(response.getEntity());
                    if(szResp.indexOf("<new>1</new>")!=-1||szResp.indexOf("<exist>1</exist>")!=-1)
                        bDir_ok=true;
                }

            } catch (Exception e2) {
                // Any request or parsing exception is only printed and leaves bDir_ok false, which
                // fails the folder just below.
                if(e2!=null)
                    e2.printStackTrace();
            }
            if(!bDir_ok){
                // A folder that cannot be created fails with -1, and none of its children are
                // sent.
                ch.count = -1;
                return;
            }
            else {//建目录成功，逐个上传目录下的文件
                // Children go into a server folder named after this one: with uploadPath "/docs/"
                // and folder "a", children are sent to "/docs/a/" when the separator is '/'. For
                // an empty folder the loop does nothing and ch.count keeps its incoming value.
                File []list_dir=file.listFiles();
                for (int i=0;i<list_dir.length;++i) {
                    upload(actionUrl, list_dir[i].getPath(), uploadPath + file.getName() + File.separator, listener, ch);
                    // The first failing child ends this folder, and the shared count carries its
                    // code up to the caller.
                    if(ch.count!=0x0)
                    {
                        break;
                    }
                }
                return;
            }
        }


        BufferedOutputStream outStream=null;
        HttpURLConnection conn=null;
        // Every exit below that sets no other code reports failure; only an OK reply from the
        // server sets 0.
        ch.count=-1;//默认失败
        try
        {
            final String fileName = file.getName();

            listener.setTitleText(fileName);
            final long uploadFileSize = file.length();
            // The random UUID string is 36 characters long, and the fixed byte counts below depend
            // on that length.
            final String BOUNDARY =  UUID.randomUUID().toString();  //边界标识   随机生成
            final String PREFIX = "--"; //内容分隔符
            String ENTER = "";

            URL url = new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();

            //根据文件大小设置超时时长，最少5000毫秒
            long iv=uploadFileSize*30000;
            // The read timeout grows with file size using integer math and is floored at 5000 ms.
            // For 1048576 bytes: 1048576*30000/605103556 = 51, times 100 = 5100 ms. For 104857600
            // bytes the result is 5198*100 = 519800 ms. Files below about 1008506 bytes fall under
            // 5000 and are raised to it.
            int timeout=(int)(iv/605103556*100);
            if(timeout<5000) timeout=5000;
            conn.setReadTimeout(timeout);


            // bytesToWrite must equal exactly the bytes written to outStream. In fixed-length
            // streaming mode the request fails if a different number of bytes is written.
            int bytesToWrite=(int)uploadFileSize;
            {
                //filename part
                bytesToWrite +=(256+4*11);
                // 300 - 1 - 8 = 291 fixed framing bytes. These are the path part without its value
                // (91), the file part header without the name (156), the CRLF after the data (2)
                // and the closing boundary (42). Example: a 1000-byte "a.txt" sent to "/x/" gives
                // 1000 + 291 + 3 + 5 = 1299.
                bytesToWrite +=(uploadPath.getBytes("UTF-8").length-"/".length());
                bytesToWrite +=(fileName.getBytes("UTF-8").length-"1134.txt".length());
            }
            if(UiUtils.environment== UiUtils.ServerEnv.prod_LTE)
            {
                //加一个新的域
                ENTER = PREFIX + BOUNDARY +"\r\n"
                        + "Content-Disposition: form-data; "
                        + "name=\"upload_file_id\""+"\r\n"
                        + "\r\n"//单独放入发送的值，用一个空行
                        + "55555"
                        + "\r\n";
                // ENTER is only measured here: 40 + 32 + 21 + 2 + 2 + 5 + 2 = 104 bytes. The
                // identical text is built again into sb below, so the two strings must stay equal.
                bytesToWrite +=ENTER.getBytes().length;

                //固定长度流模式，不在内存中缓冲整个请求体
                conn.setFixedLengthStreamingMode(bytesToWrite);
            }
            else
            {
                //固定长度流模式，不在内存中缓冲整个请求体
                conn.setFixedLengthStreamingMode(bytesToWrite);
            }

            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Host", NetworkConfig.getRouterHost());
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);

            // Getting the output stream connects and sends the request headers, so every request
            // property has to be set above this line.
            outStream = new BufferedOutputStream(conn.getOutputStream());

            StringBuilder sb = new StringBuilder();

            //... 上层路径
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; "
                    + "name=\"path\""+"\r\n"
                    + "\r\n");
            // The path field is uploadPath prefixed with "sd", so "/docs/" is sent as "sd/docs/".
            sb.append("sd"+uploadPath+"\r\n");//要传过去保存的路径

            if(UiUtils.environment== UiUtils.ServerEnv.prod_LTE)
            {
                //加一个新的域
                sb.append(PREFIX);
                sb.append(BOUNDARY);
                sb.append("\r\n");
                sb.append("Content-Disposition: form-data; "
                        + "name=\"upload_file_id\""+"\r\n"
                        + "\r\n"//单独放入发送的值，用一个空行
                        + "55555"
                        + "\r\n");
            }

            //文件域
            sb.append(PREFIX);
            sb.append(BOUNDARY);
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data; "
                    + "name=\"files\""
                    +"; filename=\""+fileName+"\""+"\r\n");

            sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8"+"\r\n");
            sb.append("\r\n");
            // getBytes here uses the platform default charset, while bytesToWrite counted the file
            // name in UTF-8. The two agree only where the default charset is UTF-8.
            outStream.write(sb.toString().getBytes());

            InputStream is=null;
            try {
                try {
                    is = new FileInputStream(file);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                // If the file cannot be opened, the method returns with count -1, and the finally
                // blocks close the stream and disconnect.
                if(is==null)
                    return;

                // Reads in 100 KB chunks and checks isStopped before sending each one, so a stop
                // takes effect within one chunk.
                byte[] buf=new byte[102400];
                long nSendCurrent=0;
                final String szProgressTotalSize = formatSize(uploadFileSize);
                while(true)
                {
                    int nSend=is.read(buf);//读取文件到buf缓冲区
                    if(nSend==-1)
                    {
                        break;
                    }
                    else //send ...
                    {
                        if(listener.isStopped())
                        {
                            ch.count=0x1;
                            break;
                        }
                        outStream.write(buf, 0, nSend);    //向HttpURLConnection输出
                        outStream.flush();
                        nSendCurrent += nSend;
                        // The division runs only after a read returned data, so a zero-length file
                        // never divides by zero. Example: 204800 of 409600 bytes gives 50 and the
                        // text "200.00 KB/400.00 KB".
                        long lProgress =nSendCurrent*100/uploadFileSize;
                        final String szProgressSentSize=formatSize(nSendCurrent);
                        if(listener!=null){
                            listener.updateProgress((int)lProgress, (szProgressSentSize+"/"+szProgressTotalSize));
                        }
                    }
                }
                //是否已经取消
                if(listener.isStopped())
                {
                    // A stop returns with 1, leaving the body shorter than declared; the finally
                    // blocks still close the file, the stream and the connection.
                    ch.count=0x1;
                    return;
                }
            } catch (Exception e)
            {
                // A read or write error is only printed; the code then goes on to write the
                // trailer with the count still -1.
                e.printStackTrace();
            }
            finally
            {
                if(is!=null)
                {
                    try
                    {
                        is.close();
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }

            // This CRLF ends the file data and is one of the 291 framing bytes.
            outStream.write(("\r\n").getBytes());

            //final write
            if(!listener.isStopped())
            {
                // The closing boundary, with "--" on both sides, is written once per request.
                outStream.write((PREFIX+BOUNDARY+PREFIX+"\r\n").getBytes());//且必须以分隔线结束
                outStream.flush();
                if(!listener.isStopped())
                {
                    if(listener!=null)
                        listener.updateProgress(100,listener.getContext().getString(R.string.operation_upload_wait_confirm));//发送完成，等待确认
                    int responseCode = 0;
                    //获得状态响应代码
                    try {
                        // getResponseCode blocks until the server answers or the read timeout
                        // passes; a failure here gives code 2.
                        responseCode = conn.getResponseCode();
                    } catch (Exception e) {
                        ch.count=0x2;
                        e.printStackTrace();
                        return;
                    }

                    BufferedReader streamReader=null;
                    InputStreamReader inputStreamReader=null;
                    try
                    {
                        if(!listener.isStopped())
                        {
                            InputStream inputStream = conn.getInputStream();
                            inputStreamReader = new InputStreamReader(inputStream);
                            //取得输入流，并使用Reader读取
                            streamReader = new BufferedReader(inputStreamReader);

                            // 轮流读取返回体内容的每一行
                            String resultStr = "";
                            // Only a 200 reply is read. Any other status leaves resultStr empty,
                            // so the count stays -1.
                            if(responseCode==200)
                                while(true)
                                {
                                    String readLine=streamReader.readLine();
                                    if (readLine != null) {
                                        resultStr += readLine;
                                        if(listener.isStopped())
                                        {
                                            ch.count=0x1;
                                            break;
                                        }
                                    } else {
                                        break;
                                    }
                                }
                            // Success is any reply containing OK in any letter case, for example
                            // "<r>ok</r>". A stop seen during or after reading overrides it with
                            // 1.
                            String  upErrStr=resultStr.toUpperCase(Locale.getDefault());
                            if(upErrStr.indexOf("OK")!=-1)
                                ch.count=0x0;// no error
                            if(listener.isStopped())
                                ch.count=0x1;
                        }
                        else ch.count=0x1;
                    } catch (Exception e)
                    {
                        // Errors while reading the reply keep the count set so far, normally -1.
                        e.printStackTrace();
                    }
                    finally
                    {
                        if(streamReader!=null)
                        {
                            try
                            {
                                streamReader.close();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                        if(inputStreamReader!=null)
                        {
                            try
                            {
                                inputStreamReader.close();
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                else ch.count=0x1;
            }
            else ch.count=0x1;
        }catch (Exception e)
        {
            // Exceptions from opening the connection, writing the headers or writing the trailer
            // end up here and keep the count set so far.
            e.printStackTrace();
        }
        finally
        {
            // Closing flushes any remaining bytes. In fixed-length mode a body shorter than
            // declared can make this close throw, which is only printed.
            if(outStream!=null)
            {
                try
                {
                    outStream.close();
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            if(conn!=null)
            {
                // disconnect runs for every outcome, even though a keep-alive header was sent.
                conn.disconnect();
            }

        }
    }



    /**
     *  获取存储器路径列表
     */
    public static List<String> listVolumePaths(Context context) {
        // Looks up StorageManager's getVolumePaths by reflection and returns its paths in order,
        // also printing each to standard output. A caught reflection error happens before the loop
        // runs, so it yields an empty list; the list itself is never null.
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        List<String> paths = new ArrayList<String>();
        try {
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            getVolumePaths.setAccessible(true);
            Object result = getVolumePaths.invoke(sm);
            final int length = ((String[]) result).length;
            for (int i = 0; i < length; i++) {
                System.out.println(((String[]) result)[i]);
                paths.add(((String[]) result)[i]);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return paths;
    }
    /**
     * Returns the absolute path of primary external storage only while its state is MEDIA_MOUNTED,
     * and null otherwise.
     */
    public static String getExternalStoragePath() {
        String mExternalStorageAvailable = null;
        // 获取SdCard状态
        String state = android.os.Environment.getExternalStorageState();
        // 判断SdCard是否已挂载
        if (state.equals(android.os.Environment.MEDIA_MOUNTED)) {
            mExternalStorageAvailable = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        return mExternalStorageAvailable;
    }
    /**
     * Opens the file in append mode, creating it if absent, and writes in the platform default
     * charset. Any error is printed and swallowed, and the writer is closed when one was opened.
     */
    public static void appendToFile(String filePath, String sContent)
    {
        BufferedWriter writer=null;
        try {
            writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(filePath, true)));
            writer.write(sContent);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            try {
                if(writer!=null)
                    writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Once past the first check, the log is m3ErrorTxt.txt under the external storage root. A new
     * file gets the text as is; an existing file gets it appended after a CRLF through
     * appendToFile.
     */
    public static void writeErrorLog(String szFnErrTxt) throws IOException {
        //内容非空时直接返回，不写日志
        if(szFnErrTxt!=null) return;
        //log输出到sd根下的文件，不存在就建立
        String szFullPath=getExternalStoragePath()+"/m3ErrorTxt.txt";
        File fileErr=new File(szFullPath);
        if(!fileErr.exists()) {
            fileErr.createNewFile();
            FileOutputStream outStream = new FileOutputStream(fileErr);
            outStream.write(szFnErrTxt.getBytes());
            outStream.close();
        }
        else
            appendToFile(szFullPath,"\r\n"+szFnErrTxt);
    }
    /**
     * Sends every entry of uriMap in one multipart POST, each with a path part, an optional id
     * part and a file part named by the map key. nResult becomes 0 only on a 200 reply containing
     * OK, 1 on a stop and 2 when no response code arrives, and it is passed to setProgress at the
     * end. szlogOut gathers short step markers and part headers for writeErrorLog.
     */
    public static void uploadFileMap(String actionUrl,
                                     Map<String, Uri> uriMap,
                                     String uploadPath,
                                     TransferListener listener ){
        String szLog="actionUrl="+actionUrl+"\r\n";
        // Volume paths and entries only feed the log text; they do not change what is sent.
        List<String> storagePaths = listVolumePaths(listener.getContext());
        if(null != storagePaths){
            for(int j=0;j<storagePaths.size();++j)
                szLog+=storagePaths.get(j)+"\r\n";
        }
        Iterator<Map.Entry<String, Uri> > it = uriMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Uri> entry = it.next();
            szLog+="name:"+entry.getKey()+">|||<uri:"+entry.getValue().toString()+"\r\n";
        }

        try {//调试错误
            writeErrorLog("+++++++"+"\r\n"+"upload file path: " + szLog);
        }catch (IOException e){
            e.printStackTrace();
        }
        int nResult=-1;
        String szlogOut=szLog;
        HttpURLConnection conn=null;
        BufferedOutputStream outStream=null;
        try
        {
            final String PREFIX = "--"; //内容分隔符
            String ENTER = "";

            String szFnKey;
            long uriFileSize;
            Uri uri;

            // The key and size start from the map's first entry. With an empty map, next()
            // throws, and the outer catch leaves the result at -1.
            Map.Entry<String, Uri> entry = uriMap.entrySet().iterator().next();
            uri = entry.getValue();
            szFnKey = entry.getKey();
            // Only the first entry's size sets the read timeout below, so later entries share a
            // timeout computed from that size.
            uriFileSize=UiUtils.getUriSize(uri,listener.getContext());

            final String BoundaryString =  UUID.randomUUID().toString();  //边界标识   随机生成

            URL url=new URL(actionUrl);
            conn = (HttpURLConnection) url.openConnection();

            //根据文件大小设置超时时长，最少5000毫秒
            long iv=uriFileSize*30000;
            // Same scaling as in upload: integer math times 100, floored at 5000 ms.
            int timeout=(int)(iv/605103556*100);
            if(timeout<5000) timeout=5000;

            conn.setReadTimeout(timeout);

            // This is the same fixed-length calculation, using each entry's key as its file
            // name. The key's length must match the file name actually sent, or the declared
            // length will not match.
            int bytesToWrite=0;
            // Each entry is counted as a whole single-file request, including the 42-byte closing
            // boundary, which the next statement takes back for all but one entry. Example: 1000-
            // and 2000-byte entries keyed "a.jpg" and "b.jpg" sent to "/x/" give 1299 + 2299 - 42
            // = 3556, equal to 2*(249+3+5) + 3000 + 42 bytes written. The size counted here must
            // match what the entry's stream yields later.
            for (Map.Entry<String, Uri> sizeEntry : uriMap.entrySet())
            {
                //add filename's length
                bytesToWrite +=(int)UiUtils.getUriSize(sizeEntry.getValue(),listener.getContext());
                bytesToWrite +=(256+4*11);
                bytesToWrite +=(uploadPath.getBytes("UTF-8").length-"/".length());
                bytesToWrite +=(sizeEntry.getKey().getBytes("UTF-8").length-"1134.txt".length());
            }
            // The closing boundary is written only once for all entries.
            bytesToWrite -=(uriMap.size()-1)*(PREFIX+BoundaryString+PREFIX+"\r\n").getBytes().length;

            if(UiUtils.environment== UiUtils.ServerEnv.prod_LTE)
            {
                //加一个新的域
                ENTER = PREFIX + BoundaryString +"\r\n"
                        + "Content-Disposition: form-data; "
                        + "name=\"upload_file_id\""+"\r\n"
                        + "\r\n"//单独放入发送的值，用一个空行
                        + "55555"
                        + "\r\n";
                // Adds one 104-byte upload_file_id part per entry, matching the one written in
                // each pass of the loop.
                bytesToWrite +=ENTER.getBytes().length*uriMap.size();

                //固定长度流模式，不在内存中缓冲整个请求体
                conn.setFixedLengthStreamingMode(bytesToWrite);
            }
            else
            {
                //固定长度流模式，不在内存中缓冲整个请求体
                conn.setFixedLengthStreamingMode(bytesToWrite);
            }

            conn.setDoInput(true);// 允许输入流
            conn.setDoOutput(true);// 允许输出流
            conn.setUseCaches(false);// 不允许使用缓存
            conn.setRequestMethod("POST");  //请求方式
            conn.setRequestProperty("Host", NetworkConfig.getRouterHost());
            conn.setRequestProperty("connection", "keep-alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BoundaryString);//重要：boundary

            outStream = new BufferedOutputStream(conn.getOutputStream());

            if(uriMap!=null)
                szlogOut="\r\n< file not null>";
            try {//调试错误
                writeErrorLog(szlogOut);
            }catch (IOException e){
                e.printStackTrace();
            }

            // Both the counting pass and this loop walk entrySet, so they see the same entries.
            it = uriMap.entrySet().iterator();
            szlogOut="";
            // Each pass writes a path part, an optional id part, and a file part from its own
            // entry's URI.
            while(it.hasNext())
            {
                Map.Entry<String, Uri> curEntry = it.next();
                uri = curEntry.getValue();
                szFnKey = curEntry.getKey();
                uriFileSize=UiUtils.getUriSize(uri,listener.getContext());
                StringBuilder sb = new StringBuilder();

                //-----要发送的数据-----
                {//加入一个上传目标路径域
                    sb.append(PREFIX);
                    sb.append(BoundaryString);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; "
                            + "name=\"path\""+"\r\n"
                            + "\r\n");
                    sb.append("sd"+uploadPath+"\r\n");//要传过去保存的路径
                }

                if(UiUtils.environment== UiUtils.ServerEnv.prod_LTE)
                {
                    //加一个新的域
                    sb.append(PREFIX);
                    sb.append(BoundaryString);
                    sb.append("\r\n");
                    sb.append("Content-Disposition: form-data; "
                            + "name=\"upload_file_id\""+"\r\n"
                            + "\r\n"//单独放入发送的值，用一个空行
                            + "55555"
                            + "\r\n");
                }

                sb.append(PREFIX);
                sb.append(BoundaryString);
                sb.append("\r\n");
                // The file name in the part header is the map key, the name counted in
                // bytesToWrite above.
                sb.append("Content-Disposition: form-data; "
                        + "name=\"files\""
                        +"; filename=\""+szFnKey+"\""+"\r\n");

                sb.append("Content-Type: application/octet-stream; charset=" + "UTF-8"+"\r\n");
                sb.append("\r\n");
                String szPartHeader=sb.toString();
                szlogOut+=szPartHeader;
                outStream.write(szPartHeader.getBytes());

                InputStream is = null;
                try {
                    is = UiUtils.openUriStream(uri,listener.getContext());
                    // A null stream logs and leaves the loop with nResult still -1; later entries
                    // are not sent, and the trailer below is still written.
                    if(is==null)
                    {
                        szlogOut+="\r\n<input stream is null>";
                        try {//调试错误
                            writeErrorLog(szlogOut);
                        }catch (IOException e){
                            e.printStackTrace();
                        }
                        break;
                    }

                    //--File transmit--
                    byte[] buf=new byte[102400];//大缓冲 1024*100
                    // Progress restarts for each entry and is measured against that entry's own
                    // size.
                    final String szProgressTotalSize = formatSize(uriFileSize);
                    long nSendCurrent=0;
                    while(true)
                    {
                        int nSend=is.read(buf);//读取文件到buf缓冲区
                        if(nSend == -1) {
                            break;
                        }
                        else
                        {
                            if(listener.isStopped())
                            {
                                szlogOut="10";
                                nResult=1;
                                break;
                            }
                            outStream.write(buf, 0, nSend);
                            outStream.flush();
                            nSendCurrent += nSend;
                            long lProgress =nSendCurrent*100/uriFileSize;
                            final String szProgressSentSize=formatSize(nSendCurrent);
                            if(listener!=null) {
                                listener.updateProgress((int) lProgress, (szProgressSentSize+"/"+szProgressTotalSize));

                            }
                        }
                    }
                    // A stop leaves the loop before this entry's closing CRLF. The final-write
                    // check below then sees the stop and sets 1 with marker "12".
                    if(listener.isStopped())
                    {
                        szlogOut="11";
                        nResult=1;
                        break;
                    }
                }catch (Exception e){
                    // A read error only replaces the log text with "201" and moves on: the CRLF is
                    // still written and the next entry is sent.
                    szlogOut="201";
                }finally {
                    if(is!=null){
                        try{
                            is.close();
                        }catch(Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                // Ends this entry's data; it is counted in the 249 per-entry bytes.
                outStream.write(("\r\n").getBytes());
            }

//-------------ok, 要传送的数据放完了---------------

            //final write
            if(!listener.isStopped()){
                outStream.write((PREFIX+BoundaryString+PREFIX+"\r\n").getBytes());
                outStream.flush();
                szlogOut+="writeok ";
                if(!listener.isStopped())
                {
                    if(listener!=null)
                    {
                        szlogOut+="tifisnotnull ";
                        listener.updateProgress(100,listener.getContext().getString(R.string.operation_upload_wait_confirm));//发送完成，等待确认
                    }
                    int responseCode=0;
                    boolean bGotResponse=false;
                    try {
                        // This call blocks until a reply arrives or the timeout passes; a failure
                        // sets 2 and skips reading the body.
                        responseCode = conn.getResponseCode();
                        bGotResponse=true;
                    } catch (Exception e) {
                        szlogOut="14";
                        e.printStackTrace();
                        nResult=2;
                    }
                    if(bGotResponse)
                    {
                        //获取服务器返回的数据
                        BufferedReader streamReader=null;
                        InputStreamReader inputStreamReader=null;
                        try{
                            if(!listener.isStopped())
                            {
                                InputStream inputStream = conn.getInputStream();
                                inputStreamReader = new InputStreamReader(inputStream);
                                //取得输入流，并使用Reader读取
                                streamReader = new BufferedReader(inputStreamReader);
                                String resultStr = "";
                                szlogOut+="rescode="+responseCode+" ";
                                // A non-200 status leaves nResult at -1; the status is logged as
                                // rescode.
                                if(responseCode==200)
                                {
                                    while(true)
                                    {
                                        String readLine=streamReader.readLine();
                                        if (readLine == null) {
                                            break;
                                        }
                                        resultStr += readLine;
                                        if(listener.isStopped())
                                        {
                                            szlogOut="16";
                                            nResult=1;
                                            break;
                                        }
                                    }
                                    String upErrStr=resultStr.toUpperCase(Locale.getDefault());
                                    szlogOut+="upData="+upErrStr;
                                    // Same OK test as in upload: any letter case, anywhere in the
                                    // joined reply lines.
                                    if(upErrStr.indexOf("OK")!=-1)
                                    {
                                        szlogOut+=" 17";
                                        nResult=0;
                                    }
                                }
                                if(listener.isStopped())
                                {
                                    szlogOut+=" 18";
                                    nResult=1;
                                }
                            }
                            else
                            {
                                szlogOut="15";
                                nResult=1;
                            }
                        }catch (Exception e){
                            szlogOut+=" 19";
                            e.printStackTrace();
                        }finally {
                            if(streamReader!=null)
                            {
                                try {
                                    streamReader.close();
                                }catch (Exception e2)
                                {
                                    e2.printStackTrace();
                                }
                            }
                            if(inputStreamReader!=null)
                            {
                                try {
                                    inputStreamReader.close();
                                }catch (Exception e2)
                                {
                                    e2.printStackTrace();
                                }
                            }
                        }
                    }
                }
                else
                {
                    szlogOut="13";
                    nResult=1;
                }
            }
            else
            {
                szlogOut="12";
                nResult=1;
            }

        }catch (Exception e)
        {
            // Exceptions anywhere while building or sending, including next() on an empty map,
            // keep nResult as set so far and add the message to the log text.
            e.printStackTrace();

            try {//调试错误
                writeErrorLog("<out place>wrong msg:\r\n"+e.getMessage()+"\r\ne-string:\r\n"+ e.toString() + "\r\n");

            }catch (IOException e2){
                e2.printStackTrace();
            }
        }
        finally
        {
            try {
                if(outStream!=null)
                    outStream.close();
            }catch (Exception e2)
            {
                e2.printStackTrace();
            }
            if(conn!=null)
                conn.disconnect();
        }

        // The log ends with the code, for example "bOK=0" after success.
        szlogOut+="\r\nbOK="+nResult;
        try {//调试错误
            writeErrorLog(szlogOut);
        }catch (IOException e){
            e.printStackTrace();
        }

        // The listener gets one result for the whole map; no per-entry success is reported.
        if(listener!=null)
            listener.setProgress(nResult);
    }
}
