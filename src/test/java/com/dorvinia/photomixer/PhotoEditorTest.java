/*
 * Runs PhotoEditor and the crop, frame and sticker screens it opens. Each test puts its input in
 * the static PhotoEditor.originalBitmap (or MainActivity.importedBitmap) before it builds the
 * activity, and reads the result from the same static after done. Robo.photo gives photos with a
 * red left half and a blue right half, so each check knows the colour expected at a point. shown,
 * touch and assertColorNear read the bitmap an ImageView shows, send a one-point touch, and
 * compare colours with a small tolerance.
 */
package com.dorvinia.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.apps.tool.picmaker.photoseditor.R;
import com.dorvinia.demo.view.ComponentView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorTest {

    /**
     * Fails with a ClassCastException if the view holds anything other than a BitmapDrawable.
     */
    static Bitmap shown(ImageView view) {
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /**
     * The touch lands at (1, 1) in the view's own coordinates and goes straight to the view, not
     * through the window.
     */
    static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 1, 1, 0));
    }

    /**
     * Allows 3 per channel for blending round-off; alpha is not compared.
     */
    static void assertColorNear(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " ~ " + Integer.toHexString(actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 3
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 3
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 3);
    }

    @Test
    public void editorShowsTheImportedMixAndCompareSwapsItWithTheEdit() {
        // Two separate bitmaps, so assertSame can tell which one is shown.
        Bitmap imported = Robo.photo(100, 100), edited = Robo.photo(50, 50);
        MainActivity.importedBitmap = imported;
        // The same ACTION_MAIN intent that MainActivity's done sends.
        ActivityController<PhotoEditor> controller = Robolectric.buildActivity(PhotoEditor.class,
                new Intent(Intent.ACTION_MAIN)).setup();
        PhotoEditor editor = controller.get();
        ImageView image = editor.findViewById(R.id.image);
        assertSame(imported, shown(image));

        // A tool wrote its result; the editor shows it when it resumes.
        PhotoEditor.originalBitmap = edited;
        // Pausing and resuming the editor makes it show the bitmap that the tool left in
        // originalBitmap.
        controller.pause().resume();
        assertSame(edited, shown(image));
        View compare = editor.findViewById(R.id.compare);
        // Holding compare shows the imported mix, and letting go brings the edit back.
        touch(compare, MotionEvent.ACTION_DOWN);
        assertSame(imported, shown(image));
        touch(compare, MotionEvent.ACTION_UP);
        assertSame(edited, shown(image));

        editor.findViewById(R.id.back).performClick();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void squareRatioCropsASquare() {
        // A 300 by 200 photo, so a square crop must change one of its sides.
        PhotoEditor.originalBitmap = Robo.photo(300, 200);
        CropActivity crop = Robolectric.setupActivity(CropActivity.class);
        // Robolectric does not repeat the layout that the cropper requests from its onLayout.
        crop.findViewById(R.id.cropimage).requestLayout();
        // The condition is always true, so this idles the looper once, which runs the requested
        // layout.
        Robo.waitFor(() -> true);
        crop.findViewById(R.id.square).performClick();
        Robo.waitFor(() -> true);
        crop.findViewById(R.id.done).performClick();
        Bitmap cropped = PhotoEditor.originalBitmap;
        // Width above 10 rules out a crop that has shrunk to almost nothing.
        assertTrue(cropped.getWidth() > 10);
        // A delta of 1 allows a one-pixel difference from rounding.
        assertEquals(cropped.getWidth(), cropped.getHeight(), 1);
        assertTrue(crop.isFinishing());
    }

    @Test
    public void frameLiesOverTheEdgeAndKeepsTheMiddle() {
        // A 240 by 240 photo.
        PhotoEditor.originalBitmap = Robo.photo(240, 240);
        FramesActivity frames = Robolectric.setupActivity(FramesActivity.class);
        frames.findViewById(R.id.f5).performClick();
        frames.findViewById(R.id.done).performClick();

        Bitmap framed = PhotoEditor.originalBitmap;
        // The frame's colour is read from the top-left pixel of the f5 drawable.
        int ring = BitmapFactory.decodeResource(frames.getResources(), R.drawable.f5).getPixel(0, 0);
        assertEquals(ring, framed.getPixel(0, 0));
        // The frame covers the corner and the right edge at (239, 120), so it is drawn to the
        // photo's full size.
        assertEquals(ring, framed.getPixel(239, 120));
        // Points 60 pixels in from either side still show the photo's red and blue halves.
        assertEquals(Color.RED, framed.getPixel(60, 120));
        assertEquals(Color.BLUE, framed.getPixel(180, 120));
    }

    @Test
    public void stickersAreAddedFadedRemovedAndFlattened() {
        // A 300 by 300 photo.
        Bitmap photo = Robo.photo(300, 300);
        PhotoEditor.originalBitmap = photo;
        StickerActivity stickers = Robolectric.setupActivity(StickerActivity.class);
        RelativeLayout layer = stickers.findViewById(R.id.sticker_rel);
        View remove = stickers.findViewById(R.id.remove);
        stickers.findViewById(R.id.st3).performClick();
        remove.performClick();
        // After one sticker is added and removed, the remove button is hidden.
        assertEquals(View.INVISIBLE, remove.getVisibility());
        stickers.findViewById(R.id.st1).performClick();
        stickers.findViewById(R.id.st2).performClick();
        // Two stickers added give two children, and the remove button shows again.
        assertEquals(2, layer.getChildCount());
        assertEquals(View.VISIBLE, remove.getVisibility());
        // Waits until the second sticker is laid out, so that touches reach sized views.
        Robo.waitFor(() -> layer.getChildAt(1).getWidth() > 0);

        // Touching the first sticker selects it; the alpha bar then fades it alone.
        ComponentView first = (ComponentView) layer.getChildAt(0), second = (ComponentView) layer.getChildAt(1);
        // A down and up on the first sticker selects it and shows the alpha bar.
        touch(first, MotionEvent.ACTION_DOWN);
        touch(first, MotionEvent.ACTION_UP);
        assertEquals(View.VISIBLE, stickers.findViewById(R.id.seekbar_container).getVisibility());
        ((SeekBar) stickers.findViewById(R.id.alpha_seekBar)).setProgress(128);
        // Only the selected sticker takes the new alpha; the other keeps 255.
        assertEquals(128, first.getAlphaProg());
        assertEquals(255, second.getAlphaProg());

        // remove takes away the second sticker and leaves the faded first one in place.
        stickers.findViewById(R.id.remove).performClick();
        assertEquals(1, layer.getChildCount());
        assertSame(first, layer.getChildAt(0));

        stickers.findViewById(R.id.done).performClick();
        Bitmap flattened = PhotoEditor.originalBitmap;
        // Flattening keeps the photo's width of 300.
        assertEquals(300, flattened.getWidth());
        int sticker = BitmapFactory.decodeResource(stickers.getResources(), R.drawable.st1).getPixel(32, 32);
        // Blends the sticker's pixel at 128/255 over the blue half; for a sticker channel of 255
        // over 0 that gives (255 * 128 + 0 * 127) / 255 = 128.
        int expected = Color.rgb((Color.red(sticker) * 128 + Color.red(Color.BLUE) * 127) / 255,
                (Color.green(sticker) * 128 + Color.green(Color.BLUE) * 127) / 255,
                (Color.blue(sticker) * 128 + Color.blue(Color.BLUE) * 127) / 255);
        assertColorNear(expected, flattened.getPixel(160, 150));
        // (10, 10) lies outside the sticker and keeps the photo's red.
        assertEquals(Color.RED, flattened.getPixel(10, 10));
    }

    @Test
    public void toolWithoutPhotoShowsCheckImportAndFinishes() {
        // With no photo set, the tool shows the check_import toast and closes itself.
        PhotoEditor.originalBitmap = null;
        FramesActivity frames = Robolectric.setupActivity(FramesActivity.class);
        assertEquals(frames.getString(R.string.check_import), ShadowToast.getTextOfLatestToast());
        assertTrue(frames.isFinishing());
    }
}
