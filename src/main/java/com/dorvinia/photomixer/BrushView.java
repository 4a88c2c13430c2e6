package com.dorvinia.photomixer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the eraser brush over BlurBrushView while a stroke is drawn: an outer circle of the brush
 * width and an inner one where the soft edge begins, at the touch point moved up by the offset.
 */
public class BrushView extends View {
    private float touchX, touchY;
    private boolean drawingEnabled = false;
    private int brushWidth, offsetY, softness = 50;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BrushView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(DimensionUtils.dpToPx(context, 1));
        brushWidth = DimensionUtils.dpToPx(context, 15) * 2;
    }

    public void handleTouch(View view, MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        invalidate();
    }

    public void setDrawingEnable(boolean enable) {
        drawingEnabled = enable;
        invalidate();
    }

    // Same width and offset as BlurBrushView.updateBrush works out, with 110 meaning no offset.
    public void updateBrush(int size, int softness, int offset) {
        brushWidth = DimensionUtils.dpToPx(getContext(), size) * 2;
        offsetY = DimensionUtils.dpToPx(getContext(), offset - 110);
        this.softness = softness;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!drawingEnabled)
            return;
        float radius = brushWidth / 2f;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(touchX, touchY - offsetY, radius, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(touchX, touchY - offsetY, radius * (100 - softness) / 100f, paint);
    }
}
