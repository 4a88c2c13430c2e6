/*
 * Each button builds a Matrix from a rotation and two axis scales, applies it to editedBitmap and
 * passes the new bitmap to showPreview.
 */
package com.dorvinia.photomixer;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.View;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * Rotates the photo by 90 degrees either way and flips it. Unlike the other tools, each step
 * builds on the last, as CropActivity1's flips do.
 */
public class OrientationActivity extends ToolActivity {

    @Override
    int layoutId() {
        return R.layout.activity_orientation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scales of 1 leave only the rotation; the two flips below use a scale of -1 on one axis
        // and no rotation.
        transformOnClick(R.id.rotate_left, -90, 1, 1);
        transformOnClick(R.id.rotate_right, 90, 1, 1);
        transformOnClick(R.id.flip_horizontal, 0, -1, 1);
        transformOnClick(R.id.flip_vertical, 0, 1, -1);
    }

    void transformOnClick(int buttonId, final float degrees, final float scaleX, final float scaleY) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Matrix m = new Matrix();
                // preScale followed by postRotate flips first and then rotates; createBitmap
                // places the transformed result back at the origin.
                m.preScale(scaleX, scaleY);
                m.postRotate(degrees);
                // A 90 degree turn swaps the sides, so an 800x600 photo becomes 600x800. The
                // filter flag smooths the resampling.
                showPreview(Bitmap.createBitmap(editedBitmap, 0, 0, editedBitmap.getWidth(), editedBitmap.getHeight(),
                        m, true));
            }
        });
    }
}
