/*
 * Downloads one URL into a local file on a background thread, then reports the result on the
 * thread that built the object. The constructor shows an indeterminate progress dialog at once,
 * and the caller must then start the thread. run streams the HTTP body into LocalPath and puts the
 * outcome in a Message code: 0 for success, MALFORMED_URL_ERROR or IO_ERROR. mAfterDown then
 * dismisses the dialog and either shows a toast or opens the file in the player and asks the media
 * scanner to index it.
 */
package com.lorlato.autorepeat.file.download;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.player.PlayControllerActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class FileDownloader extends Thread {

    Context mContext;

    String ServerUrl;   // Server Path
    String LocalPath;   // 다운로드 받을 Local Full Path
    /**
     * Passed to onFileOpen together with LocalPath once the download succeeds.
     */
    String FileName;    // Local File Name + Extension (*.extension)Tag
    ProgressDialog dialog;
    /**
     * Failure codes carried in Message.what; 0 means success.
     */
    private final static int MALFORMED_URL_ERROR = 1;
    private final static int IO_ERROR = 2;

    @SuppressLint("HandlerLeak")
    Handler mAfterDown = new Handler() {    // 비동기로 처리하기 위해 Handler 사용

        @Override
        public void handleMessage(Message msg) { // 다운로드 완료 후 UI 처리를 위해 Handler 이용

            dialog.dismiss();

            switch (msg.what) {
                case MALFORMED_URL_ERROR:
                    Toast toast = Toast.makeText(mContext,"Download Fail (MalformedURLException)", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case IO_ERROR:
                    toast = Toast.makeText(mContext,"Download Fail (IOException)", Toast.LENGTH_SHORT);
                    toast.show();
                    break;
                case 0: // 다운로드 완료 후 프로세스

                    ((PlayControllerActivity)mContext).onFileOpen(LocalPath, FileName);
                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + LocalPath)));

                    break;
            }
        }
    };

    public FileDownloader(Context context, String serverPath, String localPath, String fileName) {
        mContext	 = context;
        ServerUrl 	 = serverPath;
        LocalPath 	 = localPath;
        FileName	 = fileName;

        dialog = new ProgressDialog(context, ProgressDialog.STYLE_HORIZONTAL);
        // Shown before the thread starts and dismissed only in mAfterDown.
        dialog = ProgressDialog.show(context, context.getResources().getString(R.string.download), context.getResources().getString(R.string.start_download), true);
    }

    // 다운로드를 비동기적으로 받아오기 위해 Thread 이용
    public void run() {

        // Starts as code 0 (success); a catch block below overwrites what on failure.
        Message msg = mAfterDown.obtainMessage(0);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;

        try {

            URL url 			= new URL(ServerUrl);
            conn	= (HttpURLConnection)url.openConnection();

            Log.d("HOONI", "다운로드 시작 URL = " + ServerUrl);

            byte[] tmpByte 		= new byte[2048];
            is 		= conn.getInputStream();
            File file 			= new File(LocalPath);
            fos = new FileOutputStream(file);

            // Copies 2048 bytes at a time until read returns -1 at the end of the stream; a
            // 5000-byte body takes three writes of 2048, 2048 and 904 bytes.
            for (;;) {

                int Read = is.read(tmpByte, 0, tmpByte.length);

                if (Read <= 0)
                    break;

                fos.write(tmpByte, 0, Read);
            }
            is.close();
            fos.close();
            conn.disconnect();

        } catch (MalformedURLException e) {
            Log.e("HOONI", "MalformedURLException" + e.getMessage());
            msg.what = MALFORMED_URL_ERROR;
        } catch (IOException e) {
            Log.e("HOONI", "IOException : " + e.getMessage());
            msg.what = IO_ERROR;
            e.printStackTrace();
        } finally {
            // Released here as well, so an error leaves nothing open.
            try {
                if (is != null) is.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
            }
            if (conn != null) conn.disconnect();
        }

        // Sent after the finally block, so the handler runs once for success and once for either
        // caught failure.
        mAfterDown.sendMessage(msg);
    }

}
