// Stand-in for the Vertifi check image processing SDK (com.vertifi.imageproc), which no registry
// serves: it finds no check corners in preview frames, and in a picture it takes the check to lie
// in the guide rectangle (or the rectangle it is given), which it crops out and returns as the
// result image, with no deskewing and no black-and-white conversion.
package com.vertifi.imageproc;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.Arrays;

public class ImageProcessing {

    private final boolean front;
    private Bitmap loaded;

    /** A processor for the front (true) or the back of a check. */
    public ImageProcessing(boolean front) {
        this.front = front;
    }

    /**
     * Looks for the check's four corners (x, y pairs) in an NV21 preview frame, inside the display
     * rectangle; the stand-in finds none and reports all corners at 0.
     */
    public static void a(byte[] frame, Rect previewSize, RectF display, int[] corners) {
        Arrays.fill(corners, 0);
    }

    /**
     * Finds the check in the picture: inside crop when given, else inside the guide rectangle
     * (fractions of the picture). Sets the corners and guideBox to what was found and returns
     * that part of the picture.
     */
    public static Bitmap a(Bitmap picture, Point[] corners, ArrayList<String> errors, Rect crop,
            RectF guide, Rect guideBox) {
        Rect found = crop != null ? new Rect(crop)
                : new Rect((int) (guide.left * picture.getWidth()), (int) (guide.top * picture.getHeight()),
                        (int) (guide.right * picture.getWidth()), (int) (guide.bottom * picture.getHeight()));
        if (!found.intersect(0, 0, picture.getWidth(), picture.getHeight()) || found.isEmpty()) {
            errors.add("CheckNotFound");
            return null;
        }
        corners[0] = new Point(found.left, found.top);
        corners[1] = new Point(found.right, found.top);
        corners[2] = new Point(found.right, found.bottom);
        corners[3] = new Point(found.left, found.bottom);
        if (guideBox != null) {
            guideBox.set(found);
        }
        return Bitmap.createBitmap(picture, found.left, found.top, found.width(), found.height());
    }

    /** Straightens the check between the corners; the stand-in returns the picture as it is. */
    public static Bitmap a(Bitmap picture, Point[] corners, ArrayList<String> errors, Rect crop) {
        return picture;
    }

    /** Loads the check image for the result. */
    public void a(Bitmap check) {
        loaded = check;
    }

    /** The result image of the loaded check: a copy of it here. */
    public Bitmap a(ArrayList<String> errors) {
        if (loaded == null) {
            errors.add(front ? "NoFrontImage" : "NoBackImage");
            return null;
        }
        return loaded.copy(Bitmap.Config.ARGB_8888, false);
    }
}
