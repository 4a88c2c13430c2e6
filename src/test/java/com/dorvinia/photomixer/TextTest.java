/*
 * Robolectric tests of text stickers: the text module's screen returns a result bundle, the app
 * turns it into a view in txt_stkr_rel, and done either flattens that view into
 * PhotoEditor.originalBitmap or a double tap reopens the text screen to edit it. typeText drives
 * that screen and returns its shadow, whose result code and intent the tests hand back through
 * receiveResult or onActivityResult.
 */
package com.dorvinia.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.apps.tool.picmaker.photoseditor.R;
import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextStickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /** Types the text into the text module's screen and presses done. */
    static ShadowActivity typeText(Intent request, String text) {
        // The request's extras are what the text screen starts from, so an edit request carries
        // the sticker's current text.
        TextActivity screen = Robolectric.buildActivity(TextActivity.class, request).setup().get();
        ((EditText) screen.findViewById(android.R.id.edit)).setText(text);
        screen.findViewById(android.R.id.button1).performClick();
        // Done is expected to finish the screen whether it returns a result or cancels.
        assertTrue(screen.isFinishing());
        return shadowOf(screen);
    }

    @Test
    public void textAddedThroughTheTextScreenIsFlattenedIntoThePhoto() {
        Bitmap photo = Robo.photo(200, 100);
        PhotoEditor.originalBitmap = photo;
        TextActivity1 activity = Robolectric.setupActivity(TextActivity1.class);
        activity.findViewById(R.id.add_text).performClick();
        // The same request intent is passed back to receiveResult so that its request code matches
        // the one add_text used.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        ShadowActivity result = typeText(request, "Hello");
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result.getResultIntent());

        final RelativeLayout texts = activity.findViewById(R.id.txt_stkr_rel);
        assertEquals(1, texts.getChildCount());
        // The sticker gets its size only after layout, so the test waits for a nonzero width
        // before flattening.
        Robo.waitFor(() -> texts.getChildAt(0).getWidth() > 0);
        activity.findViewById(R.id.done).performClick();

        Bitmap flattened = PhotoEditor.originalBitmap;
        int changed = 0;
        // The scanned band, x 20 to 179 and y 40 to 59, is 3200 pixels across the middle of the
        // 200x100 photo; more than 100 must differ for the text to count as drawn.
        for (int x = 20; x < 180; x++)
            for (int y = 40; y < 60; y++)
                if (flattened.getPixel(x, y) != photo.getPixel(x, y))
                    changed++;
        assertTrue("changed " + changed, changed > 100);
        // Pixels near two corners must be unchanged, so the text stays away from the edges and the
        // photo keeps its size.
        assertEquals(photo.getPixel(5, 5), flattened.getPixel(5, 5));
        assertEquals(photo.getPixel(195, 95), flattened.getPixel(195, 95));
    }

    @Test
    public void emptyTextCancels() {
        // A text of one space trims to empty, so the screen cancels even though the request
        // carried "old".
        assertEquals(Activity.RESULT_CANCELED, typeText(new Intent().putExtra("text", "old"), " ").getResultCode());
    }

    @Test
    public void editingAStickerInPhotoEditorChangesItsText() {
        MainActivity.importedBitmap = Robo.photo(100, 100);
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The result is fed straight in with request code 9082, which must match the code the
        // editor checks for text results.
        editor.onActivityResult(9082, Activity.RESULT_OK, typeText(new Intent(), "One").getResultIntent());
        RelativeLayout texts = editor.findViewById(R.id.txt_stkr_rel);
        assertEquals(1, texts.getChildCount());
        TextStickerView sticker = (TextStickerView) texts.getChildAt(0);

        long t = SystemClock.uptimeMillis();
        // A down and up, then a second down 100 ms after the first, all at (5, 5), make a double
        // tap on the sticker, which must start the text screen with the sticker's current text.
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        sticker.dispatchTouchEvent(MotionEvent.obtain(t + 100, t + 100, MotionEvent.ACTION_DOWN, 5, 5, 0));
        Intent edit = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("One", edit.getStringExtra("text"));

        editor.onActivityResult(9082, Activity.RESULT_OK, typeText(edit, "Two").getResultIntent());
        // The edit changes the existing sticker object instead of adding a second one.
        assertEquals(1, texts.getChildCount());
        assertEquals("Two", sticker.getTextInfo().getText());
    }
}
