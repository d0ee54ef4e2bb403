/*
 * Runs a download off the main thread and routes every UI change back to it. startDownload
 * prepares the target file and the dialog on the caller's thread, a worker thread streams the
 * response into the file, and progress and the final outcome are posted through a Handler on the
 * main looper. A client binds, receives the binder and calls startDownload with views it owns. The
 * success flag is set only after the whole stream is written and closed, and it decides both
 * whether the file is kept and which toast appears.
 */
package com.solvino.rebuild.listener;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solvino.rebuild.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Bound service that downloads a file into the public Download folder, under the last segment of
 * its URL, showing the progress in the caller's dialog.
 */
public class DownloadService extends Service {

    /**
     * One binder per service instance, returned for each bind, so all bound clients share it.
     */
    private final DownloadBinder mBinder = new DownloadBinder();
    /**
     * Tied to the main looper, so runnables posted from the worker thread may touch the views.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class DownloadBinder extends Binder {

        /**
         * Shows the dialog, downloads url on a worker thread and reports the percentage in pb and
         * tvProgress. When it ends the dialog is dismissed and a toast says where the file is (or
         * that the download failed; a partial file is removed).
         */
        public void startDownload(final String url, final AlertDialog dialog, final ProgressBar pb, final TextView tvProgress) {
            // The caller checks Download/<name> to decide whether to download again, so the file
            // goes there.
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // The name is everything after the last slash; with no slash lastIndexOf gives -1 and
            // the whole URL becomes the name, and a query string stays part of it, e.g. a.apk?x=1.
            final File file = new File(dir, url.substring(url.lastIndexOf("/") + 1));

            // Reset before showing, so a reused dialog does not start at the previous download's
            // percentage.
            pb.setMax(100);
            pb.setProgress(0);
            tvProgress.setText("0%");
            dialog.show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean success = false;
                    HttpURLConnection conn = null;
                    InputStream is = null;
                    FileOutputStream fos = null;
                    try {
                        // The result of mkdirs is not checked; if the folder cannot be made,
                        // opening the FileOutputStream throws an IOException and the download
                        // counts as failed.
                        if (!file.getParentFile().exists()) {
                            file.getParentFile().mkdirs();
                        }
                        conn = (HttpURLConnection) new URL(url).openConnection();
                        conn.connect();
                        // Any other status, such as 404, skips the copy and leaves success false,
                        // so the failure path runs.
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            // -1 when the server sends no length, which the length > 0 check in
                            // the loop handles.
                            int length = conn.getContentLength();
                            is = conn.getInputStream();
                            fos = new FileOutputStream(file);
                            byte[] buf = new byte[1024];
                            // An int, so the running byte total holds up to Integer.MAX_VALUE
                            // bytes.
                            int count = 0;
                            // The last percentage posted; a post happens only when the
                            // whole-number percentage changes, so there are at most about 100
                            // posts for any file size.
                            int lastProgress = 0;
                            int numRead;
                            while ((numRead = is.read(buf)) != -1) {
                                fos.write(buf, 0, numRead);
                                count += numRead;
                                // Without a content length the percentage stays at 0 until the end.
                                if (length > 0) {
                                    // The 100L forces long arithmetic so the product does not
                                    // overflow int; e.g. 30,000,000 of 60,000,000 bytes gives
                                    // 3,000,000,000 / 60,000,000 = 50.
                                    final int progress = (int) (count * 100L / length);
                                    if (progress != lastProgress) {
                                        lastProgress = progress;
                                        // progress is a final local captured by this runnable, so
                                        // each post shows its own value even while the loop moves
                                        // on.
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                pb.setProgress(progress);
                                                tvProgress.setText(progress + "%");
                                            }
                                        });
                                    }
                                }
                            }
                            // Closed here so that an error while closing counts as a failure
                            // before success is set; the finally block closes them again.
                            fos.close();
                            is.close();
                            success = true;
                        }
                    } catch (IOException e) {
                        // Only IOException is caught; the error is logged and success stays false.
                        Log.e("--->", "startDownload: " + e.toString());
                    } finally {
                        // Runs on every path, including the non-200 case where fos and is are
                        // still null.
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (is != null) {
                            try {
                                is.close();
                            } catch (IOException ignored) {
                            }
                        }
                        if (conn != null) {
                            // Releases the connection whether or not the copy finished.
                            conn.disconnect();
                        }
                    }
                    // On any failure, including a non-200 reply, a file already present under this
                    // name is deleted as well, not only a partial one.
                    if (!success && file.exists()) {
                        file.delete();
                    }
                    // Copied into a final local because the anonymous Runnable can only capture
                    // effectively final variables, and success is reassigned above.
                    final boolean finalSuccess = success;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (finalSuccess) {
                                // Forces 100%, because the loop may stop short of it; with no
                                // content length it never left 0.
                                pb.setProgress(100);
                                tvProgress.setText("100%");
                            }
                            // Dismissed on both outcomes, before the toast is shown.
                            dialog.dismiss();
                            if (finalSuccess) {
                                // The service is used as the toast's Context, not the screen that
                                // owns the dialog.
                                ToastUtil.toast(DownloadService.this, "文件已保存在" + file.getPath());
                            } else {
                                ToastUtil.toast(DownloadService.this, "下载失败，请稍后重试");
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
