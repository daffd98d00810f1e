/*
 * Draws a red filled triangle used as a tuning needle, sized from the width and height given to
 * the constructor. The three corner points sA, sB and sC are its only geometry. rotateMarker
 * recomputes them around BASE from the rest position, and draw traces a new path through them on
 * each call.
 */
package com.ralsafen.baglamatuner;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.drawable.Drawable;

public class Marker extends Drawable {
    Path p ;
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    float MARKER_LENGTH = 170;          // Marker uzunluğu.
    float MARKER_BASE_LENGTH = 6;       // Marker temel uzunluğu.
    Point BASE = new Point(100,230);


    Point sA,sB,sC; // Üçgen özellikleri

    public Marker(int w, int h) {
        paint.setStrokeWidth(2); // İğnenin çizgi kalınlığı
        paint.setColor(Color.RED); // İğnenin rengi
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);


        // With h = 200 the needle is 164 px long, its base sits at y 180 and its tip at y 16,
        // centred horizontally.
        MARKER_LENGTH =  h*0.82f;
        MARKER_BASE_LENGTH = 6 ;
        BASE.x = w/2;
        BASE.y = (int)(h*0.90f);

        sA = new Point(BASE.x ,(int)(BASE.y-MARKER_LENGTH));
        sB = new Point((int)(BASE.x - MARKER_BASE_LENGTH/2.0f),BASE.y);
        sC = new Point((int)(BASE.x + MARKER_BASE_LENGTH /2.0f),BASE.y);
    }

    @Override
    public void draw(Canvas canvas) {
        p = new Path();
        p.setFillType(Path.FillType.EVEN_ODD);
        p.moveTo(sA.x,sA.y);
        p.lineTo(sB.x,sB.y);
        p.lineTo(sC.x,sC.y);
        p.lineTo(sA.x,sA.y);
        p.close();
        canvas.drawPath(p,paint);

    }

    /**
     * Rotation is absolute, not cumulative. The tip moves to BASE + L·(sin rad, −cos rad) and the
     * base corners to BASE ∓ 3·(cos rad, sin rad), so positive radians tilt the tip to the right.
     */
    public void rotateMarker(float rad)
    {
        sA.x = (int)(BASE.x + MARKER_LENGTH*Math.sin(rad));
        sA.y = (int)(BASE.y - MARKER_LENGTH + MARKER_LENGTH*(1-Math.cos(rad)));

        sB.x = (int)(BASE.x - MARKER_BASE_LENGTH/2.0f + MARKER_BASE_LENGTH /2.0f*(1-Math.cos(rad)));
        sB.y = (int)(BASE.y - MARKER_BASE_LENGTH/2.0f*Math.sin(rad));

        sC.x = (int)(BASE.x + MARKER_BASE_LENGTH /2.0f - MARKER_BASE_LENGTH /2.0f*(1-Math.cos(rad)));
        sC.y = (int)(BASE.y + MARKER_BASE_LENGTH /2.0f*Math.sin(rad));
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    @Override
    public void setAlpha(int i) {

    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {

    }


}
