/*
 * Lets the user lay one of thirty frame images over the photo held in PhotoEditor.originalBitmap,
 * preview the result, and write it back. onCreate reads that shared bitmap, shows it, and wires
 * one click listener per frame button. Each listener decodes its frame drawable and passes it,
 * with the untouched original, to overlayBitmap; the output becomes framedBitmap and the preview.
 * The compare button swaps the preview back to the original while it is held, and the done button
 * copies framedBitmap to the shared field before closing. A banner ad is loaded unless the
 * isAdsDisabled preference is set, and isNetworkConnected decides whether it stays visible.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.tool.picmaker.photoseditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * The activity ignores savedInstanceState, so after recreation it reloads from
 * PhotoEditor.originalBitmap and any frame applied but not yet committed with done is lost.
 */
public class FramesActivity extends Activity {

    /**
     * doneButton commits the result and compareButton previews the original while pressed. Each
     * frameNButton applies drawable fN, for N from 1 to 30. All of them are bound by id in
     * onCreate.
     */
    Button doneButton, compareButton, frame1Button, frame2Button, frame3Button, frame4Button, frame5Button,
            frame6Button, frame7Button, frame8Button, frame9Button, frame10Button, frame11Button, frame12Button,
            frame13Button, frame14Button, frame15Button, frame16Button, frame17Button,
            frame18Button, frame19Button, frame20Button,
            frame21Button, frame22Button, frame23Button, frame24Button, frame25Button,
            frame26Button, frame27Button, frame28Button, frame29Button, frame30Button;

    /**
     * originalBitmap is never reassigned after onCreate, so every overlay starts from the unframed
     * photo. framedBitmap holds the last overlay result and starts as the same object as
     * originalBitmap, so pressing done with no frame chosen writes back the unchanged photo.
     */
    Bitmap originalBitmap, framedBitmap;
    ImageView previewImage;

    Typeface typeface;

    TextView headerText;

    RelativeLayout footerLayout;

    Animation slideUpAnimation;
    AdView adView;

    /**
     * Default shared preferences, read in onCreate and again in onResume for the isAdsDisabled
     * flag.
     */
    SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both window changes come before setContentView because requesting a window feature after
        // the content is set throws an exception.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_frames);

        adView = findViewById(R.id.adView);

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // A missing key counts as ads enabled, so the banner is requested until something stores
        // true under this key.
        boolean isAdsDisabled = prefs.getBoolean("isAdsDisabled", false);

        if (!isAdsDisabled) {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            // The ad request is still sent when offline; the banner is only hidden, and only at
            // creation time, so nothing here shows it again after a later reconnect.
            if (!isNetworkConnected()) {
                adView.setVisibility(View.GONE);
            }
        }
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        footerLayout.setVisibility(View.INVISIBLE);

