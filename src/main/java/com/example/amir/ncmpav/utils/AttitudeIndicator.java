/*
 * Draws a horizon into an offscreen bitmap, rotated by roll and shifted by pitch, then shows it
 * clipped to the view's oval. setAttitude stores the angles and invalidates the view. onDraw asks
 * getSrc to repaint the scene and getDst for the cached oval, then composites them with SRC_IN
 * inside a saved layer. onSizeChanged drops both bitmaps so they are rebuilt at the new size.
 */
package com.example.amir.ncmpav.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

/**
 * A view that displays a flight style attitude indicator.
 */
public class AttitudeIndicator extends View {

    private static final boolean LOG_FPS = false;

    /**
     * The pitch that moves the horizon by a full view height: 45 degrees on a 400-pixel view
     * shifts it 200 pixels down.
     */
    private static final float TOTAL_VISIBLE_PITCH_DEGREES = 90f;

    private float mPitch = 0f;
    private float mRoll = 0f;

    private int mWidth;
    private int mHeight;

    // colors for sky, earth and the minor plane
    private static final int EARTH_COLOR = Color.parseColor("#BC000000");
    private static final int MIN_PLANE_COLOR = Color.parseColor("#E8D4BB");
    private static final int SKY_COLOR = Color.parseColor("#FF0000");

    private long frameCountStartedAt = 0;
    private long frameCount = 0;

    /**
     * Both bitmaps match the view size and are created lazily again after onSizeChanged clears
     * them.
     */
    private Bitmap mDstBitmap;
    private Bitmap mSrcBitmap;
    private Canvas mSrcCanvas;

    /**
     * SRC_IN keeps the scene only where the oval mask has alpha, which clips it to the oval.
     */
    private final PorterDuffXfermode mXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

    private final Paint mBitmapPaint = new Paint();
    private final Paint mEarthPaint;
    private final Paint mPitchLadderPaint;
    private final Paint mBottomPitchLadderPaint;
    private final Paint mMinPlanePaint;

    public AttitudeIndicator(Context context) {
        this(context, null);
    }

    public AttitudeIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize paints
        mBitmapPaint.setFilterBitmap(false);

        mEarthPaint = new Paint();
        mEarthPaint.setAntiAlias(true);
        mEarthPaint.setColor(EARTH_COLOR);

        mPitchLadderPaint = new Paint();
        mPitchLadderPaint.setAntiAlias(true);
        mPitchLadderPaint.setColor(Color.WHITE);
        mPitchLadderPaint.setStrokeWidth(3f);

        mBottomPitchLadderPaint = new Paint();
        mBottomPitchLadderPaint.setAntiAlias(true);
        mBottomPitchLadderPaint.setColor(Color.WHITE);
        mBottomPitchLadderPaint.setStrokeWidth(3f);
        mBottomPitchLadderPaint.setAlpha(128);

        mMinPlanePaint = new Paint();
        mMinPlanePaint.setAntiAlias(true);
        mMinPlanePaint.setColor(MIN_PLANE_COLOR);
        mMinPlanePaint.setStrokeWidth(5f);
        mMinPlanePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * Get the pitch of the horizon, in degrees.
     */
    public float getPitch() {
        return mPitch;
    }

    /**
     * Get the roll of the horizon, in degrees.
     */
    public float getRoll() {
        return mRoll;
    }

    /**
     * Set the pitch and roll of the horizon, in degrees.
     */
    public void setAttitude(float pitchDegrees, float rollDegrees) {
        mPitch = pitchDegrees;
        mRoll = rollDegrees;
        // invalidate schedules onDraw, where getSrc redraws the scene with the new angles.
        invalidate();
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // Set to null so getSrc and getDst recreate them at w by h on the next draw.
        mSrcBitmap = null;
        mDstBitmap = null;
    }

