package com.ralnodor.multimediapicker.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows one picture behind a crop frame with the aspect ratio of the output size. A drag moves
 * the picture and a pinch scales it; the picture always covers the frame. getCroppedBitmap gives
 * what lies inside the frame, at the output size.
 */
public class CropImageView extends View implements OnGestureListener {
    // The picture can be enlarged up to this many times the size at which it just covers the frame.
    private static final float MAX_ZOOM = 8f;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private RectF frame = new RectF();
    private int outputX = 300, outputY = 300;
    private float minScale = 1f;
    private float lastX, lastY;
    private Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private Paint maskPaint = new Paint();
    private Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ScaleGestureDetector scaleDetector;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                CropImageView.this.onScale(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
    }

    /**
     * Size of the cropped picture; the frame takes its aspect ratio.
     */
    public void setCropSize(int outputX, int outputY) {
        this.outputX = outputX;
        this.outputY = outputY;
        layoutFrame();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutFrame();
    }

    /**
     * The part of the picture inside the frame, outputX x outputY pixels.
     */
    public Bitmap getCroppedBitmap() {
        if (bitmap == null || frame.isEmpty()) {
            return null;
        }
        Bitmap cropped = Bitmap.createBitmap(outputX, outputY, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(cropped);
        // Transparent parts of the picture come out white.
        canvas.drawColor(Color.WHITE);
        Matrix m = new Matrix(matrix);
        m.postTranslate(-frame.left, -frame.top);
        m.postScale(outputX / frame.width(), outputY / frame.height());
        canvas.drawBitmap(bitmap, m, bitmapPaint);
        return cropped;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutFrame();
    }

    /**
     * Centres the largest frame of the output's aspect ratio that fits with a margin, and the
     * picture scaled to just cover it.
     */
    private void layoutFrame() {
        float margin = 16 * getResources().getDisplayMetrics().density;
        float width = getWidth() - 2 * margin, height = getHeight() - 2 * margin;
        if (width <= 0 || height <= 0) {
            return;
        }
        float aspect = (float) outputX / outputY;
        if (width / height > aspect) {
            width = height * aspect;
        } else {
            height = width / aspect;
        }
        frame.set((getWidth() - width) / 2, (getHeight() - height) / 2, (getWidth() + width) / 2, (getHeight() + height) / 2);
        if (bitmap != null) {
            minScale = Math.max(frame.width() / bitmap.getWidth(), frame.height() / bitmap.getHeight());
            matrix.setScale(minScale, minScale);
            matrix.postTranslate(frame.centerX() - bitmap.getWidth() * minScale / 2, frame.centerY() - bitmap.getHeight() * minScale / 2);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || frame.isEmpty()) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        canvas.drawRect(0, 0, getWidth(), frame.top, maskPaint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), maskPaint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, maskPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // The drag follows the middle of the fingers on the screen; a finger lifting is left out.
        int action = event.getActionMasked();
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i);
                y += event.getY(i);
                count++;
            }
        }
        x /= count;
        y /= count;
        if (action == MotionEvent.ACTION_MOVE) {
            onDrag(x - lastX, y - lastY);
        }
        lastX = x;
        lastY = y;
        return true;
    }

    @Override
    public void onDrag(float dx, float dy) {
        matrix.postTranslate(dx, dy);
        keepFrameCovered();
    }

    @Override
    public void onFling(float startX, float startY, float velocityX, float velocityY) {
        // No inertia: the picture stays where the drag left it.
    }

    @Override
    public void onScale(float scaleFactor, float focusX, float focusY) {
        float[] values = new float[9];
        matrix.getValues(values);
        float scale = values[Matrix.MSCALE_X];
        scaleFactor = Math.max(minScale / scale, Math.min(scaleFactor, minScale * MAX_ZOOM / scale));
        matrix.postScale(scaleFactor, scaleFactor, focusX, focusY);
        keepFrameCovered();
    }

    private void keepFrameCovered() {
        if (bitmap == null) {
            return;
        }
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        float dx = 0, dy = 0;
        if (image.left > frame.left) {
            dx = frame.left - image.left;
        } else if (image.right < frame.right) {
            dx = frame.right - image.right;
        }
        if (image.top > frame.top) {
            dy = frame.top - image.top;
        } else if (image.bottom < frame.bottom) {
            dy = frame.bottom - image.bottom;
        }
        matrix.postTranslate(dx, dy);
        invalidate();
    }
}
