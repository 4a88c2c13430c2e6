/*
 * Places image stickers over a shared bitmap and flattens them into it. onCreate reads
 * PhotoEditor.originalBitmap, sizes the editing layout to it, and wires 145 numbered buttons that
 * each append one ComponentView to the sticker layer. Each appended view reports touches back
 * through the ComponentTouchListener methods, which keep one selected view and drive an alpha seek
 * bar for it. stickerIndex follows the number of stickers so the remove button can take them off
 * newest first. The done button hides selection borders, snapshots the editing layout's drawing
 * cache into the shared field, and closes the activity.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.tool.picmaker.photoseditor.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.dorvinia.demo.view.ComponentInfo;
import com.dorvinia.demo.view.ComponentView;

/**
 * Lets the user place, select, fade and remove stickers over the bitmap held in
 * PhotoEditor.originalBitmap. Done replaces PhotoEditor.originalBitmap with a flattened copy of the
 * image and its stickers. Back leaves it as it was. The activity receives the touch callbacks of
 * the ComponentViews it creates.
 */
public class StickerActivity extends Activity implements ComponentView.ComponentTouchListener {

    /**
     * Default preferences of the app. onCreate and onResume both read the "isAdsDisabled" flag
     * from them, and an unset flag reads as false.
     */
    SharedPreferences prefs;
    AdView adView;
    /**
     * Footer that stays invisible while onCreate binds views and is then revealed as the slide-up
     * animation starts on it.
     */
    RelativeLayout footerLayout;
    /**
     * Resized in onCreate to the bitmap's pixel width and height. Done captures it from its
     * drawing cache, so whatever it draws at that moment becomes the saved image.
     */
    RelativeLayout editLayout;
    Button doneButton;
    Button removeButton;
    /**
     * Same object as PhotoEditor.originalBitmap at start-up. addSticker reads its width and height
     * to place new stickers, so it has to be non-null before any sticker button is pressed.
     */
    Bitmap bitmap;
    ImageView imageView;
    /**
     * Parent of every ComponentView added here. The remove button takes children off it by
     * stickerIndex and clearSelection walks all its children, so the index arithmetic only lines
     * up while stickers are its only children.
     */
    RelativeLayout stickerLayer;
    TextView headerText;
    /**
     * Holder of the alpha seek bar. It is shown while a ComponentView is selected, and hidden by a
     * press on the photo, by Done, by hideSeekBarContainer and by a touch from a view that is not
     * a ComponentView.
     */
    private LinearLayout seekBarContainer;
    /**
     * Sets the alpha of selectedView through setAlphaProg. Its progress is reloaded from the
     * sticker whenever a different sticker is selected or a new one is added, so the bar shows
     * that sticker's own value.
     */
    private SeekBar alphaSeekBar;
    /**
     * Each numbered button field, from 1 to 145, is looked up in onCreate by the id with the same
     * number. Its click listener adds the drawable with that number, so a button, its id and its
     * drawable always share one number.
     */
    Button stickerButton1;
    Button stickerButton2;
    Button stickerButton3;
    Button stickerButton4;
    Button stickerButton5;
    Button stickerButton6;
    Button stickerButton7;
    Button stickerButton8;
    Button stickerButton9;
    Button stickerButton10;
    Button stickerButton11;
    Button stickerButton12;
    Button stickerButton13;
    Button stickerButton14;
    Button stickerButton15;
    Button stickerButton16;
    Button stickerButton17;
    Button stickerButton18;
    Button stickerButton19;
    Button stickerButton20;
    Button stickerButton21;
    Button stickerButton22;
    Button stickerButton23;
    Button stickerButton24;
    Button stickerButton25;
    Button stickerButton26;
    Button stickerButton27;
    Button stickerButton28;
    Button stickerButton29;
    Button stickerButton30;
    Button stickerButton31;
    Button stickerButton32;
    Button stickerButton33;
    Button stickerButton34;
    Button stickerButton35;
    Button stickerButton36;
    Button stickerButton37;
    Button stickerButton38;
    Button stickerButton39;
    Button stickerButton40;
    Button stickerButton41;
    Button stickerButton42;
    Button stickerButton43;
    Button stickerButton44;
    Button stickerButton45;
    Button stickerButton46;
    Button stickerButton47;
    Button stickerButton48;
    Button stickerButton49;
    Button stickerButton50;
    Button stickerButton51;
    Button stickerButton52;
    Button stickerButton53;
    Button stickerButton54;
    Button stickerButton55;
    Button stickerButton56;
    Button stickerButton57;
    Button stickerButton58;
    Button stickerButton59;
    Button stickerButton60;
    Button stickerButton61;
    Button stickerButton62;
    Button stickerButton63;
    Button stickerButton64;
    Button stickerButton65;
    Button stickerButton66;
    Button stickerButton67;
    Button stickerButton68;
    Button stickerButton69;
    Button stickerButton70;
    Button stickerButton71;
    Button stickerButton72;
    Button stickerButton73;
    Button stickerButton74;
    Button stickerButton75;
    Button stickerButton76;
    Button stickerButton77;
    Button stickerButton78;
    Button stickerButton79;
    Button stickerButton80;
    Button stickerButton81;
    Button stickerButton82;
    Button stickerButton83;
    Button stickerButton84;
    Button stickerButton85;
    Button stickerButton86;
    Button stickerButton87;
    Button stickerButton88;
    Button stickerButton89;
    Button stickerButton90;
    Button stickerButton91;
    Button stickerButton92;
    Button stickerButton93;
    Button stickerButton94;
    Button stickerButton95;
    Button stickerButton96;
    Button stickerButton97;
    Button stickerButton98;
    Button stickerButton99;
    Button stickerButton100;
    Button stickerButton101;
    Button stickerButton102;
    Button stickerButton103;
    Button stickerButton104;
    Button stickerButton105;
    Button stickerButton106;
    Button stickerButton107;
    Button stickerButton108;
    Button stickerButton109;
    Button stickerButton110;
    Button stickerButton111;
    Button stickerButton112;
    Button stickerButton113;
    Button stickerButton114;
    Button stickerButton115;
    Button stickerButton116;
    Button stickerButton117;
    Button stickerButton118;
    Button stickerButton119;
    Button stickerButton120;
    Button stickerButton121;
    Button stickerButton122;
    Button stickerButton123;
    Button stickerButton124;
    Button stickerButton125;
    Button stickerButton126;
    Button stickerButton127;
    Button stickerButton128;
    Button stickerButton129;
    Button stickerButton130;
    Button stickerButton131;
    Button stickerButton132;
    Button stickerButton133;
    Button stickerButton134;
    Button stickerButton135;
    Button stickerButton136;
    Button stickerButton137;
    Button stickerButton138;
    Button stickerButton139;
    Button stickerButton140;
    Button stickerButton141;
    Button stickerButton142;
    Button stickerButton143;
    Button stickerButton144;
    Button stickerButton145;
    /**
     * The view most recently touched or added. clearSelection only hides borders and leaves this
     * field unchanged, so it keeps pointing at the last sticker after the photo is pressed.
     * onTouchDown uses that to tell a repeat touch on the same sticker from a touch on a new one.
     */
    private View selectedView = null;
    /**
     * Loaded once in onCreate and started on the footer so it slides into view.
     */
    Animation slideUpAnimation;
    /**
     * Index in stickerLayer of the newest sticker, or -1 when there is none. Each add raises it by
     * one and each remove lowers it by one: three adds take it from -1 to 2, and three removes
     * bring it back to -1.
     */
    int stickerIndex = -1;
    /**
     * Typeface built from the "Aspergit.otf" asset in onCreate. It is applied to the header text
     * only.
     */
    Typeface myFontfamily;

