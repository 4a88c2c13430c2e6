/*
 * Runs the background store under Robolectric against the local Backendless server that Robo
 * starts over stubs/backendless. It covers the category tabs and their thumbnails, in-app purchase
 * through IabHelper, downloads into DCIM/.Background/<category>, the failure paths, and how
 * MainActivity uses a downloaded category. The tests pass state through the default
 * SharedPreferences keys isPurchase_<category>, isDownloaded_<category> and
 * noofBackground_<category>: they seed these keys before the store opens and read back the ones
 * the app writes. openStore and showPage wrap the asynchronous steps by pumping the main looper
 * through Robo.waitFor.
 */
package com.dorvinia.photomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.apps.tool.picmaker.photoseditor.R;
import com.dorvinia.photomixer.util.IabHelper;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import backendless.BackendlessServer;

/**
 * NATIVE graphics mode makes bitmaps hold real pixels, which the thumbnail and background colour
 * checks read.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackgroundStoreTest {
    /**
     * The app's default SharedPreferences, fetched again in each setUp.
     */
    SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // startServer creates the shared server only once, but it sets backendless.url on every
        // call, so a test that pointed the app at another server is switched back here.
        Robo.startServer();
        // The field is static, so it is reset to keep a value from an earlier test from reaching
        // this one.
        BackgroundLoader.backgroundJson = null;
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * setupActivity runs create, start and resume, but the tabs arrive later, so this waits for
     * all three categories; waitFor fails the test after 15 seconds.
     */
    static BackgroundTabsActivity openStore() {
        final BackgroundTabsActivity activity = Robolectric.setupActivity(BackgroundTabsActivity.class);
        final TabLayout tabs = activity.findViewById(R.id.tabs);
        // Three is the number of categories in the server's data, asserted by name in the first
        // test.
        Robo.waitFor(() -> tabs.getTabCount() == 3);
        return activity;
    }

    /**
     * Switches the pager without animation and lets the work for the new page run before the
     * caller looks up its views.
     */
    static void showPage(BackgroundTabsActivity activity, int page) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(page, false);
        // The condition is always true, so this idles the main looper once and does not wait for
        // anything.
        Robo.waitFor(() -> true);
    }

    @Test
    public void storeShowsATabPerCategoryAndTheServersThumbnails() {
        BackgroundTabsActivity activity = openStore();
        TabLayout tabs = activity.findViewById(R.id.tabs);
        // Each tab's custom view holds its label under R.id.textView, and the labels follow the
        // server's order.
        assertEquals("Nature", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.textView)).getText());
        assertEquals("City", ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.textView)).getText());
        assertEquals("Abstract", ((TextView) tabs.getTabAt(2).getCustomView().findViewById(R.id.textView)).getText());

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // The pager's first child is taken to be the Nature page.
        final GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridView);
        // Glide fits each thumbnail exactly inside its cell's padding.
        Robo.waitFor(() -> {
            // The wait ends only when the third cell's bitmap is exactly as wide as its padded
            // content, for example 100 for a 120-wide cell with 10 padding on each side.
            if (grid.getChildCount() != 3)
                return false;
            ImageView cell = (ImageView) grid.getChildAt(2);
            return ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth()
                    == cell.getWidth() - cell.getPaddingLeft() - cell.getPaddingRight();
        });
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) grid.getChildAt(2)).getDrawable()).getBitmap();
        // The same value is used as both x and y, so the pixel read lies on the diagonal, half the
        // width in.
        int middle = thumbnail.getWidth() / 2;
        // A blank, transparent pixel has 0 green and 0 blue and fails this check, as does an image
        // whose centre is not more green than blue.
        assertTrue(Color.green(thumbnail.getPixel(middle, middle)) > Color.blue(thumbnail.getPixel(middle, middle)));
    }

    @Test
    public void unpaidPurchaseShowsErrorAndAPurchaseSetByTheTestShowsDownload() {
        BackgroundTabsActivity activity = openStore();
        // Page 1 is City, which no test has marked as purchased.
        showPage(activity, 1);
        View purchase = activity.findViewById(R.id.in_app), download = activity.findViewById(R.id.download_btn);
        assertEquals(View.VISIBLE, purchase.getVisibility());

        // With no purchase answer registered, IabHelper reports a failure, so the purchase flag
        // stays false and download stays hidden.
        purchase.performClick();
        // The error dialog appears only after looper work runs, so the looper is pumped until a
        // dialog exists.
        Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Error purchasing"));
        assertFalse(prefs.getBoolean("isPurchase_City", false));
        assertEquals(View.GONE, download.getVisibility());

        // Registers a successful answer for City's product id, so the next click goes through.
        IabHelper.answerPurchase("com.apps.tool.picmaker.city");
        purchase.performClick();
        // A successful purchase shows download, hides purchase and saves isPurchase_City as true.
        Robo.waitFor(() -> download.getVisibility() == View.VISIBLE);
        assertTrue(prefs.getBoolean("isPurchase_City", false));
        assertEquals(View.GONE, purchase.getVisibility());
    }

    @Test
    public void downloadOfAPurchasedCategoryWritesItsImagesAndReturnsIt() {
        // commit writes synchronously, so the flag is stored before the activity reads it.
        prefs.edit().putBoolean("isPurchase_Nature", true).commit();
        final BackgroundTabsActivity activity = openStore();
        showPage(activity, 0);
        activity.findViewById(R.id.download_btn).performClick();
        // The download ends by finishing the activity, so isFinishing marks its end.
        Robo.waitFor(activity::isFinishing);

        // The result names the category so that the caller can show it, as the last test relies
        // on.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Nature", shadowOf(activity).getResultIntent().getStringExtra("category"));
        // Images go into a hidden folder named after the category.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".Background/Nature");
        for (String name : new String[]{"n1", "n2", "n3"})
            assertTrue(name, new File(dir, name + ".jpg").isFile());
        // Three files were written for Nature, so the stored count is 3.
        assertEquals(3, prefs.getInt("noofBackground_Nature", 0));
        assertTrue(prefs.getBoolean("isDownloaded_Nature", false));
    }

    /**
     * A plain file where the category folder belongs makes the download stop with a toast and
     * keeps the store open.
     */
    @Test
    public void aCategoryPathThatIsNoFolderEndsTheDownloadWithAMessage() throws Exception {
        prefs.edit().putBoolean("isPurchase_Nature", true).commit();
        BackgroundTabsActivity activity = openStore();
        showPage(activity, 0);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".Background");
        // mkdirs must return true, so the folder must not exist when the test starts.
        assertTrue(dir.mkdirs());
        // A regular file named Nature takes the place of the folder.
        assertTrue(new File(dir, "Nature").createNewFile());
        activity.findViewById(R.id.download_btn).performClick();
        // getLatestDialog would be null if no progress dialog had been made, so this checks that
        // one was shown and then closed.
        assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
        assertEquals(activity.getString(R.string.directory_not), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }

    /**
     * Serves a copy of the data without Nature's n2.jpg, so one image fetch fails partway through
     * the download.
     */
    @Test
    public void anImageMissingOnTheServerBringsTheRetryDialog() throws Exception {
        // The stand-in's data without Nature's n2.jpg.
        Path source = new File("stubs/backendless").toPath(), data = Files.createTempDirectory("backendless");
        // The walk's stream holds directory handles, so try-with-resources closes it.
        try (Stream<Path> files = Files.walk(source)) {
            // Casting the stream to Iterable allows a plain for loop, where Files.copy can throw
            // IOException, which a forEach lambda cannot.
            for (Path file : (Iterable<Path>) files::iterator)
                if (Files.isRegularFile(file) && !file.endsWith("n2.jpg")) {
                    // Files.copy does not create missing folders, so the copied file's parent
                    // folders are made first, keeping the same tree.
                    Files.createDirectories(data.resolve(source.relativize(file)).getParent());
                    Files.copy(file, data.resolve(source.relativize(file)));
                }
        }
        // A second server over the copy; Robo's shared server keeps running, and the next setUp
        // points the app back at it.
        BackendlessServer broken = BackendlessServer.start(data.toFile(), 0);
        System.setProperty("backendless.url", broken.url());
        // finally stops the server even when an assertion fails.
        try {
            prefs.edit().putBoolean("isPurchase_Nature", true).commit();
            BackgroundTabsActivity activity = openStore();
            showPage(activity, 0);
            activity.findViewById(R.id.download_btn).performClick();
            // The download's progress dialog is an AlertDialog too: wait past it.
            Robo.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                    && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
            AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
            // The retry dialog is titled with the no_internet string.
            assertEquals(activity.getString(R.string.no_internet), shadowOf(retry).getTitle().toString());
            assertFalse(activity.isFinishing());
            // The category is not marked as downloaded, so a later attempt starts again.
            assertFalse(prefs.getBoolean("isDownloaded_Nature", false));
        } finally {
            broken.stop();
        }
    }

    /**
     * Shows that a downloaded category is handled inside MainActivity, and that a category not yet
     * downloaded goes through the store.
     */
    @Test
    public void aDownloadedCategorysImageTappedShowsBehindThePhoto() throws Exception {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), ".Background/Nature");
        assertTrue(dir.mkdirs());
        // A 40 by 60 image filled with pure green.
        Bitmap green = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        try (FileOutputStream out = new FileOutputStream(new File(dir, "n1.jpg"))) {
            // PNG is lossless, so the exact GREEN value survives for the check at the end; the
            // .jpg name matches the names the download writes.
            green.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // With this flag set, MainActivity treats Nature as already downloaded.
        prefs.edit().putBoolean("isDownloaded_Nature", true).commit();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        final LinearLayout categories = activity.findViewById(R.id.category_strip);
        Robo.waitFor(() -> categories.getChildCount() == 3);
        categories.getChildAt(0).performClick();
        // The Nature tap is handled in place and starts no activity.
        assertTrue(shadowOf(activity).getNextStartedActivity() == null);
        LinearLayout backgrounds = activity.findViewById(R.id.background_strip);
        // One file in the folder gives one entry in the background strip.
        assertEquals(1, backgrounds.getChildCount());
        backgrounds.getChildAt(0).performClick();
        ImageView background = activity.findViewById(R.id.background);
        // (20, 30) is the centre of the 40 by 60 image.
        assertEquals(Color.GREEN, ((BitmapDrawable) background.getDrawable()).getBitmap().getPixel(20, 30));

        // A category not downloaded yet opens the store, whose result shows that category.
        backgrounds.removeAllViews();
        // City has no downloaded flag, so tapping it opens the store for a result.
        categories.getChildAt(1).performClick();
        Intent store = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundTabsActivity.class.getName(), store.getComponent().getClassName());
        // The result names Nature, whose folder holds an image, so the strip is filled from it.
        shadowOf(activity).receiveResult(store, Activity.RESULT_OK, new Intent().putExtra("category", "Nature"));
        assertNotNull(backgrounds.getChildAt(0));
    }
}
