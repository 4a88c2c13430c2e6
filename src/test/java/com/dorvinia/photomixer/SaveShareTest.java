/*
 * Robolectric tests of the path from the editor's done button to a PNG saved under DCIM and the
 * share screen that opens on it, and of an image shared in from another app. Tests that start
 * PhotoEditor first put their image in the static MainActivity.importedBitmap, or send it in the
 * intent, because the editor takes it while it is being set up. pngFile writes a bitmap to a
 * temporary PNG for the tests that open a screen on an existing file. Native graphics mode makes
 * compress, decode and getPixel work on real pixels.
 */
package com.dorvinia.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import com.apps.tool.picmaker.photoseditor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveShareTest {

    /**
     * Writes the bitmap to a new file in the system temp folder and returns it; PNG is lossless,
     * so the quality value of 100 has no effect, and the file is not deleted afterwards.
     */
    static File pngFile(Bitmap bitmap) throws Exception {
        File file = File.createTempFile("shared", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void doneSavesTheTrimmedStampedPngAndOpensSharing() {
        // A 300x200 photo inside transparent margins.
        Bitmap mix = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        // The photo sits at offset (10, 20) in the 320x240 canvas, leaving transparent margins of
        // 10 pixels left and right and 20 pixels top and bottom.
        Bitmap photo = Robo.photo(300, 200);
        for (int x = 0; x < 300; x++)
            for (int y = 0; y < 200; y++)
                mix.setPixel(x + 10, y + 20, photo.getPixel(x, y));
        MainActivity.importedBitmap = mix;
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        editor.findViewById(R.id.done).performClick();
        // The save finishes later, so the test polls until an activity start is recorded; peek
        // leaves it queued for getNextStartedActivity below.
        Robo.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);

        Intent share = shadowOf(editor).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        String path = share.getStringExtra("path");
        assertTrue(path.contains("/DCIM/Pic Maker/" + share.getStringExtra("name")));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // Trimming drops all four margins: 320x240 becomes 300x200, and saved pixel (0, 0) comes
        // from canvas pixel (10, 20), which is photo pixel (0, 0).
        assertEquals(300, saved.getWidth());
        assertEquals(200, saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(0, 0));
        assertEquals(Color.BLUE, saved.getPixel(299, 0));
        // The test expects a pixel near the bottom-right corner to have changed, which its name
        // takes as the stamp the save adds.
        assertNotEquals(Color.BLUE, saved.getPixel(298, 198));
    }

    @Test
    public void aSaveThatCannotWriteOpensNoSharing() throws Exception {
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        File folder = new File(dcim, "Pic Maker");
        // createNewFile returns false if something already exists, so this also checks that the
        // test starts with no folder there.
        assertTrue(folder.createNewFile());
        MainActivity.importedBitmap = Robo.photo(60, 40);
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // The folder is a file: the PNG can't be written.
        editor.findViewById(R.id.done).performClick();
        Robo.waitFor(() -> editor.getString(R.string.not_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(editor).getNextStartedActivity());

        // The folder is a link to nothing: it can't be made.
        assertTrue(folder.delete());
        // A symbolic link whose target does not exist takes the folder's name, so the folder
        // cannot be created at that path.
        Files.createSymbolicLink(folder.toPath(), new File(dcim, "missing").toPath());
        // Resetting keeps the first run's toast from satisfying the wait below.
        ShadowToast.reset();
        editor.findViewById(R.id.done).performClick();
        Robo.waitFor(() -> editor.getString(R.string.not_saved).equals(ShadowToast.getTextOfLatestToast()));
        // showedToast looks at every toast since the reset, so both this message and not_saved
        // must have been shown.
        assertTrue(ShadowToast.showedToast("Can't create directory to save image."));
        assertNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheSavedImageThroughAChooser() throws Exception {
        File file = pngFile(Robo.photo(60, 40));
        Intent open = new Intent().putExtra("path", file.getPath()).putExtra("name", file.getName());
        ShareActivity activity = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        assertEquals(file.getName(), ((TextView) activity.findViewById(R.id.name)).getText().toString());
        // A width of 60 shows the saved image is displayed at its full size.
        assertEquals(60, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.image)).getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The stream is a file URI built from the same path the screen was opened with.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void anImageSharedInOpensInPhotoEditorFittedToTheScreen() throws Exception {
        File file = pngFile(Robo.photo(600, 300));
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        PhotoEditor editor = Robolectric.buildActivity(PhotoEditor.class, send).setup().get();
        // The manifest must list PhotoEditor as the first handler of an image/png ACTION_SEND.
        List<ResolveInfo> handlers = editor.getPackageManager().queryIntentActivities(send, 0);
        assertEquals(PhotoEditor.class.getName(), handlers.get(0).activityInfo.name);

        Bitmap shown = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.image)).getDrawable()).getBitmap();
        int screenWidth = editor.getResources().getDisplayMetrics().widthPixels;
        assertEquals(screenWidth, shown.getWidth());
        // The 600x300 image keeps its 2:1 ratio when fitted to the screen width; on a screen 320
        // pixels wide it becomes 320x160.
        assertEquals(screenWidth / 2, shown.getHeight());
        assertEquals(Color.RED, shown.getPixel(5, 5));
        assertEquals(Color.BLUE, shown.getPixel(screenWidth - 5, 5));
    }
}
