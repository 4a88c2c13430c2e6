/*
 * Lets the user paint soft transparent strokes onto a bitmap shown in an ImageView, with undo and
 * redo. setBitmap must come first: it keeps an untouched copy of the picture and sizes the pixel
 * buffer that onDraw and setImageBitmap use. Strokes are drawn into a mutable mask bitmap. Each
 * finished stroke's path, width and blur radius go into three parallel lists, and historyIndex
 * marks the last applied one. Undo and redo move that index and reset the mask, and onDraw then
 * replays the applied strokes from the original. Slider values arrive through updateBrush and
 * setScale, which turn them into pixel sizes.
 */
package com.dorvinia.photomixer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;

@SuppressLint("AppCompatCustomView")
public class BlurBrushView extends ImageView implements View.OnTouchListener {
  /**
   * The mutable bitmap the view actually shows and paints on; canvas draws into it.
   */
  Bitmap maskBitmap;
  Canvas canvas;
  private Bitmap originalBitmap;
  float touchX = 0, touchY = 0;
  private boolean touchEnabled = false, drawing = false;
  private ArrayList<Path> strokes = new ArrayList<Path>();
  private ArrayList<Integer> strokeWidths = new ArrayList<Integer>(), blurSizes = new ArrayList<Integer>();
  /**
   * Index of the last applied stroke; -1 means none applied, and entries after it form the redo
   * tail.
   */
  private int historyIndex = -1;
  /**
   * brushSize, blurPercent and offset hold raw slider values; brushWidth, blurRadius and offsetY
   * are the pixel values derived from them for drawing.
   */
  public int brushWidth = 18, offsetY = 18, blurRadius = 18, brushSize = 18, offset = 18, blurPercent = 18;
  private float scale = 1;
  Paint paint = new Paint();
  Path path = new Path(), tempPath = new Path();
  /**
   * Snapshot of the mask's pixels; while a stroke is in progress it holds the image as it was
   * before that stroke.
   */
  private int[] pixels = null;

  public boolean touchDown = false, pendingRedraw = false;

  private BrushView brushView = null;

  public BlurBrushView(Context context) {
    super(context);
    initPaint(context);
  }

  private void initPaint(Context context) {
    setFocusable(true);
    setFocusableInTouchMode(true);
    // A transparent colour with alpha 0 under MULTIPLY gives a fully transparent result wherever
    // the paint covers, so strokes clear pixels, with edges softened by the blur mask filter.
    this.paint.setAlpha(0);
    this.paint.setColor(Color.TRANSPARENT);
    this.paint.setStyle(Paint.Style.STROKE);
    this.paint.setStrokeJoin(Paint.Join.ROUND);
    this.paint.setStrokeCap(Paint.Cap.ROUND);
    this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

    this.paint.setAntiAlias(true);

    this.paint.setStrokeWidth(dpToPx(getContext(), brushWidth));
    brushWidth = DimensionUtils.dpToPx(getContext(), 15) * 2;
    // Softness starts at 50 percent of the width, the same formula updateBrush uses.
    blurRadius = Math.round(50 * brushWidth / 100.0f);
    offsetY = DimensionUtils.dpToPx(getContext(), 0);
  }

  // Drops all strokes after the current history position.
  private void trimHistory() {
    int histSize = strokes.size();
    Log.i("testings", " Curindx "+historyIndex + " Size "+histSize);
    // index stays fixed because each removal shifts later entries down, and size is re-read so the
    // loop ends once nothing follows historyIndex.
    for (int index = historyIndex+1, size = strokes.size(); index<size;size = strokes.size()) {
      Log.i("testings", " indx "+index);
      strokes.remove(index);
      strokeWidths.remove(index);
      blurSizes.remove(index);
    }
  }

  public void redo() {
    Log.i("testings", (historyIndex + 1 >= strokes.size())+" Curindx "+historyIndex + " "+strokes.size());
    if (historyIndex + 1 >= strokes.size()) {
      return;
    }
    // Resetting the mask to the original and advancing historyIndex makes the next onDraw, not in
    // drawing mode, replay strokes 0 through historyIndex.
    setImageBitmap(originalBitmap);
    Log.i("testings", " Empty "+strokes.get(historyIndex+1).isEmpty());
    historyIndex++;
    if (maskBitmap != null) {
      maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
    }
  }

