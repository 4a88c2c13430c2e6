/*
 * initCategories fills the category strip with one button per name. Each tap checks the
 * "isDownloaded_" preference for that name at the moment of the tap, so a category downloaded
 * later is shown without the strip being rebuilt. showBackgrounds lists that category's folder and
 * shows sorted thumbnails, and tapping one decodes the full file into the background view.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.apps.tool.picmaker.photoseditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The background categories in MainActivity's category strip. A downloaded category shows its
 * images in the background strip; any other opens the background store.
 */
public class CategoryListView {
    /**
     * MainActivity's onActivityResult matches this code and passes the result's "category" extra
     * to showBackgrounds.
     */
    static final int REQUEST_BACKGROUNDS = 3;

    public void initCategories(final Activity activity, Context context, ArrayList<String> names,
                               ArrayList<String> skus) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.category_strip);
        // Clearing first means a second call replaces the buttons instead of adding duplicates.
        strip.removeAllViews();

        for (final String name : names) {
            Button button = new Button(activity);
            button.setText(name);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag defaults to false, so a name that was never stored opens the store.
                    if (prefs.getBoolean("isDownloaded_" + name, false))
                        showBackgrounds(activity, name);
                    else
                        activity.startActivityForResult(new Intent(activity, BackgroundTabsActivity.class),
                                REQUEST_BACKGROUNDS);
                }
            });
            strip.addView(button);
        }
    }

    /** Thumbnails of DCIM/.Background/<category>/; a tap puts the image behind the photo. */
    static void showBackgrounds(final Activity activity, String category) {
        LinearLayout strip = (LinearLayout) activity.findViewById(R.id.background_strip);
        // Removes the previous category's thumbnails before the new ones are added.
        strip.removeAllViews();
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                ".Background/" + category).listFiles();
        // listFiles gives null when the folder does not exist or cannot be read, and then the
        // strip stays empty.
        if (files == null)
            return;
        // File compares by path name, so the thumbnails appear in name order rather than in the
        // order the file system lists them.
        Arrays.sort(files);

        int size = DimensionUtils.dpToPx(activity, 56);
        BitmapFactory.Options thumbnail = new BitmapFactory.Options();
        // Decodes at a quarter of each side, a sixteenth of the pixels: a 1600x1200 image becomes
        // 400x300 before CENTER_CROP fits it into the 56 dp square.
        thumbnail.inSampleSize = 4;
        for (final File file : files) {
            ImageView imageView = new ImageView(activity);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(size, size));
            // decodeFile returns null for a file it cannot read as an image, which leaves that
            // thumbnail blank.
            imageView.setImageBitmap(BitmapFactory.decodeFile(file.getPath(), thumbnail));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImageView background = (ImageView) activity.findViewById(R.id.background);
                    // Decodes at full size on each tap, without the sample size used for the
                    // thumbnail.
                    background.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
                }
            });
            strip.addView(imageView);
        }
    }
}
