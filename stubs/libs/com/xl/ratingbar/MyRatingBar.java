// A small stand-in for the MyRatingBar widget of the com.xl.ratingbar library, written from this app's
// callers: a row of 5 stars inflated from XML, setStar(float) and setOnRatingChangeListener. The
// stars are drawn as shapes, so no resource files are needed.
package com.xl.ratingbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Touching a star sets the rating to that star's number (1-5) and tells the listener. The bar
 * handles the touches itself, so an OnTouchListener on it that returns true blocks changes.
 */
public class MyRatingBar extends LinearLayout {

    private static final int STAR_COUNT = 5;
    private static final int STAR_SIZE = 20, STAR_PADDING = 4; // dp
    private static final int FILL_COLOR = Color.rgb(255, 176, 0), EMPTY_COLOR = Color.rgb(204, 204, 204);

    private float star;
    private OnRatingChangeListener onRatingChangeListener;

    public MyRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        int size = (int) (STAR_SIZE * density + 0.5f);
        int padding = (int) (STAR_PADDING * density + 0.5f);
        for (int i = 0; i < STAR_COUNT; i++) {
            StarView starView = new StarView(context, i);
            LayoutParams params = new LayoutParams(size, size);
            if (i > 0) {
                params.leftMargin = padding;
            }
            addView(starView, params);
        }
    }

    /**
     * Shows rating stars (0-5); a fraction fills that part of the next star.
     */
    public void setStar(float rating) {
        star = Math.max(0, Math.min(STAR_COUNT, rating));
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).invalidate();
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener onRatingChangeListener) {
        this.onRatingChangeListener = onRatingChangeListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                        setStar(i + 1);
                        if (onRatingChangeListener != null) {
                            onRatingChangeListener.onRatingChange(this, star);
                        }
                        break;
                    }
                }
                performClick();
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface OnRatingChangeListener {
        void onRatingChange(MyRatingBar bar, float rating);
    }

    /**
     * One five-pointed star, filled in proportion to how much of the rating reaches it.
     */
    private class StarView extends View {
        private final int index;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        StarView(Context context, int index) {
            super(context);
            this.index = index;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth(), h = getHeight();
            float cx = w / 2, cy = h / 2, outer = Math.min(w, h) / 2, inner = outer * 0.4f;
            path.reset();
            for (int i = 0; i < 10; i++) {
                double angle = Math.PI / 5 * i - Math.PI / 2;
                float r = i % 2 == 0 ? outer : inner;
                float x = cx + (float) (r * Math.cos(angle)), y = cy + (float) (r * Math.sin(angle));
                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
            }
            path.close();
            paint.setColor(EMPTY_COLOR);
            canvas.drawPath(path, paint);
            float fill = Math.max(0, Math.min(1, star - index));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(0, 0, w * fill, h);
                paint.setColor(FILL_COLOR);
                canvas.drawPath(path, paint);
                canvas.restore();
            }
        }
    }
}
