// Stand-in for the text module's TextStickerView: one text drawn in its colour and alpha, with its
// shadow and background colour, at its position and size, rotated. A touch shows its border and
// drags it; a double tap asks the listener to edit it.
package com.msl.textmodule;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class TextStickerView extends View {

    public interface TouchEventListener {
        void onEdit();

        void onTouchDown(View view);

        void onTouchUp(View view);

        void onDelete();

        void onTextSelected(View view, String text);
    }

    private TextInfo textInfo = new TextInfo();
    private TouchEventListener listener;
    private boolean borderVisible;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint();
    private float lastRawX, lastRawY;
    private long lastUpTime = -1;

    public TextStickerView(Context context) {
        super(context);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2);
        borderPaint.setColor(Color.WHITE);
    }

    public void setTextInfo(TextInfo info) {
        textInfo = info;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            setLayoutParams(new ViewGroup.LayoutParams(info.getWidth(), info.getHeight()));
        } else {
            params.width = info.getWidth();
            params.height = info.getHeight();
            setLayoutParams(params);
        }
        setX(info.getXPos());
        setY(info.getYPos());
        setRotation(info.getRotation());
        invalidate();
    }

    public TextInfo getTextInfo() {
        textInfo.setXPos(getX());
        textInfo.setYPos(getY());
        return textInfo;
    }

    public void setBorderVisibility(boolean visible) {
        borderVisible = visible;
        invalidate();
    }

    public void setTouchEventListener(TouchEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth(), height = getHeight();
        if (textInfo.getBgColor() != 0) {
            Paint background = new Paint();
            background.setColor(textInfo.getBgColor());
            background.setAlpha(textInfo.getBgAlpha());
            canvas.drawRect(0, 0, width, height, background);
        }
        String text = textInfo.getText() == null ? "" : textInfo.getText();
        if (!text.isEmpty()) {
            textPaint.setTypeface(typeface(textInfo.getFontName()));
            textPaint.setColor(textInfo.getTextColor());
            textPaint.setAlpha(textInfo.getTextAlpha() * 255 / 100);
            textPaint.setShadowLayer(Math.max(textInfo.getShadowProg(), 0.1f), 2, 2, textInfo.getShadowColor());
            // The largest size at which the text fits the view's width and height.
            textPaint.setTextSize(100);
            float size = Math.min(100 * width * 0.9f / Math.max(textPaint.measureText(text), 1), height * 0.8f);
            textPaint.setTextSize(Math.max(size, 1));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            canvas.drawText(text, (width - textPaint.measureText(text)) / 2,
                    (height - metrics.ascent - metrics.descent) / 2, textPaint);
        }
        if (borderVisible)
            canvas.drawRect(1, 1, width - 1, height - 1, borderPaint);
    }

    private Typeface typeface(String fontName) {
        if (fontName == null || fontName.isEmpty())
            return Typeface.DEFAULT;
        try {
            return Typeface.createFromAsset(getContext().getAssets(), fontName);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                setBorderVisibility(true);
                if (listener != null) {
                    listener.onTouchDown(this);
                    if (lastUpTime >= 0 && event.getEventTime() - lastUpTime <= ViewConfiguration.getDoubleTapTimeout())
                        listener.onEdit();
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                setX(getX() + event.getRawX() - lastRawX);
                setY(getY() + event.getRawY() - lastRawY);
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                return true;
            case MotionEvent.ACTION_UP:
                lastUpTime = event.getEventTime();
                if (listener != null)
                    listener.onTouchUp(this);
                return true;
        }
        return false;
    }
}
