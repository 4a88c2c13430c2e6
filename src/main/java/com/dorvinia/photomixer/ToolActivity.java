package com.dorvinia.photomixer;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.apps.tool.picmaker.photoseditor.R;

/**
 * What the tool screens share, in FramesActivity's pattern: no title, full screen, a header with
 * back, a title in the Aspergit font and done, and the photo from PhotoEditor.originalBitmap.
 * Previews are made from the unedited photo; done writes the result back and finishes, back
 * finishes without writing.
 */
abstract class ToolActivity extends Activity {
    Bitmap originalBitmap, editedBitmap;
    ImageView previewImage;
    Typeface typeface;

    abstract int layoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(layoutId());

        previewImage = (ImageView) findViewById(R.id.image);
        typeface = Typeface.createFromAsset(getAssets(), "Aspergit.otf");
        ((TextView) findViewById(R.id.headertext)).setTypeface(typeface);
        findViewById(R.id.footer).startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bottom_up));

        originalBitmap = editedBitmap = PhotoEditor.originalBitmap;
        if (originalBitmap == null) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.check_import), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            previewImage.setImageBitmap(originalBitmap);
        }

        findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PhotoEditor.originalBitmap = result();
                finish();
            }
        });

        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /** What done writes to PhotoEditor.originalBitmap. */
    Bitmap result() {
        return editedBitmap;
    }

    void showPreview(Bitmap bitmap) {
        editedBitmap = bitmap;
        previewImage.setImageBitmap(bitmap);
    }

    /** The unedited photo drawn through a colour matrix. */
    Bitmap filtered(ColorMatrix matrix) {
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(bitmap).drawBitmap(originalBitmap, 0, 0, paint);
        return bitmap;
    }
}
