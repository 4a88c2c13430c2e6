package com.dorvinia.photomixer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Size helpers shared by the screens: dp to pixels, and bitmaps and image files fitted inside a
 * bound with their aspect ratio kept.
 */
public class DimensionUtils {

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Scales the bitmap up or down so that it fits inside maxWidth by maxHeight, aspect ratio kept.
     * A 100x50 bitmap fitted into 400x400 gives 400x200.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
        float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Writes the source image as PNG to target, scaled down so that its longest side is at most
     * maxSide. A smaller image keeps its size.
     */
    public static void resizeImageFile(String source, String target, int maxSide) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(source);
        if (bitmap == null)
            throw new IOException("Cannot decode " + source);
        if (Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide)
            bitmap = resizeBitmap(bitmap, maxSide, maxSide);
        FileOutputStream out = new FileOutputStream(target);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
