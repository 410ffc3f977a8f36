/*
 * Draws a filled round bullet in the leading margin of a text span, with a set radius and a gap
 * before the text. The margin width and the bullet's position both come from the radius. The
 * paint's style and color are restored after drawing so that later text is drawn unchanged.
 */
package com.zenmebex.android.util;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.LeadingMarginSpan;

public class BulletSpanWithRadius implements LeadingMarginSpan {
    private final int mGapWidth;
    private final int mBulletRadius;
    private final boolean mWantColor;
    private final int mColor;
    private Path mBulletPath = null;

    /**
     * The color override stays off, so the bullet uses whatever color the paint already has.
     */
    public BulletSpanWithRadius(int gapWidth, int bulletRadius) {
        mGapWidth = gapWidth;
        mWantColor = false;
        mColor = 0;
        mBulletRadius = bulletRadius;
    }

    @Override
    public int getLeadingMargin(boolean aboveList) {
        // Diameter plus gap: a radius of 4 with a gap of 10 reserves 18 pixels.
        return 2 * mBulletRadius + mGapWidth;
    }

    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
            int top, int baseline, int bot, CharSequence text,
            int start, int end, boolean aboveList, Layout layout) {
        // Draws only when this line begins where the span begins, so a wrapped paragraph gets a
        // single bullet.
        if (((Spanned) text).getSpanStart(this) == start) {
            Paint.Style  prevStyle = p.getStyle();
            int prevColor = 0;

            if (mWantColor) {
                prevColor = p.getColor();
                p.setColor(mColor);
            }

            p.setStyle(Paint.Style.FILL);

            if (c.isHardwareAccelerated()) {
                // The path is built once per span, from its own radius.
                if (mBulletPath == null) {
                    mBulletPath = new Path();
                    // The hardware path uses 1.2 times the radius, so this bullet is a little
                    // larger than the one drawn in software.
                    mBulletPath.addCircle(0.0f, 0.0f, mBulletRadius * 1.2f, Path.Direction.CW);
                }

                c.save();
                // dir is -1 on right-to-left lines, so the offset moves the center into the margin
                // from whichever edge x marks; vertically the bullet sits midway between top and
                // bot.
                c.translate(x + dir * (mBulletRadius * 1.2f + 1.0f), (top + bot) / 2.0f);
                c.drawPath(mBulletPath, p);
                c.restore();
            } else {
                c.drawCircle(x + dir * (mBulletRadius + 1), (top + bot) / 2.0f, mBulletRadius, p);
            }

            if (mWantColor) {
                p.setColor(prevColor);
            }

            p.setStyle(prevStyle);
        }
    }
}
