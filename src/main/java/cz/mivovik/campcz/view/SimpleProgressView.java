/*
 * Draws a bar filled from the left in the accent colour, with its width proportional to a rating
 * on a 0 to 10 scale.
 */
package cz.mivovik.campcz.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import cz.mivovik.campcz.R;

/**
 * Simple progress bar
 */
public class SimpleProgressView extends View {

    private Paint paint;
    private double rating;


    /**
     * Constructor
     */
    public SimpleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    /**
     * Init object
     */
    private void init() {
        paint = new Paint();
        // The paint is built once here and reused on every draw.
        paint.setColor(ContextCompat.getColor(getContext(), R.color.accent));
        paint.setStyle(Paint.Style.FILL);
    }

    public void setRating(double rating) {
        this.rating = rating;

        // Requests a redraw so the new rating appears.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // A rating of 7.5 on a 200 px wide view fills 200 * 7.5 / 10 = 150 px.
        float width = (float) (getWidth() * rating / 10.0);
        float height = getHeight();

        canvas.drawRect(new RectF(0, 0, width, height), paint);
    }
}
