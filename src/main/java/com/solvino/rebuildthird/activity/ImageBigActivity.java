/*
 * Shows one image in a zoomable PhotoView, loaded with Glide from the "imagePath" intent extra,
 * and closes when the image is tapped.
 */
package com.solvino.rebuildthird.activity;

import android.view.View;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.solvino.R;

public class ImageBigActivity extends BaseActivity {

    private PhotoView pv_image;

    @Override
    protected void setEvent() {
        // Tapping the image is the only way to close the screen other than system back.
        pv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    protected void initView() {
        pv_image = (PhotoView) findViewById(R.id.pv_image);
        String imagePath = getIntent().getStringExtra("imagePath");
        Glide.with(context).load(imagePath).into(pv_image);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_image_big;
    }


}
