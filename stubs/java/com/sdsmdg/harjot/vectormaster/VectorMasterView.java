// Stand-in for vectormaster's VectorMasterView (not served here): draws the filled paths of the
// vector drawable named by app:vector_src, scaled to fit the view, and hands out each path by name.
package com.sdsmdg.harjot.vectormaster;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.sdsmdg.harjot.vectormaster.models.PathModel;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class VectorMasterView extends View {
    private static final String APP_NS = "http://schemas.android.com/apk/res-auto";
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final List<PathModel> pathModels = new ArrayList<>();
    private final Matrix matrix = new Matrix();
    private float viewportWidth;
    private float viewportHeight;

    public VectorMasterView(Context context) {
        super(context);
    }

    public VectorMasterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int vectorId = attrs == null ? 0 : attrs.getAttributeResourceValue(APP_NS, "vector_src", 0);
        if (vectorId != 0) {
            loadVector(vectorId);
        }
    }

    public PathModel getPathModelByName(String name) {
        for (PathModel pathModel : pathModels) {
            if (name.equals(pathModel.getName())) {
                return pathModel;
            }
        }
        return null;
    }

    private void loadVector(int vectorId) {
        try (XmlResourceParser parser = getResources().getXml(vectorId)) {
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    viewportWidth = parser.getAttributeFloatValue(ANDROID_NS, "viewportWidth", 0);
                    viewportHeight = parser.getAttributeFloatValue(ANDROID_NS, "viewportHeight", 0);
                } else if ("path".equals(parser.getName())) {
                    int colorId = parser.getAttributeResourceValue(ANDROID_NS, "fillColor", 0);
                    int color = colorId != 0 ? getResources().getColor(colorId, null)
                            : parser.getAttributeIntValue(ANDROID_NS, "fillColor", 0);
                    pathModels.add(new PathModel(this, parser.getAttributeValue(ANDROID_NS, "name"),
                            parsePathData(parser.getAttributeValue(ANDROID_NS, "pathData")), color));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            throw new IllegalArgumentException("Cannot read vector resource " + vectorId, e);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (viewportWidth <= 0 || viewportHeight <= 0) {
            return;
        }
        matrix.setRectToRect(new RectF(0, 0, viewportWidth, viewportHeight),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.save();
        canvas.concat(matrix);
        for (PathModel pathModel : pathModels) {
            pathModel.draw(canvas);
        }
        canvas.restore();
    }

    /** Reads SVG path data with the commands M L H V C Z, absolute (upper case) and relative. */
    static Path parsePathData(String data) {
        Path path = new Path();
        float[] args = new float[6];
        float x = 0, y = 0, startX = 0, startY = 0;
        char command = 0;
        int i = 0;
        while (i < data.length()) {
            char c = data.charAt(i);
            if (c == ',' || Character.isWhitespace(c)) {
                i++;
                continue;
            }
            if (Character.isLetter(c)) {
                command = c;
                i++;
                if (c == 'Z' || c == 'z') {
                    path.close();
                    x = startX;
                    y = startY;
                }
                continue;
            }
            int count = argumentCount(command);
            for (int k = 0; k < count; k++) {
                i = readNumber(data, i, args, k);
            }
            boolean relative = Character.isLowerCase(command);
            float originX = relative ? x : 0, originY = relative ? y : 0;
            switch (Character.toUpperCase(command)) {
                case 'M':
                    x = originX + args[0];
                    y = originY + args[1];
                    path.moveTo(x, y);
                    startX = x;
                    startY = y;
                    command = relative ? 'l' : 'L';
                    break;
                case 'L':
                    x = originX + args[0];
                    y = originY + args[1];
                    path.lineTo(x, y);
                    break;
                case 'H':
                    x = originX + args[0];
                    path.lineTo(x, y);
                    break;
                case 'V':
                    y = originY + args[0];
                    path.lineTo(x, y);
                    break;
                default:
                    path.cubicTo(originX + args[0], originY + args[1], originX + args[2], originY + args[3],
                            originX + args[4], originY + args[5]);
                    x = originX + args[4];
                    y = originY + args[5];
                    break;
            }
        }
        return path;
    }

    private static int argumentCount(char command) {
        switch (Character.toUpperCase(command)) {
            case 'M':
            case 'L':
                return 2;
            case 'H':
            case 'V':
                return 1;
            case 'C':
                return 6;
            default:
                throw new IllegalArgumentException("Unsupported path command '" + command + "'");
        }
    }

    /** Reads one number at or after i into args[k]; a sign or a second dot starts the next number. */
    private static int readNumber(String data, int i, float[] args, int k) {
        while (i < data.length() && (data.charAt(i) == ',' || Character.isWhitespace(data.charAt(i)))) {
            i++;
        }
        int start = i;
        if (i < data.length() && (data.charAt(i) == '-' || data.charAt(i) == '+')) {
            i++;
        }
        boolean dot = false;
        while (i < data.length()) {
            char c = data.charAt(i);
            if (Character.isDigit(c)) {
                i++;
            } else if (c == '.' && !dot) {
                dot = true;
                i++;
            } else if ((c == 'e' || c == 'E') && i > start) {
                i++;
                if (i < data.length() && (data.charAt(i) == '-' || data.charAt(i) == '+')) {
                    i++;
                }
            } else {
                break;
            }
        }
        args[k] = Float.parseFloat(data.substring(start, i));
        return i;
    }
}