    /**
     * Runs the whole set-up in order: window flags, content view, view lookups, seek bar and
     * animation, then the bitmap, then every click and touch listener. All findViewById calls must
     * come after setContentView, because before it there is no layout to search and each lookup
     * returns null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay
        // above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The flag is passed as both value and mask, so only that flag changes.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_sticker);
        adView = (AdView) findViewById(R.id.adView);
        // Uses the application context, so this is the same preference store that onResume reads
        // later.
        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        if (!this.prefs.getBoolean("isAdsDisabled", false)) {
            new AdRequest.Builder().build();
            this.adView.setVisibility(View.GONE);
        }
        RelativeLayout headerLayout = (RelativeLayout) findViewById(R.id.header);
        editLayout = (RelativeLayout) findViewById(R.id.rel);
        footerLayout = (RelativeLayout) findViewById(R.id.footer);
        // Hidden here so the footer is not seen in place before the slide-up animation shows it
        // further down.
        footerLayout.setVisibility(View.INVISIBLE);
        stickerLayer = (RelativeLayout) findViewById(R.id.sticker_rel);
        // The id constant comes from the Material library's R class rather than the app's, so the
        // image view in activity_sticker has to carry that id for this lookup to find it.
        imageView = (ImageView) findViewById(com.google.android.material.R.id.image);
        doneButton = (Button) findViewById(R.id.done);
        removeButton = (Button) findViewById(R.id.remove);
        headerText = (TextView) findViewById(R.id.headertext);
        // Both the container and the seek bar must exist in the layout, because the listener below
        // and several methods use them without a null check.
        this.seekBarContainer = (LinearLayout) findViewById(R.id.seekbar_container);
        this.alphaSeekBar = (SeekBar) findViewById(R.id.alpha_seekBar);
        // Forwards every progress change to the selected sticker, whether it comes from a user
        // drag or from a setProgress call in this class. Nothing happens while selectedView is
        // null or is not a ComponentView.
        this.alphaSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (StickerActivity.this.selectedView instanceof ComponentView)
                    ((ComponentView) StickerActivity.this.selectedView).setAlphaProg(progress);
            }
            // The start and end of a drag need no handling, because each step is already applied
            // in onProgressChanged.
            public void onStartTrackingTouch(SeekBar seekBar) {}
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        // Each lookup needs a matching st<n> id in activity_sticker. An id not present in the
        // layout yields null, and the setOnClickListener call for that button further down would
        // then throw.
        stickerButton1 = (Button) findViewById(R.id.st1);
        stickerButton2 = (Button) findViewById(R.id.st2);
        stickerButton3 = (Button) findViewById(R.id.st3);
        stickerButton4 = (Button) findViewById(R.id.st4);
        stickerButton5 = (Button) findViewById(R.id.st5);
        stickerButton6 = (Button) findViewById(R.id.st6);
        stickerButton7 = (Button) findViewById(R.id.st7);
        stickerButton8 = (Button) findViewById(R.id.st8);
        stickerButton9 = (Button) findViewById(R.id.st9);
        stickerButton10 = (Button) findViewById(R.id.st10);
        stickerButton11 = (Button) findViewById(R.id.st11);
        stickerButton12 = (Button) findViewById(R.id.st12);
        stickerButton13 = (Button) findViewById(R.id.st13);
        stickerButton14 = (Button) findViewById(R.id.st14);
        stickerButton15 = (Button) findViewById(R.id.st15);
        stickerButton16 = (Button) findViewById(R.id.st16);
        stickerButton17 = (Button) findViewById(R.id.st17);
        stickerButton18 = (Button) findViewById(R.id.st18);
        stickerButton19 = (Button) findViewById(R.id.st19);
        stickerButton20 = (Button) findViewById(R.id.st20);
        stickerButton21 = (Button) findViewById(R.id.st21);
        stickerButton22 = (Button) findViewById(R.id.st22);
        stickerButton23 = (Button) findViewById(R.id.st23);
        stickerButton24 = (Button) findViewById(R.id.st24);
        stickerButton25 = (Button) findViewById(R.id.st25);
        stickerButton26 = (Button) findViewById(R.id.st26);
        stickerButton27 = (Button) findViewById(R.id.st27);
        stickerButton28 = (Button) findViewById(R.id.st28);
        stickerButton29 = (Button) findViewById(R.id.st29);
        stickerButton30 = (Button) findViewById(R.id.st30);
        stickerButton31 = (Button) findViewById(R.id.st31);
        stickerButton32 = (Button) findViewById(R.id.st32);
        stickerButton33 = (Button) findViewById(R.id.st33);
        stickerButton34 = (Button) findViewById(R.id.st34);
        stickerButton35 = (Button) findViewById(R.id.st35);
        stickerButton36 = (Button) findViewById(R.id.st36);
        stickerButton37 = (Button) findViewById(R.id.st37);
        stickerButton38 = (Button) findViewById(R.id.st38);
        stickerButton39 = (Button) findViewById(R.id.st39);
        stickerButton40 = (Button) findViewById(R.id.st40);
        stickerButton41 = (Button) findViewById(R.id.st41);
        stickerButton42 = (Button) findViewById(R.id.st42);
        stickerButton43 = (Button) findViewById(R.id.st43);
        stickerButton44 = (Button) findViewById(R.id.st44);
        stickerButton45 = (Button) findViewById(R.id.st45);
        stickerButton46 = (Button) findViewById(R.id.st46);
        stickerButton47 = (Button) findViewById(R.id.st47);
        stickerButton48 = (Button) findViewById(R.id.st48);
        stickerButton49 = (Button) findViewById(R.id.st49);
        stickerButton50 = (Button) findViewById(R.id.st50);
        stickerButton51 = (Button) findViewById(R.id.st51);
        stickerButton52 = (Button) findViewById(R.id.st52);
        stickerButton53 = (Button) findViewById(R.id.st53);
        stickerButton54 = (Button) findViewById(R.id.st54);
        stickerButton55 = (Button) findViewById(R.id.st55);
        stickerButton56 = (Button) findViewById(R.id.st56);
        stickerButton57 = (Button) findViewById(R.id.st57);
        stickerButton58 = (Button) findViewById(R.id.st58);
        stickerButton59 = (Button) findViewById(R.id.st59);
        stickerButton60 = (Button) findViewById(R.id.st60);
        stickerButton61 = (Button) findViewById(R.id.st61);
        stickerButton62 = (Button) findViewById(R.id.st62);
        stickerButton63 = (Button) findViewById(R.id.st63);
        stickerButton64 = (Button) findViewById(R.id.st64);
        stickerButton65 = (Button) findViewById(R.id.st65);
        stickerButton66 = (Button) findViewById(R.id.st66);
        stickerButton67 = (Button) findViewById(R.id.st67);
        stickerButton68 = (Button) findViewById(R.id.st68);
        stickerButton69 = (Button) findViewById(R.id.st69);
        stickerButton70 = (Button) findViewById(R.id.st70);
        stickerButton71 = (Button) findViewById(R.id.st71);
        stickerButton72 = (Button) findViewById(R.id.st72);
        stickerButton73 = (Button) findViewById(R.id.st73);
        stickerButton74 = (Button) findViewById(R.id.st74);
        stickerButton75 = (Button) findViewById(R.id.st75);
        stickerButton76 = (Button) findViewById(R.id.st76);
        stickerButton77 = (Button) findViewById(R.id.st77);
        stickerButton78 = (Button) findViewById(R.id.st78);
        stickerButton79 = (Button) findViewById(R.id.st79);
        stickerButton80 = (Button) findViewById(R.id.st80);
        stickerButton81 = (Button) findViewById(R.id.st81);
        stickerButton82 = (Button) findViewById(R.id.st82);
        stickerButton83 = (Button) findViewById(R.id.st83);
        stickerButton84 = (Button) findViewById(R.id.st84);
        stickerButton85 = (Button) findViewById(R.id.st85);
        stickerButton86 = (Button) findViewById(R.id.st86);
        stickerButton87 = (Button) findViewById(R.id.st87);
        stickerButton88 = (Button) findViewById(R.id.st88);
        stickerButton89 = (Button) findViewById(R.id.st89);
        stickerButton90 = (Button) findViewById(R.id.st90);
        stickerButton91 = (Button) findViewById(R.id.st91);
        stickerButton92 = (Button) findViewById(R.id.st92);
        stickerButton93 = (Button) findViewById(R.id.st93);
        stickerButton94 = (Button) findViewById(R.id.st94);
        stickerButton95 = (Button) findViewById(R.id.st95);
        stickerButton96 = (Button) findViewById(R.id.st96);
        stickerButton97 = (Button) findViewById(R.id.st97);
        stickerButton98 = (Button) findViewById(R.id.st98);
        stickerButton99 = (Button) findViewById(R.id.st99);
        stickerButton100 = (Button) findViewById(R.id.st100);
        stickerButton101 = (Button) findViewById(R.id.st101);
        stickerButton102 = (Button) findViewById(R.id.st102);
        stickerButton103 = (Button) findViewById(R.id.st103);
        stickerButton104 = (Button) findViewById(R.id.st104);
        stickerButton105 = (Button) findViewById(R.id.st105);
        stickerButton106 = (Button) findViewById(R.id.st106);
        stickerButton107 = (Button) findViewById(R.id.st107);
        stickerButton108 = (Button) findViewById(R.id.st108);
        stickerButton109 = (Button) findViewById(R.id.st109);
        stickerButton110 = (Button) findViewById(R.id.st110);
        stickerButton111 = (Button) findViewById(R.id.st111);
        stickerButton112 = (Button) findViewById(R.id.st112);
        stickerButton113 = (Button) findViewById(R.id.st113);
        stickerButton114 = (Button) findViewById(R.id.st114);
        stickerButton115 = (Button) findViewById(R.id.st115);
        stickerButton116 = (Button) findViewById(R.id.st116);
        stickerButton117 = (Button) findViewById(R.id.st117);
        stickerButton118 = (Button) findViewById(R.id.st118);
        stickerButton119 = (Button) findViewById(R.id.st119);
        stickerButton120 = (Button) findViewById(R.id.st120);
        stickerButton121 = (Button) findViewById(R.id.st121);
        stickerButton122 = (Button) findViewById(R.id.st122);
        stickerButton123 = (Button) findViewById(R.id.st123);
        stickerButton124 = (Button) findViewById(R.id.st124);
        stickerButton125 = (Button) findViewById(R.id.st125);
        stickerButton126 = (Button) findViewById(R.id.st126);
        stickerButton127 = (Button) findViewById(R.id.st127);
        stickerButton128 = (Button) findViewById(R.id.st128);
        stickerButton129 = (Button) findViewById(R.id.st129);
        stickerButton130 = (Button) findViewById(R.id.st130);
        stickerButton131 = (Button) findViewById(R.id.st131);
        stickerButton132 = (Button) findViewById(R.id.st132);
        stickerButton133 = (Button) findViewById(R.id.st133);
        stickerButton134 = (Button) findViewById(R.id.st134);
        stickerButton135 = (Button) findViewById(R.id.st135);
        stickerButton136 = (Button) findViewById(R.id.st136);
        stickerButton137 = (Button) findViewById(R.id.st137);
        stickerButton138 = (Button) findViewById(R.id.st138);
        stickerButton139 = (Button) findViewById(R.id.st139);
        stickerButton140 = (Button) findViewById(R.id.st140);
        stickerButton140 = (Button) findViewById(R.id.st140);
        stickerButton141 = (Button) findViewById(R.id.st141);
        stickerButton142 = (Button) findViewById(R.id.st142);
        stickerButton143 = (Button) findViewById(R.id.st143);
        stickerButton144 = (Button) findViewById(R.id.st144);
        stickerButton145 = (Button) findViewById(R.id.st145);
        // Uses the application context, since the animation only needs resources and not this
        // activity.
        this.slideUpAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up);
        AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_down);
        // Made visible just before the animation starts, so the first frame drawn is the start of
        // the slide.
        this.footerLayout.setVisibility(View.VISIBLE);
        this.footerLayout.startAnimation(this.slideUpAnimation);
        // createFromAsset reads the font file from the app's assets folder. This call sits outside
        // the try block below, so a failure here is not turned into the toast and finish path.
        myFontfamily = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        headerText.setTypeface(myFontfamily);
        // Anything thrown in this block ends in the toast and finish() below. That includes the
        // deliberate NullPointerException for a missing bitmap, and a ClassCastException if
        // editLayout's parameters are not RelativeLayout ones.
        try {
            // The image to decorate comes from the static PhotoEditor.originalBitmap, not from the
            // intent. The done button writes the result back to the same field.
            bitmap = PhotoEditor.originalBitmap;
            if (bitmap != null) {
                getIntent().getIntExtra("forcal", 102);
                // The photo is shown at the pixel size set on editLayout just below, so stickers
                // are positioned over it in bitmap pixels.
                imageView.setImageBitmap(bitmap);
                // Setting the layout to the bitmap's pixel size makes the later capture of
                // editLayout come out at the image's own size, provided the parent has room. For
                // example, a 1080 by 720 bitmap gives a 1080 by 720 layout, and so a 1080 by 720
                // result.
                RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
                editLayoutParams.width = bitmap.getWidth();
                editLayoutParams.height = bitmap.getHeight();
                editLayout.setLayoutParams(editLayoutParams);
            } else {
                // Thrown on purpose so that a missing bitmap takes the same path as any other
                // failure while loading.
                throw new NullPointerException("Bitmap is Null");
            }
        } catch (Exception | Error e) {
            e.printStackTrace();
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_import), Toast.LENGTH_SHORT).show();
            // finish() only asks for the activity to close. onCreate keeps running after it, so
            // the listeners below are still attached.
            finish();
        }
        // Touches on the photo itself come here. Touches on a sticker go to that sticker's
        // ComponentView, which reports them through onTouchDown.
        this.imageView.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // A press on the photo outside any sticker ends the selection and hides the alpha
                // control.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    StickerActivity.this.clearSelection();
                    StickerActivity.this.seekBarContainer.setVisibility(View.GONE);
                }
                // Returning false leaves the event unconsumed, so the ImageView's own touch
                // handling still runs after the selection is cleared.
                return false;
            }
        });
        // Every numbered button listener down to 145 has this shape: add the drawable with the
        // button's own number, then raise stickerIndex by one.
        stickerButton1.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st1);
                // Raised only after addSticker has appended the view, so the new value is the
                // index of that child. If addSticker throws, the count is left as it was.
                stickerIndex++;
            }
        });
        stickerButton2.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st2);
                stickerIndex++;
            }
        });
        stickerButton3.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st3);
                stickerIndex++;
            }
        });
        stickerButton4.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st4);
                stickerIndex++;
            }
        });
        stickerButton5.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st5);
                stickerIndex++;
            }
        });
        stickerButton6.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st6);
                stickerIndex++;
            }
        });
        stickerButton7.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st7);
                stickerIndex++;
            }
        });
        stickerButton8.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st8);
                stickerIndex++;
            }
        });
        stickerButton9.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st9);
                stickerIndex++;
            }
        });
        stickerButton10.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st10);
                stickerIndex++;
            }
        });
        stickerButton11.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st11);
                stickerIndex++;
            }
        });
        stickerButton12.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st12);
                stickerIndex++;
            }
        });
        stickerButton13.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st13);
                stickerIndex++;
            }
        });
        stickerButton14.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st14);
                stickerIndex++;
            }
        });
        stickerButton15.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st15);
                stickerIndex++;
            }
        });
        stickerButton16.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st16);
                stickerIndex++;
            }
        });
        stickerButton17.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st17);
                stickerIndex++;
            }
        });
        stickerButton18.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st18);
                stickerIndex++;
            }
        });
        stickerButton19.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st19);
                stickerIndex++;
            }
        });
        stickerButton20.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st20);
                stickerIndex++;
            }
        });
        stickerButton21.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st21);
                stickerIndex++;
            }
        });
        stickerButton22.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st22);
                stickerIndex++;
            }
        });
        stickerButton23.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st23);
                stickerIndex++;
            }
        });
        stickerButton24.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st24);
                stickerIndex++;
            }
        });
        stickerButton25.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st25);
                stickerIndex++;
            }
        });
        stickerButton26.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st26);
                stickerIndex++;
            }
        });
        stickerButton27.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st27);
                stickerIndex++;
            }
        });
        stickerButton28.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st28);
                stickerIndex++;
            }
        });
        stickerButton29.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st29);
                stickerIndex++;
            }
        });
        stickerButton30.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st30);
                stickerIndex++;
            }
        });
        stickerButton31.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st31);
                stickerIndex++;
            }
        });
        stickerButton32.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st32);
                stickerIndex++;
            }
        });
        stickerButton33.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st33);
                stickerIndex++;
            }
        });
        stickerButton34.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st34);
                stickerIndex++;
            }
        });
        stickerButton35.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st35);
                stickerIndex++;
            }
        });
        stickerButton36.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st36);
                stickerIndex++;
            }
        });
        stickerButton37.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st37);
                stickerIndex++;
            }
        });
        stickerButton38.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st38);
                stickerIndex++;
            }
        });
        stickerButton39.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st39);
                stickerIndex++;
            }
        });
        stickerButton40.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st40);
                stickerIndex++;
            }
        });
        stickerButton41.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st41);
                stickerIndex++;
            }
        });
        stickerButton42.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st42);
                stickerIndex++;
            }
        });
        stickerButton43.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st43);
                stickerIndex++;
            }
        });
        stickerButton44.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st44);
                stickerIndex++;
            }
        });
        stickerButton45.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st45);
                stickerIndex++;
            }
        });
        stickerButton46.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st46);
                stickerIndex++;
            }
        });
        stickerButton47.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st47);
                stickerIndex++;
            }
        });
        stickerButton48.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st48);
                stickerIndex++;
            }
        });
        stickerButton49.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st49);
                stickerIndex++;
            }
        });
        stickerButton50.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st50);
                stickerIndex++;
            }
        });
        stickerButton51.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st51);
                stickerIndex++;
            }
        });
        stickerButton52.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st52);
                stickerIndex++;
            }
        });
        stickerButton53.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st53);
                stickerIndex++;
            }
        });
        stickerButton54.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st54);
                stickerIndex++;
            }
        });
        stickerButton55.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st55);
                stickerIndex++;
            }
        });
        stickerButton56.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st56);
                stickerIndex++;
            }
        });
        stickerButton57.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st57);
                stickerIndex++;
            }
        });
        stickerButton58.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st58);
                stickerIndex++;
            }
        });
        stickerButton59.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st59);
                stickerIndex++;
            }
        });
        stickerButton60.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st60);
                stickerIndex++;
            }
        });
        stickerButton61.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st61);
                stickerIndex++;
            }
        });
        stickerButton62.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st62);
                stickerIndex++;
            }
        });
        stickerButton63.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st63);
                stickerIndex++;
            }
        });
        stickerButton64.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st64);
                stickerIndex++;
            }
        });
        stickerButton65.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st65);
                stickerIndex++;
            }
        });
        stickerButton66.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st66);
                stickerIndex++;
            }
        });
        stickerButton67.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st67);
                stickerIndex++;
            }
        });
        stickerButton68.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st68);
                stickerIndex++;
            }
        });
        stickerButton69.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st69);
                stickerIndex++;
            }
        });
        stickerButton70.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st70);
                stickerIndex++;
            }
        });
        stickerButton71.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st71);
                stickerIndex++;
            }
        });
        stickerButton72.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st72);
                stickerIndex++;
            }
        });
        stickerButton73.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st73);
                stickerIndex++;
            }
        });
        stickerButton74.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st74);
                stickerIndex++;
            }
        });
        stickerButton75.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st75);
                stickerIndex++;
            }
        });
        stickerButton76.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st76);
                stickerIndex++;
            }
        });
        stickerButton77.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st77);
                stickerIndex++;
            }
        });
        stickerButton78.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st78);
                stickerIndex++;
            }
        });
        stickerButton79.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st79);
                stickerIndex++;
            }
        });
        stickerButton80.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st80);
                stickerIndex++;
            }
        });
        stickerButton81.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st81);
                stickerIndex++;
            }
        });
        stickerButton82.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st82);
                stickerIndex++;
            }
        });
        stickerButton83.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st83);
                stickerIndex++;
            }
        });
        stickerButton84.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st84);
                stickerIndex++;
            }
        });
        stickerButton85.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st85);
                stickerIndex++;
            }
        });
        stickerButton86.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st86);
                stickerIndex++;
            }
        });
        stickerButton87.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st87);
                stickerIndex++;
            }
        });
        stickerButton88.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st88);
                stickerIndex++;
            }
        });
        stickerButton89.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st89);
                stickerIndex++;
            }
        });
        stickerButton90.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st90);
                stickerIndex++;
            }
        });
        stickerButton91.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st91);
                stickerIndex++;
            }
        });
        stickerButton92.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st92);
                stickerIndex++;
            }
        });
        stickerButton93.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st93);
                stickerIndex++;
            }
        });
        stickerButton94.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st94);
                stickerIndex++;
            }
        });
        stickerButton95.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st95);
                stickerIndex++;
            }
        });
        stickerButton96.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st96);
                stickerIndex++;
            }
        });
        stickerButton97.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st97);
                stickerIndex++;
            }
        });
        stickerButton98.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st98);
                stickerIndex++;
            }
        });
        stickerButton99.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st99);
                stickerIndex++;
            }
        });
        stickerButton100.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st100);
                stickerIndex++;
            }
        });
        stickerButton101.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st101);
                stickerIndex++;
            }
        });
        stickerButton102.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st102);
                stickerIndex++;
            }
        });
        stickerButton103.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st103);
                stickerIndex++;
            }
        });
        stickerButton104.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st104);
                stickerIndex++;
            }
        });
        stickerButton105.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st105);
                stickerIndex++;
            }
        });
        stickerButton106.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st106);
                stickerIndex++;
            }
        });
        stickerButton107.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st107);
                stickerIndex++;
            }
        });
        stickerButton108.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st108);
                stickerIndex++;
            }
        });
        stickerButton109.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st109);
                stickerIndex++;
            }
        });
        stickerButton110.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st110);
                stickerIndex++;
            }
        });
        stickerButton111.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st111);
                stickerIndex++;
            }
        });
        stickerButton112.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st112);
                stickerIndex++;
            }
        });
        stickerButton113.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st113);
                stickerIndex++;
            }
        });
        stickerButton114.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st114);
                stickerIndex++;
            }
        });
        stickerButton115.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st115);
                stickerIndex++;
            }
        });
        stickerButton116.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st116);
                stickerIndex++;
            }
        });
        stickerButton117.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st117);
                stickerIndex++;
            }
        });
        stickerButton118.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st118);
                stickerIndex++;
            }
        });
        stickerButton119.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st119);
                stickerIndex++;
            }
        });
        stickerButton120.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st120);
                stickerIndex++;
            }
        });
        stickerButton121.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st121);
                stickerIndex++;
            }
        });
        stickerButton122.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st122);
                stickerIndex++;
            }
        });
        stickerButton123.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st123);
                stickerIndex++;
            }
        });
        stickerButton124.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st124);
                stickerIndex++;
            }
        });
        stickerButton125.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st125);
                stickerIndex++;
            }
        });
        stickerButton126.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st126);
                stickerIndex++;
            }
        });
        stickerButton127.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st127);
                stickerIndex++;
            }
        });
        stickerButton128.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st128);
                stickerIndex++;
            }
        });
        stickerButton129.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st129);
                stickerIndex++;
            }
        });
        stickerButton130.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st130);
                stickerIndex++;
            }
        });
        stickerButton131.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st131);
                stickerIndex++;
            }
        });
        stickerButton132.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st132);
                stickerIndex++;
            }
        });
        stickerButton133.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st133);
                stickerIndex++;
            }
        });
        stickerButton134.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st134);
                stickerIndex++;
            }
        });
        stickerButton135.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st135);
                stickerIndex++;
            }
        });
        stickerButton136.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st136);
                stickerIndex++;
            }
        });
        stickerButton137.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st137);
                stickerIndex++;
            }
        });
        stickerButton138.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st138);
                stickerIndex++;
            }
        });
        stickerButton139.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st139);
                stickerIndex++;
            }
        });
        stickerButton140.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st140);
                stickerIndex++;
            }
        });
        stickerButton141.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st141);
                stickerIndex++;
            }
        });
        stickerButton142.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st142);
                stickerIndex++;
            }
        });
        stickerButton143.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st143);
                stickerIndex++;
            }
        });
        stickerButton144.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st144);
                stickerIndex++;
            }
        });
        // The last numbered button. Adding another sticker means adding a field, an id lookup and
        // a listener of this same shape, and keeping the three numbers equal.
        stickerButton145.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                addSticker(R.drawable.st145);
                stickerIndex++;
            }
        });
        // Removes stickers newest first. For example, with three stickers stickerIndex is 2:
        // presses remove the children at 2, 1 and 0 in turn, and the third press also hides the
        // remove button.
        removeButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With more than one sticker left, the button stays visible after the newest one
                // is removed.
                if (stickerIndex > 0) {
                    stickerLayer.removeViewAt(stickerIndex);
                    stickerIndex--;
                } else if (stickerIndex == 0) {
                    // Removing the only sticker left also hides the remove button until addSticker
                    // shows it again. stickerIndex then drops to -1, and further presses match
                    // neither branch, so they change nothing.
                    stickerLayer.removeViewAt(stickerIndex);
                    removeButton.setVisibility(View.INVISIBLE);
                    stickerIndex--;
                }
            }
        });
        // Turns the editing layout, with its photo and stickers, into one new bitmap and hands it
        // back through the static field before closing.
        doneButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                try {
                    // Borders are hidden and the alpha control is removed before the capture, so
                    // the selected state of a sticker is not drawn into the saved image.
                    clearSelection();
                    StickerActivity.this.seekBarContainer.setVisibility(View.GONE);
                    // The cache has to be enabled before getDrawingCache returns a rendering of
                    // the layout's current state.
                    editLayout.setDrawingCacheEnabled(true);
                    // Bitmap.createBitmap makes a separate bitmap from the cache, so the result
                    // still holds its pixels after the cache is released on the next line.
                    PhotoEditor.originalBitmap = Bitmap.createBitmap(editLayout.getDrawingCache());
                    // Disabling the cache right after the copy releases it, so a later capture
                    // draws the layout afresh instead of reusing this snapshot.
                    editLayout.setDrawingCacheEnabled(false);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                // This runs whether or not the capture worked. If it failed,
                // PhotoEditor.originalBitmap still holds the bitmap it had before, so the caller gets
                // the image without stickers.
                finish();
            }
        });
        // Looked up by id without a field, because only its click handler is needed.
        findViewById(R.id.back).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Back closes without writing PhotoEditor.originalBitmap, so any stickers placed
                // here are dropped.
                finish();
            }
        });
    }

    /**
     * Runs after onCreate and again each time the activity returns to the foreground. It only
     * hides the ad view when the flag is set and never shows it, so preference changes made while
     * the activity is away take effect on return.
     */
    protected void onResume() {
        super.onResume();
        if (this.prefs.getBoolean("isAdsDisabled", false)) {
            this.adView.setVisibility(View.GONE);
        }
    }

