/*
 * Draws a ring-shaped progress indicator: setProgress clamps the value and asks for a redraw, and
 * onDraw sizes everything from the view's smaller side, painting the grey track, the arc and the
 * centred text with one shared Paint.
 */
package cc.garbelix.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular percentage: a grey ring, a coloured arc from the top for the progress (0 to 100) and
 * the percentage in the middle.
 */
public class RoundProgressBar extends View {
    private static final int MAX = 100;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int progress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, e.g. 130 becomes 100 and -5 becomes 0, so the arc never sweeps past a
        // full circle or backwards.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float ringWidth = 4 * density;
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the smaller side minus the ring width keeps the stroke, which is centred on the
        // circle, inside the view; e.g. a 100x80 view at density 2 gives ringWidth 8 and radius
        // 32.
        float radius = size / 2f - ringWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(ringWidth);
        paint.setColor(0xFFE5E5E5);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setColor(0xFFFF5A7E);
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at -90 degrees, the top, and sweeps clockwise 3.6 degrees per percent, e.g. 25
        // gives a quarter arc of 90 degrees.
        canvas.drawArc(oval, -90, 360f * progress / MAX, false, paint);

        // The paint was left in stroke mode by the ring and arc, so it is switched back to fill
        // for solid text.
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(size / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        String text = progress + "%";
        // Shifting the baseline by half of ascent plus descent puts the text's vertical middle at
        // cy.
        float textY = cy - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, cx, textY, paint);
    }
}
