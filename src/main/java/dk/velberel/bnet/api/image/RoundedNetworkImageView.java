/*
 * Draws a network-loaded image cropped to a circle, sized to the view's height but capped at 500
 * pixels, with an optional border. onDraw either paints the initials fallback or crops the loaded
 * bitmap once with getCroppedBitmap and caches the result in roundBitmap. setImageUrl sets
 * changedUrl so that the next draw rebuilds that cache. When the drawable holds no bitmap, onDraw
 * asks for a reload a bounded number of times. setBorderColor copies the current border width into
 * the paint, so setBorderWidth must come first for the width to take effect.
 */
package dk.velberel.bnet.api.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.android.volley.toolbox.ImageLoader;

import dk.velberel.bnet.utils.style.NBStyle;

/**
 * Network image view that draws its image cropped to a circle, showing the
 * initials on a colored circle while no image is available.
 */
public class RoundedNetworkImageView extends CustomNetworkImageView {


    /**
     * Created only in setBorderColor, so a nonzero borderWidth needs that call before the view
     * draws.
     */
    private Paint borderPaint;

    /**
     * Recomputed on every border draw from the side length and borderWidth.
     */
    private float borderRadius;

    private int borderWidth;

    private int borderColor;

    private int colorBackground;

    /**
     * Set by setImageUrl and cleared after a successful crop. While it is set, onDraw skips the
     * initials background and tries to rebuild roundBitmap.
     */
    private boolean changedUrl;

    /**
     * Cached circle crop that later draws reuse until changedUrl is set again.
     */
    private Bitmap roundBitmap;

    private String initials;

    /**
     * Set when setImageUrl receives a null URL; onDraw then shows the initials even if a drawable
     * exists.
     */
    private boolean useInitials;

    private final int maxRetrys = 10;

    private int retrys;


