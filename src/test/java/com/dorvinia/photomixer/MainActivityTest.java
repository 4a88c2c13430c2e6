/*
 * Runs MainActivity's flow: filling the category strip, importing a photo through the picker and
 * CropActivity1, erasing with BlurBrushView's mask, undo and redo, and handing the result to
 * PhotoEditor. Test photos come from Robo.photo, with the left half red and the right half blue,
 * so a flip shows up as swapped colours. The activities share static fields, such as
 * MainActivity.hideWhileDrawingView, undoButton, redoButton and importedBitmap,
 * PhotoEditor.originalBitmap and CropActivity1.croppedResult. stroke sends a finger stroke through
 * the window, and alphaAt reads the mask's alpha after a draw; an alpha below 60 counts as erased
 * and 255 as untouched.
 */
package com.dorvinia.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.apps.tool.picmaker.photoseditor.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * NATIVE graphics mode gives bitmaps real pixels for the colour and alpha checks.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        Robo.startServer();
        // The static value is reset so that no value from an earlier test reaches this one.
        BackgroundLoader.backgroundJson = null;
    }

    @Test
    public void startFillsTheCategoryStripFromTheServerInOrder() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final LinearLayout strip = activity.findViewById(R.id.category_strip);
        Robo.waitFor(() -> strip.getChildCount() == 3);
        assertEquals("Nature", ((Button) strip.getChildAt(0)).getText().toString());
        assertEquals("City", ((Button) strip.getChildAt(1)).getText().toString());
        assertEquals("Abstract", ((Button) strip.getChildAt(2)).getText().toString());
        // An identity check: the static view hidden while drawing is the footer itself.
        assertTrue(activity.findViewById(R.id.footer) == MainActivity.hideWhileDrawingView);
    }

    @Test
    public void importedPhotoGoesThroughCropAndFlipIntoTheBrushView() throws Exception {
        // A 200 by 100 photo, with red on the left and blue on the right.
        File file = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Robo.photo(200, 100).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.import_photo).performClick();
        // Tapping import starts a picker for a result.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Hands the picker's result back to MainActivity as a file URI.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));

        // MainActivity then starts the crop with the plain file path, not the URI, in the uri
        // extra.
        Intent cropIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(file.getPath(), cropIntent.getStringExtra("uri"));
        CropActivity1 crop = Robolectric.buildActivity(CropActivity1.class, cropIntent).setup().get();
        // (1, 1) lies in the red left half.
        assertEquals(Color.RED, crop.bitmap.getPixel(1, 1));
        crop.findViewById(R.id.horizontalflip).performClick();
        // The horizontal flip mirrors the image, so the left edge is now blue.
        assertEquals(Color.BLUE, crop.bitmap.getPixel(1, 1));
        crop.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());

        // The result intent is empty, so the cropped photo reaches MainActivity by some other path
        // than this intent.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        Bitmap shown = activity.blurBrushView.maskBitmap;
        // After the flip the left edge is blue and the right edge red; x = 1 and width - 2 keep
        // the reads off the border.
        assertEquals(Color.BLUE, shown.getPixel(1, shown.getHeight() / 2));
        assertEquals(Color.RED, shown.getPixel(shown.getWidth() - 2, shown.getHeight() / 2));
        assertTrue(activity.blurBrushView.isTouchEnabled());

        // Idling runs layout, so the view has a size and position before the touch.
        shadowOf(Looper.getMainLooper()).idle();
        int width = shown.getWidth(), height = shown.getHeight();
        // A horizontal stroke across the middle half at mid-height; for a mask 200 wide it runs
        // from 50 to 150.
        stroke(activity.blurBrushView, width / 4f, width * 3 / 4f, height / 2f);
        assertTrue(alphaAt(activity, width / 2, height / 2) < 60);
        // Delivering a crop result again resets the mask, so the erased pixel is back at full
        // alpha.
        shadowOf(activity).receiveResult(cropIntent, Activity.RESULT_OK, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(255, alphaAt(activity, width / 2, height / 2));

        // A crop that fails after that one hands back neither success nor the earlier photo.
        CropActivity1 failed = Robolectric.buildActivity(CropActivity1.class,
                new Intent().putExtra("uri", file.getPath() + ".missing")).setup().get();
        failed.findViewById(R.id.done).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(failed).getResultCode());
        // The failed crop leaves no result, not even the one from the earlier crop.
        assertNull(CropActivity1.croppedResult);
    }

    // Through the window, as a finger draws: at the view's place on touch-down, with a layout pass
    // (footer hidden) before the moves.
    static void stroke(View view, float fromX, float toX, float y) {
        int[] at = new int[2];
        // Events sent to the root view use window coordinates, so the view's offset in the window
        // is added to each point.
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + fromX, at[1] + y, 0));
        // Touch-down hides the footer.
        assertEquals(View.GONE, MainActivity.hideWhileDrawingView.getVisibility());
        // This lets the layout pass with the footer hidden run before the moves arrive.
        shadowOf(Looper.getMainLooper()).idle();
        // One move to the midpoint, then the lift; every event shares the down time t.
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, at[0] + (fromX + toX) / 2, at[1] + y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, at[0] + toX, at[1] + y, 0));
        // Lifting the finger brings the footer back.
        assertEquals(View.VISIBLE, MainActivity.hideWhileDrawingView.getVisibility());
        // The view is drawn once more before the caller reads the mask; the extra pixel keeps the
        // bitmap size above zero, since createBitmap rejects a width or height of 0.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth() + 1, view.getHeight() + 1, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Draws the view, as stroke does, and then reads alpha at mask coordinates.
     */
    static int alphaAt(MainActivity activity, int x, int y) {
        BlurBrushView view = activity.blurBrushView;
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth() + 1, view.getHeight() + 1, Bitmap.Config.ARGB_8888)));
        return Color.alpha(view.maskBitmap.getPixel(x, y));
    }

    @Test
    public void strokeErasesSoftlyAndUndoRedoFollowIt() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // setPhoto loads a 200 by 200 photo directly, with no picker or crop.
        activity.setPhoto(Robo.photo(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        // Undo stays disabled until a stroke has been made.
        assertFalse(MainActivity.undoButton.isEnabled());

        // A stroke from x 40 to 160 along y 100.
        stroke(activity.blurBrushView, 40, 160, 100);
        assertTrue(Color.alpha(activity.blurBrushView.maskBitmap.getPixel(100, 100)) < 60);
        // 90 pixels below the stroke, the mask is untouched.
        assertEquals(255, Color.alpha(activity.blurBrushView.maskBitmap.getPixel(100, 190)));
        // 15 pixels off the stroke's centre, the alpha lies strictly between 0 and 255, so the
        // brush fades rather than cutting a hard edge.
        int edge = Color.alpha(activity.blurBrushView.maskBitmap.getPixel(100, 100 + 15));
        assertTrue("soft edge " + edge, edge > 0 && edge < 255);
        assertTrue(MainActivity.undoButton.isEnabled());

        // Undo restores full alpha, and redo erases the pixel again.
        MainActivity.undoButton.performClick();
        assertEquals(255, alphaAt(activity, 100, 100));
        MainActivity.redoButton.performClick();
        assertTrue(alphaAt(activity, 100, 100) < 60);
    }

    @Test
    public void doneHandsTheErasedMixToPhotoEditor() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.setPhoto(Robo.photo(200, 200));
        shadowOf(Looper.getMainLooper()).idle();
        stroke(activity.blurBrushView, 40, 160, 100);

        // done starts PhotoEditor with an ACTION_MAIN intent and leaves the mix in
        // MainActivity.importedBitmap.
        activity.findViewById(R.id.done).performClick();
        Intent editor = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, editor.getAction());
        Bitmap mix = MainActivity.importedBitmap;
        // The mix uses the layout's coordinates, so the points in the photo are shifted by
        // photoLayer's position.
        int left = activity.photoLayer.getLeft(), top = activity.photoLayer.getTop();
        assertTrue(Color.alpha(mix.getPixel(left + 100, top + 100)) < 60);
        // (20, 190) lies in the red half and outside the stroke, so it keeps the photo's exact
        // colour.
        assertEquals(Color.RED, mix.getPixel(left + 20, top + 190));

        PhotoEditor photoEditor = Robolectric.buildActivity(PhotoEditor.class, editor).setup().get();
        // PhotoEditor takes the mix as its photo, the same object and not a copy.
        assertTrue(PhotoEditor.originalBitmap == mix);
        assertFalse(photoEditor.isFinishing());
    }

    /**
     * With no photo loaded, done shows the check_import toast, starts nothing and keeps the screen
     * open.
     */
    @Test
    public void doneWithoutPhotoShowsToastAndStays() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.done).performClick();
        assertEquals(activity.getString(R.string.check_import), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
