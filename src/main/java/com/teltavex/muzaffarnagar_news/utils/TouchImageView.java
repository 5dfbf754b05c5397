/*
 * Keeps its own Matrix. A pinch scales it around the gesture's focus point, and a one-finger move
 * translates it by the distance since the previous event. After each change the matrix is written
 * back to the view, and every touch event is consumed.
 */
package com.teltavex.muzaffarnagar_news.utils;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView that the user can pinch to zoom and drag. It starts as laid out; the first touch
 * takes over that matrix.
 */
public class TouchImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final PointF last = new PointF();
    private final ScaleGestureDetector scaleDetector;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matrix);
                return true;
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The laid-out image matrix is copied before the switch to MATRIX, so the picture does not
        // jump when the first gesture starts.
        if (getScaleType() != ScaleType.MATRIX) {
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scaleDetector.onTouchEvent(event);
        // The single-pointer check keeps a two-finger pinch from also panning the image.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1) {
            matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
            setImageMatrix(matrix);
        }
        // The point is recorded on every event, including the press, so the first move after a
        // press adds only the finger's own travel.
        last.set(event.getX(), event.getY());
        return true;
    }
}