        previewImage = (ImageView) findViewById(com.google.android.material.R.id.image);
        doneButton = (Button) findViewById(R.id.done);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek);
        headerText = (TextView) findViewById(R.id.headertext);
        compareButton = (Button) findViewById(R.id.compare);
        frame1Button = (Button) findViewById(R.id.f1);
        frame2Button = (Button) findViewById(R.id.f2);
        frame3Button = (Button) findViewById(R.id.f3);
        frame4Button = (Button) findViewById(R.id.f4);
        frame5Button = (Button) findViewById(R.id.f5);
        frame6Button = (Button) findViewById(R.id.f6);
        frame7Button = (Button) findViewById(R.id.f7);
        frame8Button = (Button) findViewById(R.id.f8);
        frame9Button = (Button) findViewById(R.id.f9);
        frame10Button = (Button) findViewById(R.id.f10);
        frame11Button = (Button) findViewById(R.id.f11);
        frame12Button = (Button) findViewById(R.id.f12);
        frame13Button = (Button) findViewById(R.id.f13);
        frame14Button = (Button) findViewById(R.id.f14);
        frame15Button = (Button) findViewById(R.id.f15);
        frame16Button = (Button) findViewById(R.id.f16);
        frame17Button = (Button) findViewById(R.id.f17);
        frame18Button = (Button) findViewById(R.id.f18);
        frame19Button = (Button) findViewById(R.id.f19);
        frame20Button = (Button) findViewById(R.id.f20);
        frame21Button = (Button) findViewById(R.id.f21);
        frame22Button = (Button) findViewById(R.id.f22);
        frame23Button = (Button) findViewById(R.id.f23);
        frame24Button = (Button) findViewById(R.id.f24);
        frame25Button = (Button) findViewById(R.id.f25);
        frame26Button = (Button) findViewById(R.id.f26);
        frame27Button = (Button) findViewById(R.id.f27);
        frame28Button = (Button) findViewById(R.id.f28);
        frame29Button = (Button) findViewById(R.id.f29);
        frame30Button = (Button) findViewById(R.id.f30);

        slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        Animation slideDownAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);

        // Making the footer visible and starting the bottom_up animation together runs that
        // animation on the footer as the screen opens.
        footerLayout.setVisibility(View.VISIBLE);
        footerLayout.startAnimation(slideUpAnimation);

        // Both null checks throw into the catch below, which also takes Error subclasses, so any
        // failure while reading or showing the photo shows the check_import message and closes the
        // screen. finish() does not return from onCreate, so the remaining setup still runs before
        // the activity closes.
        try {
            originalBitmap = PhotoEditor.originalBitmap;
            if (originalBitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }
            // This is the same bitmap object as the original, not a copy, so the preview, the
            // compare button and the done button all have a value before any frame is picked.
            framedBitmap = PhotoEditor.originalBitmap;
            if (framedBitmap == null) {
                throw new NullPointerException("Bitmap is Null");
            }
            previewImage.setImageBitmap(originalBitmap);
        } catch (Exception | Error e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_import), Toast.LENGTH_SHORT).show();
            finish();
        }

        typeface = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        headerText.setTypeface(typeface);
        compareButton.setTypeface(typeface, Typeface.BOLD);

        // Each frame listener follows the same steps: decode drawable fN, overlay it on
        // originalBitmap, and show the result. Because the base is always originalBitmap rather
        // than framedBitmap, picking a second frame replaces the first instead of stacking on top
        // of it.
        frame1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The frame is decoded from resources on every tap, with no caching, so each tap
                // allocates a new bitmap. decodeResource may scale it for screen density, but
                // overlayBitmap stretches it to the photo's size anyway.
                Bitmap frame1 = BitmapFactory.decodeResource(getResources(), R.drawable.f1);
                framedBitmap = overlayBitmap(originalBitmap, frame1);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame2 = BitmapFactory.decodeResource(getResources(), R.drawable.f2);
                framedBitmap = overlayBitmap(originalBitmap, frame2);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame3 = BitmapFactory.decodeResource(getResources(), R.drawable.f3);
                framedBitmap = overlayBitmap(originalBitmap, frame3);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame4 = BitmapFactory.decodeResource(getResources(), R.drawable.f4);
                framedBitmap = overlayBitmap(originalBitmap, frame4);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame5 = BitmapFactory.decodeResource(getResources(), R.drawable.f5);
                framedBitmap = overlayBitmap(originalBitmap, frame5);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame6 = BitmapFactory.decodeResource(getResources(), R.drawable.f6);
                framedBitmap = overlayBitmap(originalBitmap, frame6);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame7 = BitmapFactory.decodeResource(getResources(), R.drawable.f7);
                framedBitmap = overlayBitmap(originalBitmap, frame7);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame8 = BitmapFactory.decodeResource(getResources(), R.drawable.f8);
                framedBitmap = overlayBitmap(originalBitmap, frame8);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame9 = BitmapFactory.decodeResource(getResources(), R.drawable.f9);
                framedBitmap = overlayBitmap(originalBitmap, frame9);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buttons and drawables are paired only by their number, so button f10 applies
                // drawable f10; renumbering one side without the other swaps which frame a button
                // shows.
                Bitmap frame10 = BitmapFactory.decodeResource(getResources(), R.drawable.f10);
                framedBitmap = overlayBitmap(originalBitmap, frame10);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame11Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame11 = BitmapFactory.decodeResource(getResources(), R.drawable.f11);
                framedBitmap = overlayBitmap(originalBitmap, frame11);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame12Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame12 = BitmapFactory.decodeResource(getResources(), R.drawable.f12);
                framedBitmap = overlayBitmap(originalBitmap, frame12);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame13Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame13 = BitmapFactory.decodeResource(getResources(), R.drawable.f13);
                framedBitmap = overlayBitmap(originalBitmap, frame13);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame14Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame14 = BitmapFactory.decodeResource(getResources(), R.drawable.f14);
                framedBitmap = overlayBitmap(originalBitmap, frame14);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame15Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame15 = BitmapFactory.decodeResource(getResources(), R.drawable.f15);
                framedBitmap = overlayBitmap(originalBitmap, frame15);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame16Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame16 = BitmapFactory.decodeResource(getResources(), R.drawable.f16);
                framedBitmap = overlayBitmap(originalBitmap, frame16);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame17Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame17 = BitmapFactory.decodeResource(getResources(), R.drawable.f17);
                framedBitmap = overlayBitmap(originalBitmap, frame17);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame18Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame18 = BitmapFactory.decodeResource(getResources(), R.drawable.f18);
                framedBitmap = overlayBitmap(originalBitmap, frame18);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame19Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame19 = BitmapFactory.decodeResource(getResources(), R.drawable.f19);
                framedBitmap = overlayBitmap(originalBitmap, frame19);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame20Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame20 = BitmapFactory.decodeResource(getResources(), R.drawable.f20);
                framedBitmap = overlayBitmap(originalBitmap, frame20);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame21Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame21 = BitmapFactory.decodeResource(getResources(), R.drawable.f21);
                framedBitmap = overlayBitmap(originalBitmap, frame21);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame22Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame22 = BitmapFactory.decodeResource(getResources(), R.drawable.f22);
                framedBitmap = overlayBitmap(originalBitmap, frame22);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame23Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame23 = BitmapFactory.decodeResource(getResources(), R.drawable.f23);
                framedBitmap = overlayBitmap(originalBitmap, frame23);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame24Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame24 = BitmapFactory.decodeResource(getResources(), R.drawable.f24);
                framedBitmap = overlayBitmap(originalBitmap, frame24);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame25Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame25 = BitmapFactory.decodeResource(getResources(), R.drawable.f25);
                framedBitmap = overlayBitmap(originalBitmap, frame25);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame26Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame26 = BitmapFactory.decodeResource(getResources(), R.drawable.f26);
                framedBitmap = overlayBitmap(originalBitmap, frame26);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame27Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame27 = BitmapFactory.decodeResource(getResources(), R.drawable.f27);
                framedBitmap = overlayBitmap(originalBitmap, frame27);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame28Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame28 = BitmapFactory.decodeResource(getResources(), R.drawable.f28);
                framedBitmap = overlayBitmap(originalBitmap, frame28);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame29Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bitmap frame29 = BitmapFactory.decodeResource(getResources(), R.drawable.f29);
                framedBitmap = overlayBitmap(originalBitmap, frame29);
                previewImage.setImageBitmap(framedBitmap);
            }
        });

        frame30Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Last of the frame buttons. Adding a frame takes an fN drawable, a button field,
                // a findViewById lookup and a listener built the same way as this one.
                Bitmap frame30 = BitmapFactory.decodeResource(getResources(), R.drawable.f30);
                framedBitmap = overlayBitmap(originalBitmap, frame30);
                previewImage.setImageBitmap(framedBitmap);
            }
        });


        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Writing the static field is how the result leaves this screen; whatever bitmap
                // the field held before is replaced, while originalBitmap here still points to it.
                PhotoEditor.originalBitmap = framedBitmap;
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes without writing back, so the shared photo stays as it was and any frame
                // applied here is dropped.
                finish();
            }
        });

        compareButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Pressing shows the unframed photo and releasing restores the current result,
                // giving a hold-to-compare gesture.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        previewImage.setImageBitmap(originalBitmap);
                        break;
                    case MotionEvent.ACTION_UP:
                        previewImage.setImageBitmap(framedBitmap);
                        break;
                }

                // Returning true consumes the press, so this listener keeps receiving the events
                // of the gesture through ACTION_UP; returning false on ACTION_DOWN would stop the
                // release from reaching it.
                return true;
            }
        });


    }

    @Override
    protected void onResume() {
        // Checks the flag again each time the screen comes back, so a change made while this
        // activity was paused hides the banner here. This method only hides the banner; it never
        // shows it.
        super.onResume();
        if (prefs.getBoolean("isAdsDisabled", false))
            adView.setVisibility(View.GONE);
    }

    /**
     * Draws topImage over bottomImage into a new bitmap with the size of bottomImage; neither
     * input bitmap is modified, so the same original can be reused for every frame.
     */
    private Bitmap overlayBitmap(Bitmap bottomImage, Bitmap topImage) {
        // ARGB_8888 keeps an alpha channel at four bytes per pixel, so a 1080x1920 photo gives a
        // bitmap of 1080 * 1920 * 4 = 8,294,400 bytes for every frame applied.
        Bitmap bmOverlay = Bitmap.createBitmap(bottomImage.getWidth(), bottomImage.getHeight(), Bitmap.Config.ARGB_8888);

        // initialize a new Drawable array with given bitmaps
        Drawable[] layers = new Drawable[2];
        // Layers are drawn in index order, so the photo at index 0 is painted first and the frame
        // at index 1 lands on top, with the frame's transparent pixels letting the photo show
        // through.
        layers[0] = new BitmapDrawable(bottomImage);
        layers[1] = new BitmapDrawable(topImage);

        // initialize a new LayerDrawable using given array of Drawables
        LayerDrawable layerDrawable = new LayerDrawable(layers);

        // initialize a new Canvas
        Canvas canvas = new Canvas(bmOverlay);

        // Configure the bounds of the layer(i.e. Drawables)
        layerDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());

        // Now draw the Drawable to canvas
        layerDrawable.draw(canvas);

        // Because the layer bounds were set to the whole canvas, both layers are stretched to the
        // photo's size; a 600x800 frame over a 1080x1920 photo is drawn at 1080x1920, so the frame
        // does not keep its own aspect ratio.
        return bmOverlay;
    }

    /**
     * Reports whether a default network is currently connected; onCreate uses it once to decide
     * whether the ad banner stays visible.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when there is no default network, so the null check
        // has to come before isConnected is called.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();

    }

}
