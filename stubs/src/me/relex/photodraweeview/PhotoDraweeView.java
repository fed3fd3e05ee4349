package me.relex.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for the PhotoDraweeView library, which is not served here: a Fresco SimpleDraweeView
 * that takes the decoded image size and zooms by pinching (1x to 4x, around the fingers).
 */
public class PhotoDraweeView extends SimpleDraweeView {
    private float scale = 1f;
    private float focusX;
    private float focusY;
    private final ScaleGestureDetector scaleDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                scale = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor()));
                focusX = detector.getFocusX();
                focusY = detector.getFocusY();
                invalidate();
                return true;
            }
        });
    }

    /** Fits the view's aspect ratio to the decoded image. */
    public void update(int imageWidth, int imageHeight) {
        if (imageWidth > 0 && imageHeight > 0) {
            setAspectRatio(imageWidth / (float) imageHeight);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        return scaleDetector.isInProgress() || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.scale(scale, scale, focusX, focusY);
        super.onDraw(canvas);
        canvas.restore();
    }
}
