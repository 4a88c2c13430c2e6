/*
 * Tapping an overlay button decodes that drawable into overlay and redraws. The opacity bar
 * redraws only once an overlay has been chosen. Each redraw starts from a new copy of
 * originalBitmap, so changing the opacity or the overlay never stacks on an earlier result.
 */
package com.dorvinia.photomixer;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * Lays an overlay image over the whole photo at the opacity of the seek bar (0 to 255). A new
 * overlay replaces the last.
 */
public class OverlaysActivity extends ToolActivity {
    SeekBar opacityBar;
    /**
     * Null until the first overlay button is tapped; the bar listener checks this before drawing.
     */
    Bitmap overlay;

    @Override
    int layoutId() {
        return R.layout.activity_overlays;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        opacityBar = (SeekBar) findViewById(R.id.opacity);
        overlayOnClick(R.id.overlay1, R.drawable.overlay1);
        overlayOnClick(R.id.overlay2, R.drawable.overlay2);
        overlayOnClick(R.id.overlay3, R.drawable.overlay3);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Without this check a bar movement before any overlay is chosen would pass a null
                // overlay to drawBitmap.
                if (overlay != null)
                    showPreview(overlaid());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    void overlayOnClick(int buttonId, final int drawableId) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decodes the resource again on each tap and replaces the previous overlay bitmap.
                overlay = BitmapFactory.decodeResource(getResources(), drawableId);
                showPreview(overlaid());
            }
        });
    }

    Bitmap overlaid() {
        // A mutable copy is needed because Canvas can draw only into a mutable bitmap, and
        // originalBitmap itself is left unchanged.
        Bitmap bitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, true);
        // Bitmap filtering smooths the overlay as it is scaled to the photo's size.
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The bar's 0 to 255 range maps straight to paint alpha; 128 draws the overlay at about
        // half opacity.
        paint.setAlpha(opacityBar.getProgress());
        // A null source rectangle takes the whole overlay and stretches it to the photo's full
        // size, whatever its aspect ratio.
        new Canvas(bitmap).drawBitmap(overlay, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        return bitmap;
    }
}
