/*
 * Sizes the edit layout to originalBitmap's pixel size, opens the text module's TextActivity with
 * a starting box, and adds each returned text as a TextStickerView in textLayer. result() hides
 * every border before it copies the layout's drawing cache, so the borders never end up in the
 * returned bitmap.
 */
package com.dorvinia.photomixer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.apps.tool.picmaker.photoseditor.R;
import com.msl.textmodule.TextActivity;
import com.msl.textmodule.TextStickerView;

/**
 * Puts texts on the photo, in StickerActivity's pattern: the layout takes the photo's pixel size,
 * each text from the text module's TextActivity becomes a TextStickerView over it, and done
 * flattens photo and texts into PhotoEditor.originalBitmap.
 */
public class TextActivity1 extends ToolActivity {
    RelativeLayout editLayout, textLayer;

    @Override
    int layoutId() {
        return R.layout.activity_text1;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        editLayout = (RelativeLayout) findViewById(R.id.rel);
        textLayer = (RelativeLayout) findViewById(R.id.txt_stkr_rel);
        // Without a photo this returns early: the layout keeps its XML size and the add-text
        // button gets no listener.
        if (originalBitmap == null)
            return;
        // Making the layout exactly the bitmap's size lets layout pixels equal bitmap pixels,
        // which the box sent to TextActivity relies on.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) editLayout.getLayoutParams();
        params.width = originalBitmap.getWidth();
        params.height = originalBitmap.getHeight();
        editLayout.setLayoutParams(params);

        findViewById(R.id.add_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A box across the middle of the photo, for the text screen to hand back.
                Intent text = new Intent(TextActivity1.this, TextActivity.class);
                // Example: a 1000x800 photo gives X 100, Y 320, width 800 and height 160, so the
                // box is centred across the photo and its middle falls at y 400, halfway down.
                text.putExtra("X", originalBitmap.getWidth() / 10);
                text.putExtra("Y", originalBitmap.getHeight() * 2 / 5);
                text.putExtra("wi", originalBitmap.getWidth() * 4 / 5);
                text.putExtra("he", originalBitmap.getHeight() / 5);
                // 9082 is the request code that onActivityResult checks before building a sticker.
                startActivityForResult(text, 9082);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9082 && resultCode == Activity.RESULT_OK) {
            // The earlier texts lose their borders before the new sticker is added.
            clearTextBorders();
            TextStickerView sticker = new TextStickerView(this);
            textLayer.addView(sticker);
            sticker.setTextInfo(PhotoEditor.readTextInfo(this, data.getExtras()));
        }
    }

    void clearTextBorders() {
        // The cast requires every child of textLayer to be a TextStickerView.
        for (int i = 0; i < textLayer.getChildCount(); i++)
            ((TextStickerView) textLayer.getChildAt(i)).setBorderVisibility(false);
    }

    @Override
    Bitmap result() {
        // Borders are hidden before the capture so that they do not appear in the flattened
        // bitmap.
        clearTextBorders();
        editLayout.setDrawingCacheEnabled(true);
        // The bitmap is taken from the cache before the next line disables caching and frees the
        // cache.
        Bitmap flattened = Bitmap.createBitmap(editLayout.getDrawingCache());
        editLayout.setDrawingCacheEnabled(false);
        return flattened;
    }
}
