/*
 * Shows the update prompt, downloads the new APK on a background thread and starts the system
 * installer once the file is written and checked. The prompt's positive button calls
 * showDownloadDialog, whose worker thread writes the file and posts messages to the handler. The
 * handler moves the progress bar, calls installApk on success and dismisses the progress dialog.
 * The fields savePath, progress and isCancel are shared between the worker thread and the
 * handler's thread, and the user's answer is saved under isAutoCheckVersion in the "version"
 * preferences.
 */
package com.solvino.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class VersionUtil {
    private static final String TAG = "VersionUtil";   //日志标签
    private String savePath; //APK保存地址

    private Context context;
    private ProgressDialog dialog;
    private boolean isCancel = false;
    private int progress;
    private SharedPreferences sp_version;

    public VersionUtil(Context context) {
        this.context = context;
        sp_version = context.getSharedPreferences("version", context.MODE_PRIVATE);
    }

    /**
     * 显示版本更新提示弹框
     *
     * @param version 最新版本号
     * @param size    版本大小
     * @param content 更新内容
     * @param appUrl  下载地址
     */
    public void showVersionDialog(String version, String size, String content, final String appUrl) {
        // The update dialog's buttons do not close it, so both callbacks below call dismiss()
        // themselves.
        VersionUpdateDialog.Builder builder = new VersionUpdateDialog.Builder(context);
        builder.setTitle(version);
        builder.setSize(size);
        builder.setContent(content);
        builder.setPositiveButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                // Without a download URL the prompt only shows a toast and leaves the saved
                // preference unchanged.
                if (appUrl == null) {
                    Toast.makeText(context, "APP暂无更新链接，请到相关市场手动下载！", Toast.LENGTH_SHORT).show();
                } else {
                    sp_version.edit().putBoolean("isAutoCheckVersion", true).commit();
                    Log.d(TAG, "下载地址：" + appUrl);
                    showDownloadDialog(appUrl);
                }
            }
        });

        builder.setNegativeButton(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Declining stores false and accepting stores true. commit() writes synchronously
                // on the calling thread.
                sp_version.edit().putBoolean("isAutoCheckVersion", false).commit();
                dialogInterface.dismiss();
            }
        });
        builder.create().show();
    }


    /**
     * 显示下载进度框
     */
    protected void showDownloadDialog(final String appUrl) {
        // A new progress dialog is made on each call, on a 0–100 scale, and the back key cannot
        // cancel it. Only its cancel button stops the download, by setting isCancel.
        dialog = new ProgressDialog(context);
        dialog.setProgress(progress);
        dialog.setTitle("正在下载...");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCancel = true;
            }
        });
        dialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;
                try {
                    // If external storage is not mounted nothing is downloaded, but
                    // CANCEL_DOWNLOAD is still sent afterwards, so the dialog closes.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        String sdPath = Environment.getExternalStorageDirectory() + "/"; //获得存储卡的路径
                        // savePath is assigned here on the worker thread. installApk reads it
                        // later, which works because DOWNLOAD_SUCCESS is only sent after this
                        // point.
                        savePath = sdPath + "download";
                        Log.d(TAG,"savePath:"+ savePath );
                        URL url = new URL(appUrl);
                        //创建连接
                        conn = (HttpURLConnection) url.openConnection();
                        conn.connect();
                        //获取文件大小
                        int length = conn.getContentLength();
                        //创建输入流
                        is = conn.getInputStream();
                        File file = new File(savePath);
                        //判断文件目录是否存在
                        if (!file.exists()) {
                            file.mkdir();
                        }
                        File apkFile = new File(savePath, APK_NAME);
                        fos = new FileOutputStream(apkFile);
                        int count = 0;
                        //缓存
                        byte buf[] = new byte[1024];
                        //写入到文件中
                        do {
                            int numRead = is.read(buf);
                            // Progress is the share of bytes read against the Content-Length, so
                            // 512 of 2048 bytes gives 25. It is kept in the field and read by the
                            // handler on UPDATE_DOWNLOAD.
                            count += numRead;
                            //计算进度条的当前位置
                            progress = (int) (((float) count / length) * 100);
                            //更新进度条
                            handler.sendEmptyMessage(UPDATE_DOWNLOAD);
                            // At end of stream read() returns -1, which ends the loop and requests
                            // installation. A cancel instead ends the loop through the while
                            // condition after the current chunk is written, so no install message
                            // is sent and the partial file stays in place.
                            if (numRead <= 0) {
                                //下载完成
                                handler.sendEmptyMessage(DOWNLOAD_SUCCESS);
                                break;
                            }
                            fos.write(buf, 0, numRead);
                        } while (!isCancel);//点击取消停止下载
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // The streams and the connection are closed whether the download finished, was
                    // cancelled or failed. CANCEL_DOWNLOAD is then always sent, and because it is
                    // queued after DOWNLOAD_SUCCESS, the installer is started before the progress
                    // dialog is dismissed.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (is != null) {
                            is.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                //取消下载对话框显示
                handler.sendEmptyMessage(CANCEL_DOWNLOAD);
            }
        }).start();
    }

    //更新进度条
    private static final int UPDATE_DOWNLOAD = 10;
    //下载成功
    private static final int DOWNLOAD_SUCCESS = 11;
    //取消下载
    private static final int CANCEL_DOWNLOAD = 12;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * constructs this VersionUtil. The dialog's views may only be touched on that thread, which is
     * why the worker posts messages instead of updating them itself.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_DOWNLOAD:
                    dialog.setProgress(progress);
                    break;
                case DOWNLOAD_SUCCESS:
                    //安装应用
                    installApk();
                    break;
                case CANCEL_DOWNLOAD:
                    dialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    };

    //APK保存名称
    private static final String APK_NAME = "MYSL.apk";

    private void installApk() {
        File file = new File(savePath, APK_NAME);
        if (!file.exists()) {
            return;
        }
        if (!matchesInstalledApp(file)) {
            Log.d(TAG, "安装包签名与当前应用不一致");
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        // From Android M up, the file is shared through a FileProvider whose authority is the
        // application package name plus ".provider", and the installer is granted read permission.
        // Older versions pass a file Uri with a type from getMIMEType.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, context.getContentResolver().getType(apkUri));
        } else {
            intent.setDataAndType(Uri.fromFile(file), getMIMEType(file));
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查安装包的包名和签名是否与当前应用一致
     */
    private boolean matchesInstalledApp(File apk) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            // An archive that cannot be parsed, or whose package name differs from the running
            // app's, is rejected before any signatures are compared.
            if (archive == null || !context.getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same number of signatures in the same order, each equal. An
            // archive without signatures is rejected even when the installed app also has none.
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 根据文件扩展名获取MIME类型
     */
    public String getMIMEType(File file) {
        String type = "";
        String name = file.getName();
        // The text after the last dot is lower-cased, so "MYSL.apk" gives "apk". A name without a
        // dot uses the whole name, because lastIndexOf returns -1. The result is null when
        // MimeTypeMap has no type for the extension.
        String end = name.substring(name.lastIndexOf(".") + 1, name.length()).toLowerCase();
        type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(end);
        return type;
    }

}
