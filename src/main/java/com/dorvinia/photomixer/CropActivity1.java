/*
 * Opens an image file whose path comes in the "uri" intent extra, lets the user flip it and pick a
 * free crop window, and hands the crop back through the static croppedResult field. onCreate
 * decodes the file, scales small images up to the screen area and wires the flip and Done buttons.
 * The flip buttons replace the bitmap field each time, so flips build on one another. Done stores
 * the crop and reports RESULT_OK with an empty intent; the crop itself travels only through
 * croppedResult. Ads follow the same isAdsDisabled preference rule as the other crop screen.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.edmodo.cropper.CropImageView;
import com.apps.tool.picmaker.photoseditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

@SuppressWarnings("ALL")
public class CropActivity1 extends Activity {

    /**
     * Static so that the caller can read the crop after this activity has finished; the result
     * intent carries no image.
     */
    static Bitmap croppedResult;
    CropImageView cropImage;
    Button verticalFlipButton, horizontalFlipButton, doneButton;

    /**
     * Current image shown in the crop view; each flip replaces it with a new mirrored bitmap.
     */
    Bitmap bitmap;
    AdView adView;
    SharedPreferences preferences;

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager
                .getActiveNetworkInfo();
        // Null means no default network, so that case counts as unavailable before isConnected is
        // ever called.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_crop1);
        adView = (AdView) findViewById(R.id.adView);
        preferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (preferences.getBoolean("isAdsDisabled", false)) { // donot show Ads
        } else {
            adView.loadAd(new AdRequest.Builder().build());
            if (!isNetworkAvailable()) {
                adView.setVisibility(View.GONE);
            }

        }

        // The available area is the full screen minus 2dp on each axis; at density 3 on a
        // 1080x1920 screen that is 6px, giving 1074 by 1914.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int maxWidth = metrics.widthPixels - DimensionUtils.dpToPx(
                CropActivity1.this, 2);
        int maxHeight = metrics.heightPixels - DimensionUtils.dpToPx(
                CropActivity1.this, 2);

        cropImage = (CropImageView) findViewById(R.id.cropimage);
        try {

            // decodeFile returns null when the path is missing or unreadable or the data is not an
            // image, which the null check below turns into the error toast.
            bitmap = BitmapFactory.decodeFile(getIntent().getStringExtra("uri"));
            if (bitmap == null)
                throw new NullPointerException("Bitmap is Null");
            else {
                // The crop window starts free; this screen offers no ratio buttons.
                cropImage.setFixedAspectRatio(false);

                // Small images are scaled up to the available screen area
                if (bitmap.getWidth() < maxWidth
                        && bitmap.getHeight() < maxHeight) {
                    // Only images smaller on both axes are enlarged: with a 1074x1914 area an
                    // 800x600 image is scaled, but 1200x600 is shown as decoded.
                    bitmap = DimensionUtils
                            .resizeBitmap(bitmap,
                                    maxWidth,
                                    maxHeight);
                }

                cropImage.setImageBitmap(bitmap);
            }

        } catch (Exception | Error e) {
            e.printStackTrace();
            Toast.makeText(
                    getApplicationContext(),
                    getResources().getString(R.string.check_import),
                    Toast.LENGTH_SHORT).show();
            // finish() does not stop onCreate, so the buttons below are still looked up and wired
            // on this path.
            finish();
        }

        verticalFlipButton = (Button) findViewById(R.id.verticalflip);
        horizontalFlipButton = (Button) findViewById(R.id.horizontalflip);
        doneButton = (Button) findViewById(R.id.done);

        verticalFlipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Matrix m = new Matrix();
                // A y scale of -1 mirrors top to bottom; pressing twice restores the original
                // orientation.
                m.preScale(1, -1);
                // The filter flag smooths the copy; the old bitmap is dropped and the new one is
                // shown in its place.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m,
                        true);
                cropImage.setImageBitmap(bitmap);

            }
        });

        horizontalFlipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Matrix m = new Matrix();
                // An x scale of -1 mirrors left to right, again building on any earlier flips.
                m.preScale(-1, 1);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                        bitmap.getWidth(), bitmap.getHeight(), m,
                        true);
                cropImage.setImageBitmap(bitmap);

            }
        });

        doneButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Any throwable from cropping is only logged, and croppedResult stays null, so no
                // earlier crop is handed back as this one.
                croppedResult = null;
                try {
                    croppedResult = cropImage.getCroppedImage();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Error e) {
                    e.printStackTrace();
                }
                if (croppedResult == null) {
                    Toast.makeText(
                            getApplicationContext(),
                            getResources().getString(R.string.check_import),
                            Toast.LENGTH_SHORT)
                            .show();
                    // Leaving without setResult means the caller receives the default
                    // RESULT_CANCELED.
                    finish();
                    return;
                }

                Intent returnIntent = new Intent();
                // When this activity runs inside a parent activity, the result has to be set on
                // the parent to reach the caller.
                if (getParent() == null)
                    setResult(Activity.RESULT_OK, returnIntent);
                else getParent().setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-checked on each resume, so disabling ads elsewhere hides the banner as soon as this
        // screen comes back.
        if (preferences.getBoolean("isAdsDisabled", false)) { // donot show Ads
            adView.setVisibility(View.GONE);
        }
    }

}
