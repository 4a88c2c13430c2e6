package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * The start: imports a photo through CropActivity1, erases parts of it with the soft brush, puts
 * it on a background from the store, and hands the mix to PhotoEditor as importedBitmap.
 */
public class MainActivity extends Activity {
    static final int REQUEST_PICK = 1, REQUEST_CROP = 2;

    /** The mix that PhotoEditor opens with when its action is MAIN. */
    static Bitmap importedBitmap;
    /** The footer, hidden by BlurBrushView while a stroke is drawn. */
    static View hideWhileDrawingView;
    static Button undoButton, redoButton;

    RelativeLayout mixLayout, photoLayer;
    BlurBrushView blurBrushView;
    BrushView brushView;
    SeekBar sizeBar, softnessBar, offsetBar;
    boolean photoImported = false;

    /** Called by BlurBrushView after each stroke. */
    static void onStrokeFinished() {
        undoButton.setEnabled(true);
        redoButton.setEnabled(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        hideWhileDrawingView = findViewById(R.id.footer);
        mixLayout = (RelativeLayout) findViewById(R.id.mix);
        photoLayer = (RelativeLayout) findViewById(R.id.photo_layer);
        undoButton = (Button) findViewById(R.id.undo);
        redoButton = (Button) findViewById(R.id.redo);
        sizeBar = (SeekBar) findViewById(R.id.brush_size);
        softnessBar = (SeekBar) findViewById(R.id.brush_softness);
        offsetBar = (SeekBar) findViewById(R.id.brush_offset);

        brushView = new BrushView(this);
        blurBrushView = newBlurBrushView();
        photoLayer.addView(blurBrushView);
        photoLayer.addView(brushView);

        new BackgroundLoader().start(this, getApplicationContext());

        SeekBar.OnSeekBarChangeListener brushListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The offset bar runs 0 to 220; updateBrush takes 110 as no offset.
                blurBrushView.updateBrush(sizeBar.getProgress(), softnessBar.getProgress(), offsetBar.getProgress());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        sizeBar.setOnSeekBarChangeListener(brushListener);
        softnessBar.setOnSeekBarChangeListener(brushListener);
        offsetBar.setOnSeekBarChangeListener(brushListener);

        findViewById(R.id.import_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("image/*");
                startActivityForResult(pick, REQUEST_PICK);
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBrushView.undo();
            }
        });

        redoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blurBrushView.redo();
            }
        });

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!photoImported) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_import),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                mixLayout.setDrawingCacheEnabled(true);
                importedBitmap = Bitmap.createBitmap(mixLayout.getDrawingCache());
                mixLayout.setDrawingCacheEnabled(false);

                // PhotoEditor reads importedBitmap only when the action is MAIN.
                Intent editor = new Intent(MainActivity.this, PhotoEditor.class);
                editor.setAction(Intent.ACTION_MAIN);
                startActivity(editor);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == REQUEST_PICK && data != null && data.getData() != null) {
            Intent crop = new Intent(this, CropActivity1.class);
            crop.putExtra("uri", getPath(data.getData()));
            startActivityForResult(crop, REQUEST_CROP);
        } else if (requestCode == REQUEST_CROP && CropActivity1.croppedResult != null) {
            setPhoto(DimensionUtils.resizeBitmap(CropActivity1.croppedResult, mixLayout.getWidth(), mixLayout.getHeight()));
        } else if (requestCode == CategoryListView.REQUEST_BACKGROUNDS && data != null) {
            CategoryListView.showBackgrounds(this, data.getStringExtra("category"));
        }
    }

    // An eraser with no strokes, joined to the brush outline and set to the sliders' brush.
    BlurBrushView newBlurBrushView() {
        BlurBrushView view = new BlurBrushView(this);
        view.setBrushView(brushView);
        view.updateBrush(sizeBar.getProgress(), softnessBar.getProgress(), offsetBar.getProgress());
        return view;
    }

    // Each photo gets a fresh eraser, so no earlier photo's strokes are replayed on it. The view
    // takes the bitmap's pixel size, so its touch points are bitmap pixels.
    void setPhoto(Bitmap photo) {
        photoLayer.removeView(blurBrushView);
        blurBrushView = newBlurBrushView();
        photoLayer.addView(blurBrushView, 0, new RelativeLayout.LayoutParams(photo.getWidth(), photo.getHeight()));
        blurBrushView.setBitmap(photo);
        brushView.setLayoutParams(new RelativeLayout.LayoutParams(photo.getWidth(), photo.getHeight()));
        blurBrushView.setTouchEnabled(true);
        photoImported = true;
    }

    // The MediaStore DATA column of the picked image, else the uri's own path.
    String getPath(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        if (cursor == null)
            return uri.getPath();
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? cursor.getString(0) : uri.getPath();
        } finally {
            cursor.close();
        }
    }
}
