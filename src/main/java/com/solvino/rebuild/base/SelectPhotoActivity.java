package com.solvino.rebuild.base;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.solvino.rebuild.util.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Base screen for forms that carry a picture. selectPhoto lets the user take a photo or pick one
 * from the gallery; the picture comes back through sendImageToServer as a scaled-down bitmap
 * (for the preview) together with the path of a file that holds it (for the upload).
 */
public abstract class SelectPhotoActivity extends BaseActivity {

    /**
     * Request codes of this class. Subclasses pass every result up through super, so these must
     * differ from theirs (CONFIG.RESULT_CODE is 2001).
     */
    private static final int REQUEST_CAMERA = 101;
    private static final int REQUEST_ALBUM = 102;
    private static final int REQUEST_CAMERA_PERMISSION = 103;
    /**
     * The decoded bitmap is halved until its longer side is below twice this many pixels.
     */
    private static final int MAX_SIZE = 1024;
    private static final String KEY_PHOTO_PATH = "photo_path";

    /**
     * File the camera writes into; kept across a restart of the screen while the camera is open.
     */
    private File mPhotoFile;

    /**
     * Subclasses get the picked picture here: the bitmap is scaled down, filePath names a file
     * holding the picture (the camera's own file, or a JPEG written from the gallery picture).
     */
    protected abstract void sendImageToServer(Bitmap bitmap, String filePath);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && savedInstanceState.getString(KEY_PHOTO_PATH) != null) {
            mPhotoFile = new File(savedInstanceState.getString(KEY_PHOTO_PATH));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPhotoFile != null) {
            outState.putString(KEY_PHOTO_PATH, mPhotoFile.getPath());
        }
    }

    //选择图片：拍照或相册
    public void selectPhoto() {
        String[] items = {"拍照", "从相册选择"};
        new AlertDialog.Builder(context).setTitle("选择图片").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (which == 0) {
                    takePhoto();
                } else {
                    pickPhoto();
                }
            }
        }).show();
    }

    private void takePhoto() {
        // CAMERA is declared in the manifest, so the capture intent needs it granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
            return;
        }
        mPhotoFile = new File(getPhotoDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mPhotoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mPhotoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CAMERA);
        } catch (ActivityNotFoundException e) {
            ToastUtil.toast(context, "没有可用的相机");
        }
    }

    private void pickPhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        try {
            startActivityForResult(intent, REQUEST_ALBUM);
        } catch (ActivityNotFoundException e) {
            ToastUtil.toast(context, "没有可用的相册");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                takePhoto();
            } else {
                ToastUtil.toast(context, "没有相机权限，无法拍照");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CAMERA) {
            if (mPhotoFile == null || !mPhotoFile.exists()) {
                return;
            }
            Bitmap bitmap = decodeFile(mPhotoFile.getPath());
            if (bitmap != null) {
                sendImageToServer(bitmap, mPhotoFile.getPath());
            }
        } else if (requestCode == REQUEST_ALBUM) {
            if (data == null || data.getData() == null) {
                return;
            }
            Uri uri = data.getData();
            Bitmap bitmap;
            String path;
            if ("file".equals(uri.getScheme())) {
                path = uri.getPath();
                bitmap = decodeFile(path);
            } else {
                // A content Uri has no path of its own; the scaled picture is written to a file.
                bitmap = decodeUri(uri);
                path = bitmap == null ? null : saveBitmap(bitmap);
            }
            if (bitmap != null && path != null) {
                sendImageToServer(bitmap, path);
            } else {
                ToastUtil.toast(context, "图片读取失败");
            }
        }
    }

    private File getPhotoDir() {
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES);
    }

    private Bitmap decodeFile(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap decodeUri(Uri uri) {
        // The stream is opened twice: once for the size, once for the scaled decode.
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.decodeStream(in, null, options);
            in.close();
            options.inSampleSize = calculateInSampleSize(options);
            options.inJustDecodeBounds = false;
            in = getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (IOException | SecurityException e) {
            Log.e("--->", "decodeUri: " + e.toString());
            return null;
        }
    }

    private static int calculateInSampleSize(BitmapFactory.Options options) {
        int inSampleSize = 1;
        while (options.outWidth / (inSampleSize * 2) >= MAX_SIZE
                || options.outHeight / (inSampleSize * 2) >= MAX_SIZE) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * Writes the bitmap as a JPEG into the app's picture folder and returns its path, or null.
     */
    private String saveBitmap(Bitmap bitmap) {
        File file = new File(getPhotoDir(), "IMG_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return file.getPath();
        } catch (IOException e) {
            Log.e("--->", "saveBitmap: " + e.toString());
            return null;
        }
    }
}
