package com.solvino.rebuild.video;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * Records a video with the system recorder into the file named by the CONFIG.VIDEO_PATH folder
 * and CONFIG.VIDEO_NAME name extras, and answers its caller with the CONFIG.RESULT extra:
 * RESULT_VIDEO_OK when the file was written, RESULT_VIDEO_BACK when the user left the recorder,
 * RESULT_VIDEO_CANCEL when recording could not happen (no recorder, permissions refused, no file).
 * It has no screen of its own.
 */
public class VideoLibActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private static final int REQUEST_VIDEO = 1;
    private static final int REQUEST_PERMISSION = 2;

    private File mVideoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Callers read the result extra without checking for a null intent, so every way out of
        // this screen must carry one; "back" is the answer until something else happens.
        setResult(CONFIG.RESULT_VIDEO_BACK);

        Intent intent = getIntent();
        mVideoFile = new File(intent.getStringExtra(CONFIG.VIDEO_PATH), intent.getStringExtra(CONFIG.VIDEO_NAME));

        // On a restart the recorder is already open; its answer arrives in onActivityResult.
        if (savedInstanceState == null) {
            // CAMERA is declared in the manifest, so the capture intent needs it granted; the
            // output file lies in shared storage, which needs the write permission.
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED
                    || ContextCompat.checkSelfPermission(this, permissions[1]) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, REQUEST_PERMISSION);
            } else {
                startRecord();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            if (granted) {
                startRecord();
            } else {
                finishWith(CONFIG.RESULT_VIDEO_CANCEL);
            }
        }
    }

    private void startRecord() {
        // A clip left from an earlier recording must not pass for the new one.
        if (mVideoFile.exists()) {
            mVideoFile.delete();
        }
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mVideoFile);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mVideoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_VIDEO);
        } catch (ActivityNotFoundException e) {
            finishWith(CONFIG.RESULT_VIDEO_CANCEL);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_VIDEO) {
            if (resultCode == RESULT_OK && mVideoFile.exists() && mVideoFile.length() > 0) {
                finishWith(CONFIG.RESULT_VIDEO_OK);
            } else if (resultCode == RESULT_CANCELED) {
                finishWith(CONFIG.RESULT_VIDEO_BACK);
            } else {
                finishWith(CONFIG.RESULT_VIDEO_CANCEL);
            }
        }
    }

    private void setResult(String result) {
        Intent data = new Intent();
        data.putExtra(CONFIG.RESULT, result);
        setResult(CONFIG.RESULT_VIDEO_OK.equals(result) ? RESULT_OK : RESULT_CANCELED, data);
    }

    private void finishWith(String result) {
        setResult(result);
        finish();
    }
}