    /**
     * The three constructors set the same starting state: no border, no retries, empty initials
     * and no pending URL change.
     */
    public RoundedNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        retrys = 0;
        borderWidth = 0;
        colorBackground = NBStyle.Color.profile_initials_background.intValue();
        initials = "";
        changedUrl =false;
        useInitials = false;
        setDefaultImageResId(0);
    }

    public RoundedNetworkImageView(Context context) {
        super(context);

        retrys = 0;
        borderWidth = 0;
        colorBackground = NBStyle.Color.profile_initials_background.intValue();
        initials = "";
        changedUrl =false;
        useInitials = false;
        setDefaultImageResId(0);
    }

    public RoundedNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        retrys = 0;
        borderWidth = 0;
        colorBackground = NBStyle.Color.profile_initials_background.intValue();
        initials = "";
        changedUrl =false;
        useInitials = false;

        setDefaultImageResId(0);
    }


    /**
     * Stretches the bitmap to an mSize square without keeping its aspect ratio. For example, an
     * 800x600 bitmap with mSize 200 becomes 200x200, and the circle has radius 100 centred at
     * (100,100).
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap, int mSize) {
        Bitmap sbmp = bitmap;

        if (bitmap.getWidth() != mSize || bitmap.getHeight() != mSize) {
            sbmp = Bitmap.createScaledBitmap(bitmap, mSize, mSize, false);
        }

        Bitmap output = Bitmap.createBitmap(sbmp.getWidth(),
                sbmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, sbmp.getWidth(), sbmp.getHeight());

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Starts fully transparent, so pixels outside the circle stay transparent in the output.
        canvas.drawARGB(0,0,0,0);
        paint.setColor(NBStyle.Color.profile_initials_background.intValue());
        canvas.drawCircle(sbmp.getWidth() / 2f, sbmp.getHeight() / 2f,
                sbmp.getWidth() / 2f, paint);
        // SRC_IN keeps the bitmap's pixels only where the circle was painted, so the circle's own
        // color never shows.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sbmp, rect, rect, paint);

        return output;
    }

    /**
     * Paints the fallback: a circle filled with colorBackground, the border if one is set, then
     * the initials centred on top.
     */
    private void setDefaultImage(Canvas canvas, int mSize)
    {

        Paint mBackgroundPaint = new Paint();
        mBackgroundPaint.setColor(this.colorBackground);
        canvas.drawCircle( mSize/2f, mSize/2f, mSize/2f, mBackgroundPaint);

        if (this.borderWidth != 0) {
            Rect r = new Rect();
            r.set(0, 0, mSize, mSize);
            // Example: mSize 100 with borderWidth 4 gives min(97/2, 97/2) = 48.5, pulling the
            // stroke inward so it fits inside the view.
            this.borderRadius = Math.min((r.height() - (borderWidth-1)) / 2f, (r.width() - (borderWidth-1)) / 2f);
            canvas.drawCircle(mSize / 2f, mSize / 2f, borderRadius, borderPaint);
        }
        Paint mTextPaint = new Paint();

        // The text size uses integer division, so mSize 100 gives 33.
        mTextPaint.setTextSize(mSize / 3);
        mTextPaint.setTypeface(NBStyle.Weight.light.typeface());
        mTextPaint.setColor(NBStyle.Color.text_on_colored_backgroound.intValue());
        Rect bounds = new Rect();
        mTextPaint.getTextBounds(initials, 0, initials.length(), bounds);
        // x is the text's left edge and y its baseline. For example, bounds of 40x30 on mSize 100
        // put the text at (30, 65).
        canvas.drawText( initials,mSize/2 - bounds.width()/2, mSize/2 + bounds.height()/2, mTextPaint);
    }

    @Override
    public void onDraw(final Canvas canvas) {

        // A height of 720 gives 500; a height of 200 gives 200.
        int mSize = getHeight() > 500 ? 500 : getHeight();

        ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
        // Resizes only when both dimensions differ from mSize; if one already matches, the layout
        // params are left as they are.
        if(layoutParams.width != mSize && layoutParams.height != mSize) {
            layoutParams.width = mSize;
            layoutParams.height = mSize;
            this.setLayoutParams(layoutParams);
        }


        if (!changedUrl)
            setDefaultImage(canvas, mSize);

        if(roundBitmap == null || changedUrl)
        {

            Drawable drawable = getDrawable();
            Bitmap bitmap;
            if (drawable == null || useInitials) {

                setDefaultImage(canvas, mSize);

                return; // couldn't resolve the URL.
            }

            if(getWidth() == 0 || getHeight() ==0) {
                setDefaultImage(canvas, mSize);
                return;
            }

            // Assumes the drawable is a BitmapDrawable.
            bitmap = ((BitmapDrawable) drawable).getBitmap();


            if (bitmap == null) {
                setDefaultImage(canvas, mSize);
                // The call runs for retrys 1 through 9, at most nine times, until a successful
                // crop or a new URL resets the count.
                if(++retrys < maxRetrys)
                    loadImage(getImageURL());
                return;
            }

            // create the circle image
            roundBitmap = getCroppedBitmap(bitmap.copy(Bitmap.Config.ARGB_8888, true), mSize);
            retrys = 0;
            changedUrl = false;

        }

        // Drawn at the origin at size mSize, which matches the square the view was laid out to.
        canvas.drawBitmap(roundBitmap, 0, 0, null);

        // draw the border
        if(borderWidth != 0)
        {
            Rect r = new Rect();
            r.set(0,0, mSize, mSize);
            borderRadius = Math.min((r.height() - (borderWidth-1)) / 2f, (r.width() - (borderWidth-1)) / 2f);
            canvas.drawCircle(mSize/2f, mSize/2f, borderRadius, borderPaint);
        }


        canvas.save();

    }

    /**
     * Also sets the stroke width from the current borderWidth and requests a redraw.
     */
    public void setBorderColor(int color)
    {
        this.borderColor = color;
        if(borderPaint == null)
            borderPaint = new Paint();
        borderPaint.setColor(borderColor);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    /**
     * Only stores the value: setBorderColor applies it to the paint, and each draw recomputes the
     * radius from it.
     */
    public void setBorderWidth(int width)
    {
        this.borderWidth = width;
    }

    /**
     * changedUrl makes the next draw rebuild the cropped bitmap from the new image. A new URL gets
     * its own reload attempts.
     */
    @Override
    public void setImageUrl(String url, ImageLoader imageLoader) {
        // A null URL switches the view to the initials fallback.
        useInitials = url == null;
        // TextUtils.equals treats two nulls as equal, so passing the same URL again, or null
        // twice, keeps the retry count.
        if (!TextUtils.equals(url, getImageURL())) retrys = 0;
        super.setImageUrl(url, imageLoader);
        changedUrl = true;
    }

    /**
     * No redraw is requested here; the new initials appear on the next draw.
     */
    public void setInitials(String initials) {
        this.initials = initials;
    }
}
