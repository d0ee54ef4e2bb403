/*
 * Gets local image files for handle in one of two ways: toCamera checks the CAMERA permission,
 * creates a target file and starts the capture intent, and toMutiPhoto starts a content picker.
 * onActivityResult turns either result into a list of absolute paths. The camera target is kept in
 * mCameraFile, which onSaveInstanceState and onRestoreInstanceState carry across a recreation of
 * the activity. Picked content uris are copied one by one into the cache dir by copyToCache, at
 * most mMaxNum of them. A cancelled request, a refused permission or a result with nothing
 * readable never reaches handle.
 */
package com.solvino.rebuildthird.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.solvino.rebuild.util.ToastUtil;

import org.jetbrains.annotations.NotNull;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for screens that take a photo with the camera or pick photos from the gallery. Both end in
 * handle, called with the paths of local image files: the camera writes into the app's external
 * files dir (Pictures), and each picked image is copied into the cache dir.
 */
public abstract class PhotoActivity extends BaseActivity {
    private static final String TAG = "PhotoActivity";
    /**
     * The three request codes are distinct, so onActivityResult and onRequestPermissionsResult can
     * tell their callbacks apart.
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_PHOTO = 102;
    private static final int PERMISSION_CAMERA = 103;
    /**
     * Bundle key under which the camera file path survives a recreation of the activity.
     */
    private static final String KEY_CAMERA_FILE = "camera_file";

    /** 相机照片的保存文件 */
    private File mCameraFile;
    /** 本次从相册最多选择的张数 */
    private int mMaxNum = 1;

    /**
     * 拍照。The CAMERA permission is asked for first when it is not granted yet; the camera then
     * opens once it is granted.
     */
    public void toCamera() {
        // Without the permission only the request is started; onRequestPermissionsResult calls
        // toCamera again after a grant, so every check below runs on that second call.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, PERMISSION_CAMERA);
            return;
        }
        // getExternalFilesDir returns null when external storage is not available, and that case
        // ends here with a toast.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            ToastUtil.toast(context, "存储不可用，无法拍照");
            return;
        }
        // Files are named IMG_<millis>.jpg; each call replaces mCameraFile, so only the latest
        // capture is read back.
        mCameraFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        Uri uri;
        // From N on a file:// uri may not leave the app, so the file is shared through the
        // FileProvider declared with authority packageName + ".provider".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mCameraFile);
        } else {
            uri = Uri.fromFile(mCameraFile);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The flags let the camera app write into the content uri handed out by the FileProvider.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // resolveActivity is null when no installed app handles the capture intent; starting the
        // intent anyway would throw ActivityNotFoundException.
        if (intent.resolveActivity(getPackageManager()) == null) {
            ToastUtil.toast(context, "未找到相机应用");
            return;
        }
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * 从相册选择图片，最多maxNum张。The result comes back to activity, which must be this screen
     * for handle to be called.
     */
    public void toMutiPhoto(int maxNum, Activity activity) {
        // Kept for onActivityResult, which cuts the picked list to this many.
        mMaxNum = maxNum;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // Only a limit above one asks the picker for multiple selection; with 1 a single uri comes
        // back.
        if (maxNum > 1) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        activity.startActivityForResult(intent, REQUEST_PHOTO);
    }

    /**
     * 处理拍照或选择的图片
     *
     * @param imgList 本地图片文件的路径
     */
    public abstract void handle(@NotNull List<String> imgList);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results of both requests end here without calling handle.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            // The camera writes into the file given to it and returns no data.
            if (mCameraFile != null && mCameraFile.exists() && mCameraFile.length() > 0) {
                List<String> imgList = new ArrayList<>();
                imgList.add(mCameraFile.getAbsolutePath());
                handle(imgList);
            }
        } else if (requestCode == REQUEST_PHOTO && data != null) {
            // Several images come as ClipData, a single one as the data uri.
            List<Uri> uris = new ArrayList<>();
            ClipData clipData = data.getClipData();
            if (clipData != null) {
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    uris.add(clipData.getItemAt(i).getUri());
                }
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            // With a limit of 3 and 5 picked images the toast is shown and the loop below copies
            // only the first 3.
            if (uris.size() > mMaxNum) {
                ToastUtil.toast(context, "最多选择" + mMaxNum + "张图片");
            }
            List<String> imgList = new ArrayList<>();
            // i goes into the cache file name, so copies made within the same millisecond still
            // get distinct names.
            for (int i = 0; i < uris.size() && i < mMaxNum; i++) {
                String path = copyToCache(uris.get(i), i);
                // A uri that could not be read is dropped, so the list can be shorter than the
                // number picked.
                if (path != null) {
                    imgList.add(path);
                }
            }
            // handle is not called when no image could be copied.
            if (!imgList.isEmpty()) {
                handle(imgList);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a started camera request has a file to keep.
        if (mCameraFile != null) {
            outState.putString(KEY_CAMERA_FILE, mCameraFile.getAbsolutePath());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The restored path lets onActivityResult find the photo when the activity was destroyed
        // while the camera app was in front.
        String path = savedInstanceState.getString(KEY_CAMERA_FILE);
        if (path != null) {
            mCameraFile = new File(path);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_CAMERA) {
            // An empty grantResults, which an interrupted request gives, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Calling toCamera again repeats the permission check, which now passes, and then
                // starts the camera.
                toCamera();
            } else {
                ToastUtil.toast(context, "请授权应用使用相机");
            }
        }
    }

    /**
     * 把选择的图片复制到缓存目录，返回文件路径；失败返回null
     */
    private String copyToCache(Uri uri, int index) {
        // The extension follows the content's MIME type, e.g. image/png gives png; an unknown or
        // missing type falls back to jpg.
        String type = getContentResolver().getType(uri);
        String ext = type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        if (ext == null) {
            ext = "jpg";
        }
        // Names have the form IMG_<millis>_<index>.<ext> inside the cache dir.
        File file = new File(getCacheDir(), "IMG_" + System.currentTimeMillis() + "_" + index + "." + ext);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            // openInputStream can return null when the provider gives no stream, which is treated
            // as a failed copy.
            if (in == null) {
                return null;
            }
            out = new FileOutputStream(file);
            // Copies in 8 KB chunks; read returns -1 at the end of the stream.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            Log.e(TAG, "copyToCache: " + e.toString());
            file.delete();
            return null;
        } finally {
            // Both streams are closed on every path, including the early null return, because
            // close skips null.
            close(in);
            close(out);
        }
    }

    /**
     * Closes quietly: a null argument is skipped and an IOException on close is only printed.
     */
    private void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
