/*
 * Shows an imported photo in a full-screen editor whose footer buttons open separate editing
 * screens, above a layer that holds text stickers. The photo comes either from a SEND intent,
 * where the streamed image is resized into a file on external storage and decoded, or from
 * MainActivity.importedBitmap when the action is MAIN. Re-editing a sticker goes through onEdit,
 * which starts a text screen for result with request code 9082; onEdit and onActivityResult share
 * the pendingTextEdit flag to decide between updating the topmost sticker and adding a new one.
 * The done button trims transparent edges, adds a watermark when ads are on, writes a PNG under
 * DCIM on background threads, registers it with the media store and opens a share screen. Ads are
 * loaded and shown only while the "isAdsDisabled" preference is false.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.tool.picmaker.photoseditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.inhouse.adslibrary.InHouseAds;
import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextInfo;
import com.msl.textmodule.TextStickerView;

import java.io.File;
import java.io.FileOutputStream;

public class PhotoEditor extends Activity implements TextStickerView.TouchEventListener {
    /**
     * Static, so these outlive any one activity instance; originalBitmap is what onResume displays
     * and what the save trims, processedBitmap holds the trimmed result.
     */
    static Bitmap originalBitmap, processedBitmap;
    TextView headerText;
    Button enhancerButton, cropButton, orientationButton, effectsButton, overlaysButton, framesButton, borderButton, stickersButton, textButton, doneButton, compareButton;
    ImageView photoView;
    LinearLayout logoLayout;
    RelativeLayout forcalLayout, footerLayout, textStickerLayout;
    /**
     * currentBitmap is the bitmap loaded in onCreate; finalBitmap is set by the first save thread
     * and written to disk by the second.
     */
    Bitmap currentBitmap, finalBitmap;
    Animation slideUpAnimation;
    Typeface typeface;
    AdView adView;
    /**
     * Display size in pixels, filled in onCreate; the larger side bounds the resize of a shared
     * image.
     */
    int screenWidth = 0, screenHeight = 0;
    SharedPreferences prefs;
    InterstitialAd interstitialAd;
    /**
     * Set by the save thread and read by the dismiss listener on the UI thread; a null savedPath
     * there means the save failed.
     */
    String savedPath, savedName;
    /**
     * True between onEdit launching the text screen and its result or cancellation arriving.
     */
    boolean pendingTextEdit = false;

    /**
     * Crops to the bounding box of all pixels with alpha above zero. For a 10x10 bitmap whose only
     * visible pixels are at (2,3) and (5,7), the box spans x 2..5 and y 3..7, giving a 4x5 result.
     * It reads every pixel with getPixel, so cost grows with width times height. Any exception
     * returns the input unchanged.
     */
    public static Bitmap trimTransparent(Bitmap bitmap) {
        int imgHeight, imgWidth;
        Bitmap trimmed;

        try {
            imgHeight = bitmap.getHeight();
            imgWidth = bitmap.getWidth();
            int smallX = imgWidth, smallY = imgHeight;
            int largeX = -1, largeY = -1;

            for (int y = 0; y < imgHeight; y++) {
                for (int x = 0; x < imgWidth; x++) {
                    // The shift moves the alpha byte of the ARGB int to the bottom; the mask drops
                    // the sign bits that the arithmetic shift copies in for alpha of 128 or more.
                    int alpha = (bitmap.getPixel(x, y) >> 24) & 255;
                    if (alpha > 0) {
                        if (x < smallX)
                            smallX = x;
                        if (x > largeX)
                            largeX = x;
                        if (y < smallY)
                            smallY = y;
                        if (y > largeY)
                            largeY = y;
                    }
                }
            }
            // The bounds cross only when no pixel had alpha, because largeX starts at -1 and
            // smallX at the width; a fully transparent bitmap is returned as the same object.
            if ((largeX < smallX || largeY < smallY))
                trimmed = bitmap;
            else
                trimmed = Bitmap.createBitmap(bitmap, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
        } catch (Exception e) {
            e.printStackTrace();
            trimmed = bitmap;
        }
        return trimmed;
    }

    /**
     * False when there is no active network at all, since getActiveNetworkInfo then gives null.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();

        return (info != null && info.isConnected());
    }


    /**
     * interstitialAd exists only when onCreate built it, which happens only with ads enabled.
     */
    private void loadInterstitialAd() {
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Hides the selection border of each TextStickerView in the sticker layer and skips children
     * of any other type.
     */
    public void clearTextBorders() {
        int count = textStickerLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            View v = textStickerLayout.getChildAt(i);
            if (v instanceof TextStickerView)
                ((TextStickerView) v).setBorderVisibility(false);
        }
    }

    /**
     * The TextInfo of a text screen's result. Every key has a default, so missing extras still
     * yield a usable TextInfo; width and height fall back to 200 dp.
     */
    static TextInfo readTextInfo(Context context, Bundle e) {
        TextInfo ti = new TextInfo();
        // These keys are the same ones onEdit writes, so an edited sticker comes back with the
        // values it was sent with unless the text screen changed them.
        ti.setXPos(e.getInt("X", 0));
        ti.setYPos(e.getInt("Y", 0));
        ti.setWidth(e.getInt("wi", DimensionUtils.dpToPx(context, 200)));
        ti.setHeight(e.getInt("he", DimensionUtils.dpToPx(context, 200)));
        ti.setText(e.getString("text", ""));
        ti.setFontName(e.getString("fontName", ""));
        ti.setTextColor(e.getInt("tColor", Color.parseColor("#4149b6")));
        ti.setTextAlpha(e.getInt("tAlpha", 100));
        ti.setShadowColor(e.getInt("shadowColor", Color.parseColor("#7641b6")));
        ti.setShadowProg(e.getInt("shadowProg", 5));
        ti.setBgColor(e.getInt("bgColor", 0));
        ti.setBgDrawable(e.getString("bgDrawable", "0"));
        ti.setBgAlpha(e.getInt("bgAlpha", 255));
        ti.setRotation(e.getFloat("rotation", 0));
        return ti;
    }

    /**
     * Only request code 9082 is handled; results for any other code, or failed ones, change
     * nothing here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 9082:
                    TextInfo ti = readTextInfo(this, data.getExtras());

                    // An edit in progress overwrites the TextInfo of the last child of the sticker
                    // layer, the same view onEdit read from, and adds no new sticker.
                    if (pendingTextEdit) {
                        TextStickerView s = (TextStickerView) textStickerLayout.getChildAt(textStickerLayout.getChildCount() - 1);
                        s.setTextInfo(ti);
                        pendingTextEdit = false;
                        break;
                    }

                    // Earlier stickers lose their selection border before the new one is added.
                    clearTextBorders();

                    final TextStickerView s = new TextStickerView(this);
                    textStickerLayout.addView(s);

                    s.setTextInfo(ti);
                    // Without this listener, tapping edit on the new sticker would never reach
                    // onEdit.
                    s.setTouchEventListener(this);

                    break;
            }
        } else if (requestCode == 9082) {
            // A cancelled edit clears the flag; otherwise the next text result would overwrite the
            // last sticker instead of adding one.
            pendingTextEdit = false;
        }
    }

    /**
     * requestWindowFeature must run before setContentView, so the no-title and fullscreen setup
     * comes first.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_photo_editor);

        adView = (AdView) findViewById(R.id.adView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // With ads disabled interstitialAd stays null, so each later use of it sits behind the
        // same preference check.
        if (!prefs.getBoolean("isAdsDisabled", false)) {
            MobileAds.initialize(getApplicationContext(), getResources().getString(R.string.app_ad_id));
            adView.loadAd(new AdRequest.Builder().build());

            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(getResources().getString(R.string.interstitial_ad_unit_id));

            loadInterstitialAd();

            // The banner is hidden when no network is connected at creation; the ad requests above
            // are still made.
            if (!isNetworkConnected())
                adView.setVisibility(View.GONE);
        }


        RelativeLayout main = (RelativeLayout) findViewById(R.id.allrel);
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        textStickerLayout = (RelativeLayout) findViewById(R.id.txt_stkr_rel);

        footerLayout.setVisibility(View.INVISIBLE);

        RelativeLayout editLayout = (RelativeLayout) findViewById(R.id.rel);

        forcalLayout = (RelativeLayout) findViewById(R.id.forcalrel);

        headerText = (TextView) findViewById(R.id.headertext);

        enhancerButton = (Button) findViewById(R.id.enhancer);
        cropButton = (Button) findViewById(R.id.crop);
        orientationButton = (Button) findViewById(R.id.orientation);
        effectsButton = (Button) findViewById(R.id.effects);
        overlaysButton = (Button) findViewById(R.id.overlays);
        framesButton = (Button) findViewById(R.id.frames);
        borderButton = (Button) findViewById(R.id.border);
        stickersButton = (Button) findViewById(R.id.stickers);
        textButton = (Button) findViewById(R.id.text);
        doneButton = (Button) findViewById(R.id.done);
        compareButton = (Button) findViewById(R.id.compare);

        photoView = (ImageView) findViewById(com.google.android.material.R.id.image);

        logoLayout = (LinearLayout) findViewById(R.id.logo_ll);
        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);

        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        footerLayout.setVisibility(View.VISIBLE);
        // The footer is made visible just before the slide-up animation starts on it.
        footerLayout.startAnimation(slideUpAnimation);

        DisplayMetrics metrics = new DisplayMetrics();

        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;

        Intent i = getIntent();
        String action = i.getAction();

        // Any action other than SEND or MAIN leaves currentBitmap null, so the check below closes
        // the screen.
        if (action.equals(Intent.ACTION_SEND)) {

            Uri uri = i.getParcelableExtra(Intent.EXTRA_STREAM);

            if (uri != null) {
                try {
                    String path = getPathFromUri(uri);

                    String s = Environment.getExternalStorageDirectory() + "/MUS.png";
                    // An earlier share's file goes first, so a failed resize shows no old image.
                    new File(s).delete();

                    try {
                        // The resize bound is the longer screen side, so a 1080x1920 display gives
                        // 1920. A failed resize is only logged; with the old file already deleted,
                        // decodeFile then finds nothing and currentBitmap stays null.
                        DimensionUtils.resizeImageFile(path, s, screenWidth > screenHeight ? screenWidth : screenHeight);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    currentBitmap = BitmapFactory.decodeFile(s);

                    // The decoded file is fitted to the display once more before it becomes the
                    // shown and original bitmap.
                    currentBitmap = scaleToScreen(currentBitmap);

                    originalBitmap = currentBitmap;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (action.equals(Intent.ACTION_MAIN)) {
            // The same bitmap object serves as both current and original, so they start identical.
            currentBitmap = MainActivity.importedBitmap;

            originalBitmap = currentBitmap;
        }

        try {

            photoView.setImageBitmap(currentBitmap);

            // The explicit throw routes a missing image into the same toast-and-finish path as a
            // decode failure; catching Error also covers an OutOfMemoryError from a large bitmap.
            if (currentBitmap == null)
                throw new NullPointerException("Bitmap is Null");


        } catch (Exception | Error e) {
            e.printStackTrace();

            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_import),
                    Toast.LENGTH_SHORT)
                    .show();
            // finish only schedules the close, so the rest of onCreate still runs and wires up the
            // buttons.
            finish();
        }

        // One font from the app's assets styles the header and, in bold, every footer button.
        typeface = Typeface.createFromAsset(getAssets(), "Aspergit.otf");

        headerText.setTypeface(typeface);
        doneButton.setTypeface(typeface, Typeface.BOLD);
        compareButton.setTypeface(typeface, Typeface.BOLD);
        enhancerButton.setTypeface(typeface, Typeface.BOLD);
        cropButton.setTypeface(typeface, Typeface.BOLD);
        orientationButton.setTypeface(typeface, Typeface.BOLD);
        effectsButton.setTypeface(typeface, Typeface.BOLD);
        overlaysButton.setTypeface(typeface, Typeface.BOLD);
        borderButton.setTypeface(typeface, Typeface.BOLD);
        framesButton.setTypeface(typeface, Typeface.BOLD);
        stickersButton.setTypeface(typeface, Typeface.BOLD);
        textButton.setTypeface(typeface, Typeface.BOLD);

        enhancerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, CBSSActivity.class));
            }
        });

        cropButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent cropIntent = new Intent(PhotoEditor.this, CropActivity.class);
                // The crop, sticker and text screens each get the current height of forcalLayout
                // under the key "forcal".
                cropIntent.putExtra("forcal", forcalLayout.getHeight());
                startActivity(cropIntent);
            }
        });

        orientationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, OrientationActivity.class));
            }
        });

        effectsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, EffectsActivity.class));
            }
        });

        overlaysButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, OverlaysActivity.class));
            }
        });

        framesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, FramesActivity.class));
            }
        });

        borderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PhotoEditor.this, BorderActivity.class));
            }
        });

        stickersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent stickerIntent = new Intent(PhotoEditor.this, StickerActivity.class);
                stickerIntent.putExtra("forcal", forcalLayout.getHeight());
                startActivity(stickerIntent);
            }
        });

        textButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent textIntent = new Intent(PhotoEditor.this, TextActivity1.class);
                textIntent.putExtra("forcal", forcalLayout.getHeight());
                startActivity(textIntent);
            }
        });

        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The logo layout is shown only long enough to copy its drawing cache into the
                // watermark bitmap, and is hidden again before the save starts.
                logoLayout.setVisibility(View.VISIBLE);
                logoLayout.setDrawingCacheEnabled(true);
                final Bitmap wmBitmap = Bitmap.createBitmap(logoLayout.getDrawingCache());
                logoLayout.setDrawingCacheEnabled(false);
                logoLayout.setVisibility(View.INVISIBLE);

                // Saving runs in two phases chained by dismiss listeners: this dialog's thread
                // builds finalBitmap, and its dismissal starts the dialog and thread that write
                // the file.
                final ProgressDialog pd = ProgressDialog.show(PhotoEditor.this, "", getString(R.string.save_image_),
                        true);
                pd.setCancelable(false);
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // The watermark goes on only when ads are enabled; with ads disabled
                            // the trimmed bitmap is saved as is.
                            processedBitmap = trimTransparent(originalBitmap);

                            if (prefs.getBoolean("isAdsDisabled", false))
                                finalBitmap = processedBitmap;
                            else
                                finalBitmap = overlayBitmap(processedBitmap, wmBitmap);

                            // Holds the progress dialog on screen for at least a second.
                            Thread.sleep(1000);
                        } catch (Exception | Error e) {
                            // On any failure, including running out of memory, the untrimmed
                            // original is saved so the second phase still has a bitmap.
                            finalBitmap = processedBitmap = originalBitmap;
                        }

                        pd.dismiss();

                    }
                }).start();

                pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {

                        final ProgressDialog pd = ProgressDialog.show(PhotoEditor.this, "", getString(R.string.save_image_),
                                true);
                        pd.setCancelable(false);

                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    File file = Environment.getExternalStoragePublicDirectory(
                                            Environment.DIRECTORY_DCIM);

                                    // Images go to a "Pic Maker" folder under the public DCIM
                                    // directory.
                                    File saveDirectory = new File(file, "/Pic Maker");

                                    if (!saveDirectory.exists()) {
                                        if (!saveDirectory.mkdirs()) {
                                            Log.d("", "Can't create directory to save image.");

                                            // A toast needs the UI thread. With no saved path the
                                            // dismissed dialog reports the failure.
                                            savedPath = null;
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    Toast.makeText(getApplicationContext(),
                                                            "Can't create directory to save image.",
                                                            Toast.LENGTH_LONG).show();
                                                }
                                            });
                                            pd.dismiss();
                                            return;
                                        }
                                    }

                                    // The name is "Photo_" followed by the current time in
                                    // milliseconds, so saves made in different milliseconds never
                                    // share a file.
                                    savedName = "Photo_" + System.currentTimeMillis() + ".png";
                                    savedPath = saveDirectory.getPath() + File.separator + savedName;

                                    File f = new File(savedPath);
                                    // Any write failure nulls savedPath, which the dismiss
                                    // listener reads as a failed save; the finally closes the
                                    // stream even when compress throws.
                                    try {
                                        if (!f.exists()) f.createNewFile();
                                        FileOutputStream fos = new FileOutputStream(f);
                                        try {
                                            finalBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                                            fos.flush();
                                        } finally {
                                            fos.close();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        savedPath = null;
                                    }

                                    // Exceptions here are swallowed so the dialog below is always
                                    // dismissed and the result listener always runs.
                                    Thread.sleep(1000);
                                } catch (Exception e) {
                                }
                                pd.dismiss();
                            }
                        }).start();

                        pd.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface savingDialog) {
                                // A save that failed opens no share screen.
                                if (savedPath == null) {
                                    Toast.makeText(getApplicationContext(), getString(R.string.not_saved),
                                            Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(getApplicationContext(),
                                        getString(R.string.saved) + " " + savedPath,
                                        Toast.LENGTH_SHORT).show();

                                // Registering the file lets gallery apps list it; a failed insert
                                // is only logged and the share screen still opens.
                                insertIntoMediaStore(new File(savedPath));

                                Intent shareIntent = new Intent(PhotoEditor.this, ShareActivity.class);
                                shareIntent.putExtra("path", savedPath);
                                shareIntent.putExtra("name", savedName);
                                startActivity(shareIntent);

                                // Ads fall back in order: a loaded interstitial, then a loaded
                                // in-house ad, else a new InHouseAds instance is created.
                                if (!prefs.getBoolean("isAdsDisabled", false))
                                    if (interstitialAd.isLoaded())
                                        interstitialAd.show();
                                    else if (InHouseAds.isAdLoaded())
                                        InHouseAds.showAd(getApplicationContext(), getPackageName(),
                                                getResources().getString(R.string.dev_name));
                                    else
                                        new InHouseAds(getApplicationContext(), getPackageName(),
                                                getResources().getString(R.string.dev_name));
                            }
                        });
                    }
                });
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Holding the button shows currentBitmap and releasing it shows originalBitmap again.
        // Returning true consumes ACTION_DOWN, which is needed for ACTION_UP to reach this
        // listener.
        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        photoView.setImageBitmap(currentBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        photoView.setImageBitmap(originalBitmap);
                        break;
                }
                return true;
            }
        });
    }

    /**
     * Each return to this screen redisplays originalBitmap, and the banner is hidden if ads were
     * disabled since creation.
     */
    @Override
    protected void onResume() {
        super.onResume();

        photoView.setImageBitmap(originalBitmap);

        if (prefs.getBoolean("isAdsDisabled", false))
            adView.setVisibility(View.GONE);
    }

    // Draws the overlay, shrunk to fit if needed, into the bottom-right corner of the bitmap.
    Bitmap overlayBitmap(Bitmap bitmap, Bitmap overlay) {

        // The result keeps the base bitmap's size and config. The overlay is fitted to the width,
        // then to the height if it is still too tall, keeping its aspect ratio. A base of 800x600
        // with an overlay of 1000x200 gives ratio 0.2 and an 800x160 overlay, drawn at (0,440).
        Bitmap resultBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
        float baseWidth = bitmap.getWidth(), baseHeight = bitmap.getHeight(),
                overlayWidth = overlay.getWidth(), overlayHeight = overlay.getHeight();
        // Both ratios come from the overlay's starting size. A base of 800x100 with a 400x200
        // overlay passes the width check, then fails the height check and becomes 200x100, drawn
        // at (600,0).
        float widthPerHeight = overlayWidth / overlayHeight, heightPerWidth = overlayHeight / overlayWidth;

        if (overlayWidth > baseWidth)
            overlay = Bitmap.createScaledBitmap(overlay, (int) baseWidth, (int) (heightPerWidth * baseWidth), false);
        if (overlay.getHeight() > baseHeight)
            overlay = Bitmap.createScaledBitmap(overlay, (int) (widthPerHeight * baseHeight), (int) baseHeight, false);

        Canvas c = new Canvas(resultBitmap);
        c.drawBitmap(bitmap, 0, 0, null);
        // After fitting, the overlay is no larger than the base, so both offsets are zero or more
        // and the overlay ends at the bottom-right corner.
        c.drawBitmap(overlay, bitmap.getWidth() - overlay.getWidth(), bitmap.getHeight() - overlay.getHeight(), null);
        return resultBitmap;
    }

    /**
     * The sticker being edited is taken to be the last child of the sticker layer. The flag is set
     * before launching so onActivityResult overwrites that sticker. Positions are cut to int for
     * the bundle, so fractional coordinates are lost on the round trip.
     */
    @Override
    public void onEdit() {
        pendingTextEdit = true;

        TextStickerView sc = (TextStickerView) textStickerLayout.getChildAt(textStickerLayout.getChildCount() - 1);
        TextInfo t = sc.getTextInfo();

        Intent i = new Intent(PhotoEditor.this, TextActivity.class);

        Bundle e = new Bundle();
        e.putInt("X", (int) t.getXPos());
        e.putInt("Y", (int) t.getYPos());
        e.putInt("wi", t.getWidth());
        e.putInt("he", t.getHeight());
        e.putString("text", t.getText());
        e.putString("fontName", t.getFontName());
        e.putInt("tColor", t.getTextColor());
        e.putInt("tAlpha", t.getTextAlpha());
        e.putInt("shadowColor", t.getShadowColor());
        e.putInt("shadowProg", t.getShadowProg());
        e.putString("bgDrawable", t.getBgDrawable());
        e.putInt("bgColor", t.getBgColor());
        e.putInt("bgAlpha", t.getBgAlpha());
        e.putFloat("rotation", t.getRotation());

        i.putExtras(e);
        startActivityForResult(i, 9082);
    }

    /**
     * These listener callbacks are left empty; touch, delete and selection events from stickers
     * have no effect here.
     */
    @Override
    public void onTouchDown(View view) {
    }

    @Override
    public void onTouchUp(View view) {
    }

    @Override
    public void onDelete() {
    }

    @Override
    public void onTextSelected(View view, String text) {
    }

    /**
     * Returns the DATA column of the first row from the content resolver, or the URI's own path
     * when the query gives no cursor. The finally closes the cursor even on return.
     */
    private String getPathFromUri(Uri contentUri) {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);

        if (cursor == null)
            return contentUri.getPath();

        try {
            cursor.moveToFirst();

            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            return cursor.getString(index);
        } finally {
            cursor.close();
        }
    }

    /**
     * Adds a row with the file's absolute path and a PNG MIME type; any exception is logged and
     * the file itself stays on disk.
     */
    private void insertIntoMediaStore(File file) {
        try {
            ContentValues values = new ContentValues();

            values.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");

            getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the display metrics on each call and passes the full width and height to
     * DimensionUtils.resizeBitmap.
     */
    Bitmap scaleToScreen(Bitmap b) {
        DisplayMetrics m = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(m);

        return DimensionUtils.resizeBitmap(b, m.widthPixels, m.heightPixels);
    }
}
