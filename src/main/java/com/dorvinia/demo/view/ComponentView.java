/*
 * A draggable image view that takes its drawable, pixel position, size and rotation from a
 * ComponentInfo and writes each dragged position back into it. A touch-down first reports to the
 * listener, then turns on the border that onDraw paints over the image. Each move shifts the view
 * by the screen-space distance since the previous event, and touch-up reports to the listener
 * again. setComponentInfo has to be called before the first drag, because moves write into
 * componentInfo.
 */
package com.dorvinia.demo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

/**
 * A sticker that the user drags over the photo: the drawable of its ComponentInfo, at its position
 * and size, rotated, with a border while selected and an opacity on the alpha seek bar's 0 to 255
 * range.
 */
@SuppressLint("AppCompatCustomView")
public class ComponentView extends ImageView {

    /**
     * Callbacks to the screen that holds the stickers; this class itself calls only onTouchDown
     * and onTouchUp.
     */
    public interface ComponentTouchListener {
        void onTouchDown(View view);

        void onTouchUp(View view);

        void onLabelChanged(View view, String labelText);

        void hideSeekBarContainer();
    }

    private ComponentInfo componentInfo;
    private ComponentTouchListener listener;
    private boolean borderVisible = false;
    /**
     * Starts at 255, fully opaque, matching a new view whose image alpha has not been changed.
     */
    private int alphaProg = 255;
    /**
     * Screen coordinates of the previous touch event. Raw coordinates do not change when the view
     * itself moves or rotates, so each delta is the finger's true movement.
     */
    private float lastRawX, lastRawY;
    private final Paint borderPaint = new Paint();

    public ComponentView(Context context) {
        super(context);
        // FIT_XY stretches the drawable to exactly the width and height from ComponentInfo, so the
        // drawable's own aspect ratio is not kept.
        setScaleType(ScaleType.FIT_XY);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setComponentInfo(ComponentInfo info) {
        componentInfo = info;
        setImageResource(info.getResId());
        // Width and height are taken as pixels.
        setLayoutParams(new RelativeLayout.LayoutParams(info.getWidth(), info.getHeight()));
        setX(info.getPosX());
        setY(info.getPosY());
        setRotation(info.getRotation());
    }

    public void setComponentTouchListener(ComponentTouchListener listener) {
        this.listener = listener;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public int getAlphaProg() {
        return alphaProg;
    }

    public void setAlphaProg(int progress) {
        alphaProg = progress;
        // setImageAlpha fades only the drawable, so the border drawn in onDraw stays fully opaque
        // at any progress.
        setImageAlpha(progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (borderVisible)
            canvas.drawRect(1, 1, getWidth() - 1, getHeight() - 1, borderPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any other action, such as cancel or a second pointer, falls through to return false.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // The listener clears every border first, so this one is shown after it.
                if (listener != null)
                    listener.onTouchDown(this);
                setBorderVisibility(true);
                // Returning true for the down event claims the gesture, so the move and up events
                // are sent to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Example: last raw x is 300, the new raw x is 310 and getX is 50, so the view
                // moves to 60.
                setX(getX() + event.getRawX() - lastRawX);
                setY(getY() + event.getRawY() - lastRawY);
                // Stores this event's position so that the next move adds only its own step, not
                // the total distance since touch-down.
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                // Uses the view's new coordinates, so the ComponentInfo holds the dragged position
                // and not the one it was first set with.
                componentInfo.setPosX(getX());
                componentInfo.setPosY(getY());
                return true;
            case MotionEvent.ACTION_UP:
                if (listener != null)
                    listener.onTouchUp(this);
                return true;
        }
        return false;
    }
}
