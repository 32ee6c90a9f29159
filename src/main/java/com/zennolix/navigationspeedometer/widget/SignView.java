/*
 * Draws a square sign whose side is SignConfig.size. setSignConfig supplies the shape, colours,
 * typefaces and units, and setText supplies the speed string; both invalidate so onDraw repaints.
 * onDraw reuses one Paint for the background, the speed and the units label, and sets the colour,
 * typeface and size again before each part.
 */
package com.zennolix.navigationspeedometer.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.zennolix.navigationspeedometer.R;
import com.zennolix.navigationspeedometer.SignConfig;
import com.zennolix.navigationspeedometer.TypefaceFactory;

// Draws the speed on a traffic sign: a circle for style "round", a rectangle for "square",
// with the units label under the speed when units is not empty
public class SignView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Null until setSignConfig is called. onMeasure and onDraw read it without a check, so it must
     * be set before the view is measured.
     */
    private SignConfig config;
    /**
     * Shown until the first setText.
     */
    private String text = "--";

    public SignView(Context context) {
        super(context);
    }

    public void setSignConfig(SignConfig config) {
        this.config = config;
        // Layout is requested as well as a redraw because the measured size comes from the config.
        requestLayout();
        invalidate();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's specs are ignored, so the view is always config.size on each side.
        setMeasuredDimension(config.size, config.size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = config.size;
        // The background gets the alpha in front, e.g. "#444444" with opacity "80" is "#80444444"
        paint.setColor(Color.parseColor("#" + config.opacity + config.backgroundColor.substring(1)));
        if (config.style.equals("round"))
            canvas.drawCircle(size / 2, size / 2, size / 2, paint);
        else
            canvas.drawRect(0, 0, size, size, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.parseColor(config.speedColor));
        paint.setTypeface(TypefaceFactory.typefaceForStyle(config.speedTextStyle));
        paint.setTextSize(size * 0.45f);
        if (config.units.equals("")) {
            // With no units the speed is centred vertically, and ascent is negative: with size
            // 100, ascent -40 and descent 10 the baseline is (100 + 40 - 10) / 2 = 65.
            canvas.drawText(text, size / 2, (size - paint.ascent() - paint.descent()) / 2, paint);
            return;
        }
        canvas.drawText(text, size / 2, size * 0.55f, paint);
        paint.setColor(Color.parseColor(config.unitsColor));
        paint.setTypeface(TypefaceFactory.typefaceForStyle(config.unitsTextStyle));
        paint.setTextSize(size * 0.2f);
        // Any units value other than "kmh" or "kn" picks unitsMi.
        int units = config.units.equals("kmh") ? R.string.unitsKm : config.units.equals("kn") ? R.string.unitsKn : R.string.unitsMi;
        canvas.drawText(getResources().getString(units), size / 2, size * 0.8f, paint);
    }
}
