/*
 * Builds a new bitmap that is larger than originalBitmap by the border on every side, fills it
 * with the chosen colour and draws the photo inset by the border, then passes it to showPreview.
 * The colour buttons and the width bar both rebuild from originalBitmap, so each change replaces
 * the last frame instead of adding a frame around it.
 */
package com.dorvinia.photomixer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * Frames the photo with a border of the chosen colour. The width bar runs 0 to 100, up to a
 * quarter of the photo's shorter side; the result grows by the border on each side.
 */
public class BorderActivity extends ToolActivity {
    SeekBar widthBar;
    /**
     * White until a colour button is tapped; the width bar uses whatever colour is current.
     */
    int borderColor = Color.WHITE;

    @Override
    int layoutId() {
        return R.layout.activity_border;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        widthBar = (SeekBar) findViewById(R.id.border_width);
        colorOnClick(R.id.border_white, Color.WHITE);
        colorOnClick(R.id.border_black, Color.BLACK);
        colorOnClick(R.id.border_red, Color.parseColor("#E53935"));
        colorOnClick(R.id.border_blue, Color.parseColor("#1E88E5"));
        widthBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                showPreview(bordered());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Each button stores its colour, then redraws at the bar's current width.
     */
    void colorOnClick(int buttonId, final int color) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                borderColor = color;
                showPreview(bordered());
            }
        });
    }

    Bitmap bordered() {
        // Multiplying before dividing keeps integer precision. Example: progress 100 on an 800x600
        // photo gives 100 * 600 / 400 = 150 px, a quarter of 600, so the result is 1100x900.
        // Progress 0 gives a border of 0 and a copy at the photo's size.
        int border = widthBar.getProgress() * Math.min(originalBitmap.getWidth(), originalBitmap.getHeight()) / 400;
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth() + 2 * border,
                originalBitmap.getHeight() + 2 * border, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Fills the whole bitmap; the photo drawn next covers the middle, so only the frame keeps
        // this colour.
        canvas.drawColor(borderColor);
        canvas.drawBitmap(originalBitmap, border, border, null);
        return bitmap;
    }
}
