/*
 * All three bars share one listener that rebuilds the full matrix from every bar's progress and
 * passes it through filtered to showPreview, so each preview reflects all three settings together
 * rather than only the bar that moved.
 */
package com.dorvinia.photomixer;

import android.graphics.ColorMatrix;
import android.os.Bundle;
import android.widget.SeekBar;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * The enhancer: brightness, contrast and saturation through one ColorMatrix. Each bar runs 0 to
 * 200 with 100 meaning no change.
 */
public class CBSSActivity extends ToolActivity {
    SeekBar brightnessBar, contrastBar, saturationBar;

    @Override
    int layoutId() {
        return R.layout.activity_cbss;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        brightnessBar = (SeekBar) findViewById(R.id.brightness);
        contrastBar = (SeekBar) findViewById(R.id.contrast);
        saturationBar = (SeekBar) findViewById(R.id.saturation);

        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showPreview(filtered(matrix()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        brightnessBar.setOnSeekBarChangeListener(listener);
        contrastBar.setOnSeekBarChangeListener(listener);
        saturationBar.setOnSeekBarChangeListener(listener);
    }

    ColorMatrix matrix() {
        // Contrast scales each channel around the middle grey; brightness adds up to 127 either way.
        float contrast = contrastBar.getProgress() / 100f;
        // Example: contrast bar 150 gives a factor of 1.5 and 128 * (1 - 1.5) = -64, which keeps
        // mid grey at 128. A brightness bar at 200 adds 127. With both bars at 100 the shift is 0.
        float shift = 128 * (1 - contrast) + (brightnessBar.getProgress() - 100) * 1.27f;
        ColorMatrix matrix = new ColorMatrix();
        // A factor of 0 gives grey, 1 leaves colours unchanged and 2 doubles the saturation.
        matrix.setSaturation(saturationBar.getProgress() / 100f);
        // postConcat applies the contrast and brightness rows after the saturation step, so the
        // shift is added to the already desaturated channels.
        matrix.postConcat(new ColorMatrix(new float[]{
                contrast, 0, 0, 0, shift,
                0, contrast, 0, 0, shift,
                0, 0, contrast, 0, shift,
                0, 0, 0, 1, 0}));
        return matrix;
    }
}