    /**
     * The scene bitmap is created on first draw, after onSizeChanged has set mWidth and mHeight,
     * and is reused for every frame until the size changes.
     */
    private Bitmap getSrc() {
        if (mSrcBitmap == null) {
            mSrcBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            mSrcCanvas = new Canvas(mSrcBitmap);
        }

        final Canvas canvas = mSrcCanvas;

        // Integer division happens before the float conversion: a 301-pixel width gives cx 150,
        // not 150.5.
        final float cx = mWidth / 2;
        final float cy = mHeight / 2;

        // fill with sky
        canvas.drawColor(SKY_COLOR);
        // The canvas is reused each frame, so save and restore stop rotations and translations
        // from piling up.
        canvas.save();

        // rotate view with roll
        canvas.rotate(mRoll, cx, cy);

        // move view with pitch
        canvas.translate(0, (mPitch / TOTAL_VISIBLE_PITCH_DEGREES) * mHeight);

        // draw earth
        canvas.drawRect(-mWidth, cy, mWidth * 2, mHeight * 2, mEarthPaint);

        // draw horizon line
        canvas.drawLine(-mWidth, cy, mWidth * 2, cy, mPitchLadderPaint);

        // Two half-transparent lines run from the center down-left and down-right at 45 degrees.
        // With width 240, flength is 20 and fl2 is 70, so they end at (cx-70, cy+70) and (cx+70,
        // cy+70). They are drawn after the transform, so they move with the horizon.
        float angle = 3.5f;
        int flength = mWidth / 12;
        float fl2 = (flength * angle);
        canvas.drawLine(cx, cy, cx - fl2, cy+ fl2, mBottomPitchLadderPaint);
        canvas.drawLine(cx, cy, cx + fl2, cy+ fl2, mBottomPitchLadderPaint);

        // Undoes the roll and pitch before the next frame.
        canvas.restore();

        return mSrcBitmap;
    }

    /**
     * Oval mask drawn once per size. Only its alpha matters to SRC_IN, not its color.
     */
    private Bitmap getDst() {
        if (mDstBitmap == null) {
            mDstBitmap = Bitmap.createBitmap(mWidth, mHeight, Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(mDstBitmap);
            canvas.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            final RectF rect = new RectF(0, 0, mWidth, mHeight);
            canvas.drawOval(rect, paint);
        }
        return mDstBitmap;
    }

    @Override
    public void onDraw(Canvas canvas) {
        Bitmap src = getSrc();
        Bitmap dst = getDst();

        // The offscreen layer holds only the mask and the scene, so SRC_IN tests against the oval
        // rather than whatever is already under the view.
        int sc = saveLayer(canvas);
        canvas.drawBitmap(dst, 0, 0, mBitmapPaint);
        // Set only for the scene draw and cleared right after, so the next frame's mask is drawn
        // with the default mode.
        mBitmapPaint.setXfermode(mXfermode);
        canvas.drawBitmap(src, 0, 0, mBitmapPaint);
        mBitmapPaint.setXfermode(null);
        canvas.restoreToCount(sc);
    }

    /**
     * API 26 and above use the overload without save flags; lower levels pass ALL_SAVE_FLAG.
     */
    private int saveLayer(Canvas canvas) {
        int sc;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sc = canvas.saveLayer(0, 0, mWidth, mHeight, null);
        } else {
            sc = canvas.saveLayer(0, 0, mWidth, mHeight, null, Canvas.ALL_SAVE_FLAG);
        }
        return sc;
    }

    /**
     * Counts frames and logs the total once at least one second has passed since the window began,
     * then starts a new window; the first call starts the first window.
     */
    private void countFps() {
        frameCount++;
        if (frameCountStartedAt == 0) {
            frameCountStartedAt = System.currentTimeMillis();
        }
        long elapsed = System.currentTimeMillis() - frameCountStartedAt;
        if (elapsed >= 1000) {
            Log.i("xx", "FPS: " + frameCount);
            frameCount = 0;
            frameCountStartedAt = System.currentTimeMillis();
        }
    }
}