  public void undo() {
    // The mask is reset before the bounds check, so undo with no stroke applied still shows the
    // original.
    setImageBitmap(originalBitmap);
    Log.i("testings", " Curindx "+historyIndex);
    if (historyIndex < 0) {
      return;
    }

    this.historyIndex--;
    if (maskBitmap != null) {
      maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
    }
    Log.i("testings", " Curindx "+historyIndex);
  }

  public int getBlurMaskSize() {
    return this.blurPercent;
  }

  public int getBrushSize() {
    return this.brushSize;
  }

  public int getOffset() {
    // Adds back the 110 that updateBrush subtracts, so the slider value round-trips: progress 130
    // is stored as offset 20 and returned as 130.
    return this.offset + 110;
  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);
    try {
      if (this.canvas != null) {
        // Each frame first restores the pre-stroke pixels and then draws the whole path so far, so
        // the stroke is not stacked on itself frame after frame.
        if (drawing) {
          maskBitmap.setPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
          paint.setStrokeWidth(brushWidth);
          paint.setMaskFilter(new BlurMaskFilter(blurRadius, BlurMaskFilter.Blur.NORMAL));
          this.canvas.drawPath(path, paint);
          // Set on touch up: this frame draws the finished path, snapshots the result as the new
          // base and leaves drawing mode.
          if (pendingRedraw) {
            pendingRedraw = false;
            drawing = false;
            maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
          }
        } else {
          // With no live stroke the mask is rebuilt from the original and strokes 0 through
          // historyIndex are replayed, each with its own width and blur; this is how undo and redo
          // take effect.
          originalBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());

          maskBitmap.setPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
          if (historyIndex >= 0) {
            for (int index = 0; index <= historyIndex; index++) {
              tempPath = new Path(strokes.get(index));

              paint.setStrokeWidth(strokeWidths.get(index));
              paint.setMaskFilter(new BlurMaskFilter(blurSizes.get(index), BlurMaskFilter.Blur.NORMAL));
              this.canvas.drawPath(tempPath, paint);
              tempPath.reset();
            }

            maskBitmap.getPixels(pixels, 0, maskBitmap.getWidth(), 0, 0, maskBitmap.getWidth(), maskBitmap.getHeight());
          }
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public boolean onTouch(View view, MotionEvent motionEvent) {
    touchX = motionEvent.getX();
    touchY = motionEvent.getY() - offsetY;

    // Map the touch point back through the parent's rotation.
    Matrix matrix = new Matrix();
    // The parent must be a RelativeLayout; rotating by the negative of its rotation maps the touch
    // back into the unrotated image, pivoting on the raw y rather than the offset one.
    matrix.postRotate(-((RelativeLayout) view.getParent()).getRotation(), touchX, motionEvent.getY());

    float[] point = { touchX, touchY };
    matrix.mapPoints(point);
    touchX = point[0];
    touchY = point[1];

    switch (motionEvent.getAction()) {
      case MotionEvent.ACTION_DOWN:
        MainActivity.hideWhileDrawingView.setVisibility(View.GONE);
        if (brushView != null) {
          brushView.handleTouch(view, motionEvent);
          brushView.setDrawingEnable(true);
        }
        touchDown = true;
        drawing = true;
        paint.setStrokeWidth(brushWidth);
        tempPath = new Path();
        // path is drawn live in onDraw; tempPath follows the same points and is copied into
        // history on release.
        path = new Path();
        tempPath.moveTo(touchX, touchY);
        path.moveTo(touchX, touchY);
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        if (brushView != null) {
          brushView.handleTouch(view, motionEvent);
        }
        path.lineTo(touchX, touchY);
        tempPath.lineTo(touchX, touchY);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        MainActivity.hideWhileDrawingView.setVisibility(View.VISIBLE);
        if (brushView != null) {
          brushView.setDrawingEnable(false);
        }
        path.lineTo(touchX, touchY);
        tempPath.lineTo(touchX, touchY);

        // drawing stays true on release so the next onDraw finishes the stroke through the
        // pendingRedraw branch instead of replaying history.
        drawing = true;
        touchDown = false;
        pendingRedraw = true;

        invalidate();

        // Inserting after the current index and then trimming drops the redo tail: strokes a,b,c
        // with historyIndex 1 plus a new stroke d become a,d inserted as a,b,d,c at index 2,
        // trimmed to a,b,d.
        strokes.add(historyIndex + 1, new Path(tempPath));
        strokeWidths.add(historyIndex + 1, brushWidth);
        blurSizes.add(historyIndex + 1, blurRadius);
        tempPath.reset();

        this.historyIndex++;
        trimHistory();
        MainActivity.onStrokeFinished();
        break;
      default:
        // Other actions, such as cancel, are not consumed.
        return false;
    }

    return true;
  }

  public void setBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }
    try {
      // The mutable copy keeps the original intact while the mask is edited; pixels must be
      // allocated before setImageBitmap reads into it.
      originalBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

      this.pixels = new int[originalBitmap.getWidth() * originalBitmap.getHeight()];
      setImageBitmap(bitmap);
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  public void setBrushView(BrushView brushView) {
    this.brushView = brushView;
  }

  @Override
  public void setImageBitmap(Bitmap bitmap) {
    if (bitmap == null) {
      return;
    }
    try {
      // The argument is copied into a fresh mutable bitmap that the view shows, so the argument
      // itself is never painted on; it must be no larger than the bitmap given to setBitmap, since
      // its pixels are read into that buffer.
      this.maskBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
      this.canvas = new Canvas();
      this.canvas.setBitmap(maskBitmap);
      this.canvas.drawBitmap(bitmap, 0, 0, null);
      super.setImageBitmap(maskBitmap);
      bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    } catch (Exception e) {
      e.printStackTrace();
    } catch (Error e) {
      e.printStackTrace();
    }
  }

  public void updateBrush(int sizeProgress, int softnessProgress, int offsetProgress) {
    this.brushSize = sizeProgress;
    this.blurPercent = softnessProgress;
    this.offset = offsetProgress - 110;

    if (brushView != null) {
      brushView.updateBrush(sizeProgress, softnessProgress, offsetProgress);
    }

    // Example: size 15 at density 2 gives 30 px, so width 60; softness 50 gives blur 30; with
    // scale 2 these become 30 and 15, so the stroke keeps its on-screen size on a scaled image.
    // The compound division truncates to int.
    brushWidth = DimensionUtils.dpToPx(getContext(), brushSize) * 2;
    blurRadius = Math.round(brushWidth * blurPercent / 100.0f);
    offsetY =  DimensionUtils.dpToPx(getContext(), offset);

    brushWidth /= scale;
    blurRadius /= scale;
    offsetY /= scale;

    // BlurMaskFilter rejects a radius of zero or less, which small sizes, low softness or large
    // scales can produce.
    if (blurRadius <= 0) {
      blurRadius = 1;
    }
  }

  public void setScale(float scale) {
    this.scale = scale;

    // Reruns the updateBrush derivation so the pixel values follow the new scale.
    brushWidth = DimensionUtils.dpToPx(getContext(), brushSize) * 2;
    blurRadius = Math.round(brushWidth * blurPercent / 100.0f);
    offsetY =  DimensionUtils.dpToPx(getContext(), offset);
    brushWidth /= scale;
    blurRadius /= scale;
    offsetY /= scale;
    if (blurRadius <= 0) {
      blurRadius = 1;
    }
  }

  public boolean isTouchEnabled() {
    return touchEnabled;
  }

  public void setTouchEnabled(boolean touchEnabled) {
    this.touchEnabled = touchEnabled;
    if (touchEnabled) {
      // Registering this view as its own listener is what routes touches to onTouch.
      setOnTouchListener(this);
    } else {
      setOnTouchListener(null);
    }
  }

  public int dpToPx(Context context, int dp) {
    return  (int) (dp * Resources.getSystem().getDisplayMetrics().density);

  }

}
