// Stand-in for vectormaster's PathModel (not served here): one named, filled path of a
// VectorMasterView; changing its fill redraws the owning view.
package com.sdsmdg.harjot.vectormaster.models;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

public class PathModel {
    private final View owner;
    private final String name;
    private final Path path;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fillColor;
    private float fillAlpha = 1f;

    public PathModel(View owner, String name, Path path, int fillColor) {
        this.owner = owner;
        this.name = name;
        this.path = path;
        this.fillColor = fillColor;
        paint.setStyle(Paint.Style.FILL);
    }

    public String getName() {
        return name;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        owner.invalidate();
    }

    public void setFillAlpha(float fillAlpha) {
        this.fillAlpha = fillAlpha;
        owner.invalidate();
    }

    /** Draws the path in viewport coordinates; the caller sets up the scaling. */
    public void draw(Canvas canvas) {
        paint.setColor(fillColor);
        paint.setAlpha(Math.round(Color.alpha(fillColor) * fillAlpha));
        canvas.drawPath(path, paint);
    }
}