    /**
     * Called by a ComponentView when it is pressed. It clears all borders, then records the view
     * as selected. The seek bar is reloaded only when the touched view differs from the current
     * selection, and the container is shown for any ComponentView.
     */
    @Override
    public void onTouchDown(View view) {
        // Runs on every touch, including a repeat touch on the already selected sticker, so all
        // borders go off before the touched view handles its own touch.
        clearSelection();
        // selectedView is not reset by clearSelection, so a second touch on the same sticker skips
        // this block and keeps the seek bar's current progress.
        if (view != this.selectedView) {
            clearSelection();
            // Assigned before setProgress, so any progress callback that call fires writes the
            // sticker's own alpha back to the sticker itself and not to the previous selection.
            this.selectedView = view;
            if (this.selectedView instanceof ComponentView) {
                this.alphaSeekBar.setProgress(((ComponentView) this.selectedView).getAlphaProg());
            } else {
                // A touching view that is not a ComponentView has no alpha to control, so the bar
                // is hidden.
                this.seekBarContainer.setVisibility(View.GONE);
            }
        }
        // Covers both a new selection and a repeat touch on the same sticker, so pressing a
        // sticker again after the photo was pressed brings the control back.
        if (this.selectedView instanceof ComponentView) {
            this.seekBarContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Part of the listener contract. Releasing a sticker needs no handling here.
     */
    @Override
    public void onTouchUp(View view) {
    }

    /**
     * Part of the listener contract. Stickers added here have no label, so label changes are
     * ignored.
     */
    @Override
    public void onLabelChanged(View view, String labelText) {
    }

    /**
     * Hides the border of every ComponentView in the sticker layer and leaves any other child
     * alone. It does not touch selectedView or the seek bar, so callers hide the container
     * themselves where needed: the photo press, Done and addSticker each call this method first.
     */
    public void clearSelection() {
        int childCount = this.stickerLayer.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = this.stickerLayer.getChildAt(i);
            if (child instanceof ComponentView) {
                ((ComponentView) child).setBorderVisibility(false);
            }
        }
        // Looks up the same view as stickerLayer again by id and gives it a transparent
        // background, so the layer never covers the photo.
        findViewById(R.id.sticker_rel).setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Part of the listener contract, so a ComponentView can hide the alpha control through this
     * activity.
     */
    @Override
    public void hideSeekBarContainer() {
        // Only the container is hidden. selectedView stays set, so a later touch on the same
        // sticker shows the container again through onTouchDown.
        this.seekBarContainer.setVisibility(View.GONE);
    }

    /**
     * Builds a ComponentInfo for a 140 dp square with no rotation, wraps it in a new
     * ComponentView, appends that view to the sticker layer and makes it the selection. Callers
     * raise stickerIndex afterwards. bitmap must be non-null before this runs.
     */
    private void addSticker(int stickerRes) {
        // Borders of earlier stickers are hidden first, so the selection moves to the sticker
        // being added.
        clearSelection();
        ComponentInfo componentInfo = new ComponentInfo();
        // The position is the bitmap's centre minus half the sticker's size, which centres the
        // square on the image when both dp conversions use the same scale. If 70 dp converts to
        // 140 px and 140 dp to 280 px, a 1000 px wide bitmap gives posX 500 - 140 = 360, so the
        // sticker spans 360 to 640 around the centre at 500.
        componentInfo.setPosX((bitmap.getWidth() / 2) - DimensionUtils.dpToPx(this, 70));
        componentInfo.setPosY((bitmap.getHeight() / 2) - DimensionUtils.dpToPx(this, 70));
        // Width and height are converted from dp, so the sticker's on-screen size follows the
        // device's display density rather than the bitmap's resolution.
        componentInfo.setWidth(DimensionUtils.dpToPx(this, 140));
        componentInfo.setHeight(DimensionUtils.dpToPx(this, 140));
        // A new sticker starts unrotated, and its image is identified by the drawable id passed
        // in.
        componentInfo.setRotation(0.0f);
        componentInfo.setResId(stickerRes);
        componentInfo.setType("STICKER");
        // The view takes this activity as its context. The ComponentInfo set on the next line
        // carries its position, size and image.
        ComponentView componentView = new ComponentView(this);
        componentView.setComponentInfo(componentInfo);
        // addView appends at the end of the layer, which is why the value stickerIndex holds after
        // the caller raises it is the index of this view.
        this.stickerLayer.addView(componentView);
        // The remove button, hidden when the last sticker went, shows again for the new one.
        removeButton.setVisibility(View.VISIBLE);
        // Registers this activity as the touch listener, so pressing this sticker calls
        // onTouchDown and the other listener methods here.
        componentView.setComponentTouchListener(this);
        // Set directly without calling onTouchDown, so the container's visibility is left as it
        // was while the seek bar is loaded with the new sticker's alpha.
        this.selectedView = componentView;
        // Runs after selectedView is set, so any progress callback this fires goes to the new
        // sticker and the bar shows that sticker's starting value.
        this.alphaSeekBar.setProgress(((ComponentView) this.selectedView).getAlphaProg());
    }
}
