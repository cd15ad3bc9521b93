/*
 * Shows a magnifier over a snapshot of an image: setPreviewImage draws an ImageView into an
 * RGB_565 bitmap once it has been laid out, and attachTo centres the loupe on a target view and
 * makes it visible. onDraw then copies the part of that snapshot under the target's centre, sized
 * like this view, and stretches it over the whole view. It draws the reticule over the magnified
 * point and the zoom frame over everything. attachTo must run after setPreviewImage has finished,
 * because it reads mLeft and mTop. Nothing is drawn until the snapshot, the frame and a reticule
 * all exist.
 */
package ly.appt.newphoto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nineoldandroids.view.ViewHelper;

import ly.appt.R;

public class LoupeView extends FrameLayout {

    private static final String TAG = LoupeView.class.getSimpleName();

    /**
     * Where attachTo places the loupe; set by setPreviewImage, 0 until then.
     */
    private int mLeft = 0;
    private int mTop = 0;

    /**
     * Centre of the attached view in the snapshot's coordinates, set by attachTo; onDraw reads it
     * only when mReticule is set, which attachTo also does.
     */
    private Point mPoint;
    /**
     * Id of the reticule currently decoded into mReticule, so repeat calls with the same id skip
     * decoding.
     */
    private int mResId;

    private Bitmap mReticule;
    private Bitmap mZoomFrame;
    private Bitmap mBitmap;

    public LoupeView(Context context) {
        super(context);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoupeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // FrameLayout skips onDraw by default, so drawing must be switched back on here.
        setWillNotDraw(false);

        mZoomFrame  = BitmapFactory.decodeResource(getResources(), R.drawable.btn_zoom);
    }

    public void setPreviewImage(final Bitmap b, final ImageView imageView) {
        if (imageView != null) {
            // Posted so it runs after the ImageView's layout pass, when its measured size is
            // known.
            imageView.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        DisplayMetrics metrics = getResources().getDisplayMetrics();

                        // Fixed top offset of 66dp, scaled to pixels by the screen density.
                        mTop = (int)(66 * metrics.density);
                        // Half the difference between the image width and the screen width, e.g. a
                        // 1200px image on a 1080px screen gives 60.
                        mLeft = (imageView.getMeasuredWidth() - metrics.widthPixels) / 2;

                        // A view not yet laid out has a zero size and cannot back a bitmap, so the
                        // snapshot is skipped.
                        if (imageView.getMeasuredWidth() > 0 && imageView.getMeasuredHeight() > 0) {
                            mBitmap = Bitmap.createBitmap(imageView.getWidth(), imageView.getHeight(), Bitmap.Config.RGB_565);
                            Canvas c = new Canvas(mBitmap);
                            imageView.draw(c);
                        }
                    } catch (Exception ex) {
                    }
                }
            });
        }
    }

    // resId is the id of the reticule image drawn in the center of the loupe

    public void attachTo(View view, int resId) {
        ViewHelper.setX(this, mLeft);
        ViewHelper.setY(this, mTop);

        mPoint = new Point();
        // ViewHelper.getX includes any translation, so the centre follows the view's drawn
        // position.
        mPoint.x = (int) ViewHelper.getX(view) + (view.getWidth()/2);
        mPoint.y = (int) ViewHelper.getY(view) + (view.getHeight()/2);

        if (mResId != resId) {
            mReticule = BitmapFactory.decodeResource(getResources(), resId);
            mResId = resId;
        }

        setVisibility(VISIBLE);
        // Forces onDraw to redraw the loupe for the new point.
        invalidate();
    }

    public void release() {
        setVisibility(INVISIBLE);

        // Moved off screen by its own size, so it stays hidden even if it is drawn.
        ViewHelper.setX(this, -getMeasuredWidth());
        ViewHelper.setY(this, -getMeasuredHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap != null && mZoomFrame != null && mReticule != null) {
            Rect dst = new Rect(0, 0, super.getMeasuredWidth(), super.getMeasuredHeight());

            switch (super.getVisibility()) {
                case VISIBLE:
                    Rect src = new Rect();
                    // Source rectangle has the loupe's size and is centred on mPoint; an odd size
                    // loses a pixel to the integer halving.
                    src.left = mPoint.x - (super.getMeasuredWidth() / 2);
                    src.right = mPoint.x + (super.getMeasuredWidth() / 2);
                    src.top = mPoint.y - (super.getMeasuredHeight() / 2);
                    src.bottom = mPoint.y + (super.getMeasuredHeight() / 2);

                    int dX = 0;
                    int dY = 0;

                    // Shifts the rectangle back inside the snapshot and keeps the shift in dX.
                    // E.g. a 200px loupe at x=50 gives left -50, so dX=-50 and the source becomes
                    // 0..200.
                    if (src.left < 0) {
                        dX = src.left;
                        src.left -= dX;
                        src.right -= dX;
                    }
                    else if (src.right > mBitmap.getWidth()) {
                        dX = src.right - mBitmap.getWidth();
                        src.left -= dX;
                        src.right -= dX;
                    }

                    if (src.top < 0) {
                        dY = src.top;
                        src.top -= dY;
                        src.bottom -= dY;
                    }
                    else if (src.bottom > mBitmap.getHeight()) {
                        dY = src.bottom - mBitmap.getHeight();
                        src.top -= dY;
                        src.bottom -= dY;
                    }

                    canvas.drawBitmap(mBitmap, src, dst, null);
                    // The reticule is offset by the same shift, so it stays over the point. In the
                    // example above it moves 50px left of centre, over x=50.
                    canvas.drawBitmap(mReticule, ((dst.width()-mReticule.getWidth())/2) + dX, ((dst.height()-mReticule.getHeight())/2) + dY, null);
                    // Frame drawn last so it sits over both the image and the reticule.
                    canvas.drawBitmap(mZoomFrame, null, dst, null);
                    break;

                case INVISIBLE:
                case GONE:
                    Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                    clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                    clearPaint.setColor(Color.TRANSPARENT);
                    clearPaint.setAntiAlias(true);

                    // Clears the view to fully transparent pixels instead of blending over the
                    // previous content.
                    canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                    canvas.drawRect(dst, clearPaint);
                    break;

                default:
                    break;
            }
        }
    }
}
