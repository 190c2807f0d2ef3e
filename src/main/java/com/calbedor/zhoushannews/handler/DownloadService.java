/*
 * Background service that downloads the file at the intent's data URL through the system
 * DownloadManager and announces completion inside the app. The file is named after the last path
 * segment of the URL, saved to the public Downloads folder with a visible notification, and marked
 * as an Android package. The service then polls the download status on its worker thread until the
 * download ends. Only on success does it send a local broadcast with the download id, file name
 * and URL, for a receiver registered on BROADCAST_ACTION.
 */
package com.calbedor.zhoushannews.handler;

import android.app.DownloadManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import com.calbedor.zhoushannews.utils.Util;

import java.io.File;

public class DownloadService extends IntentService {

    /**
     * Action and extra key of the completion broadcast; EXTENDED_DATA_STATUS carries the long id
     * returned by enqueue.
     */
    public static final String BROADCAST_ACTION = "com.calbedor.zhoushannews.BROADCAST";
    public static final String EXTENDED_DATA_STATUS ="com.calbedor.zhoushannews.STATUS";

    private LocalBroadcastManager mLocalBroadcastManager;


    private static final String TAG = "DownloadService";


    public DownloadService( ) {
        super ("DownloadService") ;
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        // getDataString is null when the intent has no data, and new File(null) then throws
        // NullPointerException.
        String url = intent.getDataString();

        // File is used only to take the part after the last slash: a URL ending in /files/app.apk
        // gives app.apk, and any query string stays in the name.
        File file = new File(url);
        String filename =  file.getName();


        Util.debug("ready download => " + url + " filename:" + filename);




        DownloadManager downloadManager = (DownloadManager)this.getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);


        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        request.setTitle("下载");
        request.setDescription("应用正在下载");

        request.setMimeType("application/vnd.android.package-archive");

        // This id is used both to filter the status query and in the broadcast.
        long reference = downloadManager.enqueue(request);

        //结束后的跳转
        Intent intentToFinish = new Intent(BROADCAST_ACTION);
        intentToFinish.putExtra(EXTENDED_DATA_STATUS, reference);
        intentToFinish.putExtra("filename",filename);
        intentToFinish.putExtra("apkurl",url);





        // Polls without a pause. The loop ends on STATUS_SUCCESSFUL, on STATUS_FAILED, when the
        // download is gone (cancelled) or on an exception; only success broadcasts.
        boolean downloading = true;

        // Limits the query to this one download, so moveToFirst reads its row.
        DownloadManager.Query q = new DownloadManager.Query();
        q.setFilterById(reference);

        Cursor cursor ;

        while(downloading){
            try {

                cursor = downloadManager.query(q);

                if (cursor != null && cursor.moveToFirst()) {
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    //如果下载完成

                    if(status == DownloadManager.STATUS_SUCCESSFUL){
                        Util.debug("下载完成");

                        downloading = false;

                        // A local broadcast is delivered only inside this app's process.
                        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
                        mLocalBroadcastManager.sendBroadcast(intentToFinish);





                    } else if(status == DownloadManager.STATUS_FAILED){
                        Util.debug("下载失败");
                        downloading = false;
                    }
                } else {
                    // 下载已被取消
                    downloading = false;
                }

                // Closed on every pass, because each pass opens a new cursor.
                if(cursor != null){
                    cursor.close();
                }



            }catch (Exception e){
                e.printStackTrace();
                return;
            }


        }



    }


}
