/*
 * Each button holds a fixed ColorMatrix, and a tap passes filtered(matrix) to showPreview, so
 * choosing another effect replaces the previous one.
 */
package com.dorvinia.photomixer;

import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.view.View;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * Colour effects, each applied to the unedited photo: grayscale, sepia and invert.
 */
public class EffectsActivity extends ToolActivity {

    @Override
    int layoutId() {
        return R.layout.activity_effects;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ColorMatrix grayscale = new ColorMatrix();
        // A saturation of 0 maps every pixel to a weighted grey of its red, green and blue.
        grayscale.setSaturation(0);
        effectOnClick(R.id.grayscale, grayscale);
        // Each output channel is a weighted sum of the input red, green and blue. White (255, 255,
        // 255) gives 344, 306 and 239, so red and green clamp to 255 and blue comes out at 239.
        effectOnClick(R.id.sepia, new ColorMatrix(new float[]{
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0, 0, 0, 1, 0}));
        // Each colour channel becomes 255 minus itself, so 200 turns into 55, while alpha passes
        // through unchanged.
        effectOnClick(R.id.invert, new ColorMatrix(new float[]{
                -1, 0, 0, 0, 255,
                0, -1, 0, 0, 255,
                0, 0, -1, 0, 255,
                0, 0, 0, 1, 0}));
    }

    void effectOnClick(int buttonId, final ColorMatrix matrix) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreview(filtered(matrix));
            }
        });
    }
}
