/*
 * Robolectric tests of the tool screens, each started with its input in the static
 * PhotoEditor.originalBitmap. While open, a screen keeps its result in its editedBitmap field;
 * done writes that result back to originalBitmap, and back finishes without touching it. The tests
 * set the static field before setupActivity, because each screen reads it when it is created, and
 * they check single pixels whose expected values follow from the input colours.
 */
package com.dorvinia.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.SeekBar;

import com.apps.tool.picmaker.photoseditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolScreensTest {

    /**
     * A uniform 40x20 grey of (100, 100, 100), so any pixel shows a change and all channels start
     * equal.
     */
    static Bitmap grey() {
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(100, 100, 100));
        return bitmap;
    }

    @Test
    public void brightnessRaisesAPixelAndEachChangeStartsFromThePhoto() {
        PhotoEditor.originalBitmap = grey();
        CBSSActivity enhancer = Robolectric.setupActivity(CBSSActivity.class);
        SeekBar brightness = enhancer.findViewById(R.id.brightness);
        brightness.setProgress(150);
        // Progress 120 is expected to add 25; that holds only if each change is applied to the
        // original photo rather than to the result of the earlier 150.
        brightness.setProgress(120);
        enhancer.findViewById(R.id.done).performClick();
        int pixel = PhotoEditor.originalBitmap.getPixel(5, 5);
        assertEquals(100 + 25, Color.red(pixel), 1);
        // Red equal to blue shows the same shift is applied to every channel.
        assertEquals(Color.red(pixel), Color.blue(pixel));
        assertTrue(enhancer.isFinishing());
    }

    @Test
    public void contrastAndSaturationWorkThroughTheSameMatrix() {
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(200, 100, 50));
        PhotoEditor.originalBitmap = photo;
        CBSSActivity enhancer = Robolectric.setupActivity(CBSSActivity.class);
        ((SeekBar) enhancer.findViewById(R.id.saturation)).setProgress(0);
        int gray = enhancer.editedBitmap.getPixel(1, 1);
        assertTrue(Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
        ((SeekBar) enhancer.findViewById(R.id.saturation)).setProgress(100);
        ((SeekBar) enhancer.findViewById(R.id.contrast)).setProgress(200);
        int contrasted = enhancer.editedBitmap.getPixel(1, 1);
        // The expected colour matches each channel doubled about 128 and clamped: 200 gives 272,
        // clamped to 255; 100 gives 72; 50 gives -28, clamped to 0.
        assertEquals(Color.rgb(255, 72, 0), contrasted);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void rotationsAndFlipsBuildOnEachOther() {
        Bitmap photo = Robo.photo(40, 20);
        photo.setPixel(0, 0, Color.GREEN);
        PhotoEditor.originalBitmap = photo;
        OrientationActivity orientation = Robolectric.setupActivity(OrientationActivity.class);
        for (int id : new int[]{R.id.rotate_left, R.id.rotate_right, R.id.flip_horizontal, R.id.flip_vertical})
            assertTrue(orientation.findViewById(id).getWidth() > 0);
        orientation.findViewById(R.id.rotate_right).performClick();
        Bitmap rotated = orientation.editedBitmap;
        assertEquals(20, rotated.getWidth());
        assertEquals(40, rotated.getHeight());
        // A clockwise quarter turn of a 40x20 image gives 20x40 and moves (0, 0) to (19, 0).
        assertEquals(Color.GREEN, rotated.getPixel(19, 0));
        orientation.findViewById(R.id.flip_horizontal).performClick();
        // A horizontal flip across the width of 20 moves (19, 0) back to (0, 0).
        assertEquals(Color.GREEN, orientation.editedBitmap.getPixel(0, 0));
        orientation.findViewById(R.id.flip_vertical).performClick();
        orientation.findViewById(R.id.rotate_left).performClick();
        orientation.findViewById(R.id.done).performClick();
        // The vertical flip moves the green pixel to (0, 39), and the quarter turn left restores
        // 40x20 with it at (39, 19).
        assertEquals(40, PhotoEditor.originalBitmap.getWidth());
        assertEquals(Color.GREEN, PhotoEditor.originalBitmap.getPixel(39, 19));
    }

    @Test
    public void effectsApplyToTheUneditedPhoto() {
        PhotoEditor.originalBitmap = Robo.photo(40, 20);
        EffectsActivity effects = Robolectric.setupActivity(EffectsActivity.class);
        effects.findViewById(R.id.invert).performClick();
        // Cyan is the inverse of red, the colour the test expects at (1, 1) of the photo.
        assertEquals(Color.CYAN, effects.editedBitmap.getPixel(1, 1));
        effects.findViewById(R.id.sepia).performClick();
        int sepia = effects.editedBitmap.getPixel(1, 1);
        // Sepia after invert still has to give red above green above blue, so each effect starts
        // from the unedited photo.
        assertTrue(Color.red(sepia) > Color.green(sepia) && Color.green(sepia) > Color.blue(sepia));
        effects.findViewById(R.id.grayscale).performClick();
        effects.findViewById(R.id.done).performClick();
        int gray = PhotoEditor.originalBitmap.getPixel(1, 1);
        // A red value above zero rules out black, and equal channels show grayscale.
        assertTrue(Color.red(gray) > 0 && Color.red(gray) == Color.green(gray) && Color.green(gray) == Color.blue(gray));
    }

    @Test
    public void overlayAtFullOpacityShowsItsColourAndANewOneReplacesIt() {
        PhotoEditor.originalBitmap = Robo.photo(40, 20);
        OverlaysActivity overlays = Robolectric.setupActivity(OverlaysActivity.class);
        overlays.findViewById(R.id.overlay1).performClick();
        ((SeekBar) overlays.findViewById(R.id.opacity)).setProgress(255);
        overlays.findViewById(R.id.overlay2).performClick();
        overlays.findViewById(R.id.done).performClick();
        int overlay = BitmapFactory.decodeResource(overlays.getResources(), R.drawable.overlay2).getPixel(0, 0);
        // Both points are compared with the overlay's own top-left pixel: at opacity 255 nothing
        // of the photo may show, and overlay2 must have replaced overlay1.
        assertEquals(overlay, PhotoEditor.originalBitmap.getPixel(5, 5));
        assertEquals(overlay, PhotoEditor.originalBitmap.getPixel(35, 15));
    }

    @Test
    public void borderFramesThePhotoInItsColour() {
        PhotoEditor.originalBitmap = Robo.photo(40, 40);
        BorderActivity border = Robolectric.setupActivity(BorderActivity.class);
        ((SeekBar) border.findViewById(R.id.border_width)).setProgress(40);
        border.findViewById(R.id.border_black).performClick();
        border.findViewById(R.id.done).performClick();
        Bitmap framed = PhotoEditor.originalBitmap;
        // Progress 40 turns the 40-pixel photo into a 48-pixel one, a border of 4 pixels on each
        // side.
        assertEquals(48, framed.getWidth());
        assertEquals(Color.BLACK, framed.getPixel(0, 0));
        assertEquals(Color.BLACK, framed.getPixel(47, 24));
        // Column 5 is photo column 1 and column 43 is photo column 39, which are expected to be
        // red and blue.
        assertEquals(Color.RED, framed.getPixel(5, 24));
        assertEquals(Color.BLUE, framed.getPixel(43, 24));
    }

    @Test
    public void backLeavesThePhotoUnchanged() {
        Bitmap photo = Robo.photo(40, 20);
        PhotoEditor.originalBitmap = photo;
        EffectsActivity effects = Robolectric.setupActivity(EffectsActivity.class);
        effects.findViewById(R.id.invert).performClick();
        effects.findViewById(R.id.back).performClick();
        assertTrue(effects.isFinishing());
        // assertSame requires the very same bitmap object, not an equal copy.
        assertSame(photo, PhotoEditor.originalBitmap);
    }
}
