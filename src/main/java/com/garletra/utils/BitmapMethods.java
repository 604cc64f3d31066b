/*
 * Loads, scales, crops and decorates Android bitmaps. File and resource decoding use two passes.
 * First a bounds-only decode fills BitmapFactory.Options with the image size. Then
 * calculateInSampleSize turns that size and a requested size into a sample size, and a second
 * decode uses it. Remote images are fetched through URLConnection and decoded in one pass. The
 * video snapshot methods overlay the platform play icon centred on a thumbnail. All methods are
 * static and share only TAG.
 */
package com.garletra.utils;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.braravia.obsidian4K.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class BitmapMethods {
    private static final String TAG = BitmapMethods.class.getName();

    /**
     * With no cursor the URI's own path is returned. Otherwise the result is the DATA column of
     * the first row, and the cursor is closed before returning.
     */
    private static String getRealPathFromURI(Context ctx, Uri contentUri) {
        Cursor cursor = ctx.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return contentUri.getPath();
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            String path = cursor.getString(idx);
            cursor.close();
            return path;
        }
    }

    /**
     * Passing 0 for the size keeps the bitmap's own dimensions.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        return getRoundedCornerBitmap(bitmap, 0, 0);
    }


    /**
     * If either set_x or set_y is 0, the source size is kept. Otherwise the source is first scaled
     * to exactly set_x by set_y, ignoring aspect ratio. Null input returns null.
     */
    private static Bitmap getRoundedCornerBitmap(Bitmap bitmap, int set_x, int set_y) {

        if (bitmap == null) {
            Log.d(TAG, "RoundedCornerBitmap - null");
            return null;
        }
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect;
        final RectF rectF;

        int x, y;
        Bitmap new_bitmap;
        if (set_x == 0 || set_y == 0) {
            x = bitmap.getWidth();
            y = bitmap.getHeight();
            new_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            Log.w(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            rect = new Rect(0, 0, x, y);
            rectF = new RectF(rect);

        } else {

            x = set_x;
            y = set_y;

            new_bitmap = Bitmap.createBitmap(x, y, Bitmap.Config.ARGB_8888);
            bitmap = Bitmap.createScaledBitmap(bitmap, x, y, true);
            Log.w(TAG, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \ufffd\ufffd x:" + x + " y:" + y);
            rect = new Rect(0, 0, x, y);
            rectF = new RectF(rect);
        }

        final float roundPx = 6; // радиус

        final Canvas canvas = new Canvas(new_bitmap);

        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent, so the corners outside the rounded rectangle
        // stay alpha 0.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        // With SRC_IN, the next draw keeps source pixels only where the rounded rectangle was
        // painted. This is what cuts the corners, so it must follow drawRoundRect.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rects are both the full x by y area. The bitmap is copied one to
        // one, which in the scaled branch relies on the scaling just done.
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return new_bitmap;
    }

    /**
     * Builds a micro thumbnail from the local video path and centres the play icon on it. A null
     * thumbnail returns null. Any exception while merging returns the gallery_place_video
     * placeholder instead.
     */
    public static Bitmap VideoSnapshot2(String video_url, Context ctx) {

        Log.i(TAG, "Take video snapshot..");
        Bitmap thumbnail;
        thumbnail = ThumbnailUtils.createVideoThumbnail(video_url, MediaStore.Video.Thumbnails.MICRO_KIND);
        Log.i(TAG, "Flag1 snapshot..");

        Bitmap playIcon = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_media_play);

        Log.i(TAG, "Flag2 snapshot..");

        Log.i(TAG, "Merging images...");
        Bitmap mergedThumbnail = null;

        if (thumbnail != null) {
            try {
                int bmp_w = thumbnail.getWidth(); // the width of the selected thumbnail
                int bmp_h = thumbnail.getHeight();

                int play_w = playIcon.getWidth(); // the width of the selected play icon
                int play_h = playIcon.getHeight();


                // Centring offsets, for example a 96x96 thumbnail and a 48x48 icon give (24, 24).
                // An icon larger than the thumbnail gives negative offsets and is clipped.
                int play_center_x = (bmp_w - play_w) / 2;
                int play_center_y = (bmp_h - play_h) / 2;

                mergedThumbnail = Bitmap.createBitmap(bmp_w, bmp_h, thumbnail.getConfig());

                Canvas canvas = new Canvas(mergedThumbnail);
                // The identity Matrix draws the thumbnail at the origin, unscaled.
                canvas.drawBitmap(thumbnail, new Matrix(), null);
                canvas.drawBitmap(playIcon, play_center_x, play_center_y, null);
            } catch (Exception e) {
                Log.e(TAG, "Video file preview is impossible, probably file is corrupted");
                mergedThumbnail = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.gallery_place_video);
            }
        }


        return mergedThumbnail;
    }

    /**
     * Downloads and decodes the URL as an image, not as a video. It scales the image to 100x100
     * and overlays the centred play icon. IOExceptions other than file-not-found propagate to the
     * caller.
     */
    public static Bitmap VideoSnapshot(String video_url, Context ctx) throws MalformedURLException, IOException {

        Log.i(TAG, "Take video snapshot..");
        Bitmap thumbnail;
        thumbnail = Bitmap.createScaledBitmap(drawable_from_url(video_url, 100, 100), 100, 100, false);
        Bitmap playIcon = BitmapFactory.decodeResource(ctx.getResources(), android.R.drawable.ic_media_play);

        Log.i(TAG, "Merging images...");
        Bitmap mergedThumbnail = null;

        int bmp_w = thumbnail.getWidth(); // the width of the selected thumbnail
        int bmp_h = thumbnail.getHeight();

        int play_w = playIcon.getWidth(); // the width of the selected play icon
        int play_h = playIcon.getHeight();

        int play_center_x = (bmp_w - play_w) / 2;
        int play_center_y = (bmp_h - play_h) / 2;

        Log.i(TAG, "[bmp_w: " + bmp_w + "bmp_h: " + bmp_h + "], [play_w: " + play_w + "play_h: " + play_h
                + "], [play_center_x: " + play_center_x + "play_center_y: " + play_center_y + "]");
        mergedThumbnail = Bitmap.createBitmap(bmp_w, bmp_h, thumbnail.getConfig());

        Canvas canvas = new Canvas(mergedThumbnail);
        canvas.drawBitmap(thumbnail, new Matrix(), null);
        canvas.drawBitmap(playIcon, play_center_x, play_center_y, null);

        return mergedThumbnail;
    }

    /**
     * Passes null as the fallback, so an undecodable or missing image yields null.
     */
    private static Bitmap drawable_from_url(String url, int w, int h) throws MalformedURLException, IOException {
        return bitmap_from_url(url, w, h, null);
    }

    /**
     * Fetches the URL content as a stream and decodes it. If x or y is 0 the bitmap keeps its
     * size; otherwise it is scaled to exactly x by y. A failed decode or FileNotFoundException
     * returns no_image; other IOExceptions are thrown to the caller.
     */
    private static Bitmap bitmap_from_url(String url, int x, int y, Bitmap no_image) throws MalformedURLException,
            IOException {
        Bitmap myBitmap;
        Log.i(TAG, "Start connection, w=" + x + " h=" + y + "; URL = " + url);
        try {
            URLConnection connection = new URL(url).openConnection();
            InputStream stream = (InputStream) connection.getContent();
            myBitmap = BitmapFactory.decodeStream(stream);
            stream.close();

            Log.i(TAG, "draw from url - connect OK");

            if (myBitmap == null) {
                myBitmap = no_image;
                return myBitmap;
            }

            if (x == 0 || y == 0) {

                int w = myBitmap.getWidth();
                int h = myBitmap.getHeight();

            } else {
                Log.i(TAG, "w: " + x + " h: " + y);
                myBitmap = Bitmap.createScaledBitmap(myBitmap, x, y, true);
                Log.i(TAG, "deocde bitmap stream OK");
            }

            return myBitmap;

        } catch (FileNotFoundException fnf) {
            myBitmap = no_image;
            Log.w(TAG, "draw from url - file NOT FOUND :" + url);
        }
        return myBitmap;
    }

    /**
     * Expects options already filled by a bounds-only decode. The ratio is taken on the shorter
     * side: height/reqHeight for landscape, width/reqWidth otherwise, rounded. For example,
     * 4000x3000 with a 1000x750 request gives round(3000/750) = 4. A size within the request gives
     * 1. A compared side under half its request rounds to 0.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        Log.w(TAG, "req_width:" + reqWidth + " w:" + width + " req_height:" + reqHeight + " h:" + height);

        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                Log.w(TAG, "width > height w:" + width + " h:" + height);
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                Log.w(TAG, "width <= height w:" + width + " h:" + height);
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        Log.w(TAG, "inSampleSize: " + inSampleSize);
        return inSampleSize;
    }


    /**
     * First pass sets inJustDecodeBounds so only outWidth and outHeight are filled and no pixels
     * are allocated. It must be reset to false before the second pass, which returns the real
     * bitmap.
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {

        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, resId, options);
    }

    /**
     * Passes the image's own size as the request, so neither side exceeds it and inSampleSize is
     * always 1. The result is a full-resolution decode.
     */
    private static Bitmap decodeSampledBitmap(String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        options.inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Log.w(TAG, "new inSampleSize: " + options.inSampleSize + "; outWidth: " + options.outWidth + "; outHeight: "
                + options.outHeight);
        return BitmapFactory.decodeFile(photoPath, options);

    }

    /**
     * Same full-resolution decode as the private single-argument version: the sample size is
     * always 1.
     */
    public static Bitmap decodeSampledBitmap(Context context, String photoPath) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        options.inSampleSize = calculateInSampleSize(options, options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        Log.w(TAG, "new inSampleSize: " + options.inSampleSize + "; outWidth: " + options.outWidth + "; outHeight: "
                + options.outHeight);

        return BitmapFactory.decodeFile(photoPath, options);

    }

    /**
     * Two-pass decode of a file, shrunk toward reqWidth by reqHeight.
     */
    public static Bitmap decodeSampledBitmap(String photoPath, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Log.w(TAG,
                "new inSampleSize: " + options.inSampleSize + "; reqHeight: " + reqHeight + "; reqWidth: " + reqWidth);
        return BitmapFactory.decodeFile(photoPath, options);

    }


    public static Bitmap decodeStreamBitmap(InputStream isBm, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = false;

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        Log.w(TAG,
                "(stream) new inSampleSize: " + options.inSampleSize + "; reqHeight: " + reqHeight + "; reqWidth: " + reqWidth);
        return BitmapFactory.decodeStream(isBm, null, options);

    }

    /**
     * Returns width divided by height, for example 1920x1080 gives about 1.78. A string containing
     * "http" is fully downloaded and decoded; a failed fetch or decode leaves the result at 0. Any
     * other string is treated as a local path and read bounds-only.
     */
    public static double getBitmapRatioWidthToHeight(String file) {
        Log.w(TAG, "aspectRatio file " + file);

        double aspectratio = 0;
        Bitmap Bmp = null;

        if (file.contains("http")) {
            try {
                URLConnection connection;
                try {
                    connection = new URL(file).openConnection();
                    InputStream stream = (InputStream) connection.getContent();
                    Bmp = BitmapFactory.decodeStream(stream);
                    stream.close();
                } catch (FileNotFoundException fnf) {
                    Log.w(TAG, "getBitmapAspectRatio - file NOT FOUND :" + file);
                }
                if (Bmp == null) {
                    System.out.println("The Bitmap is NULL");
                } else {
                    double w = Bmp.getWidth();
                    double h = Bmp.getHeight();
                    aspectratio = w * 1.0 / h * 1.0;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            Log.w(TAG, "BEFORE >> " + options.outWidth + "; outHeight: " + options.outHeight + ";");
            BitmapFactory.decodeFile(file, options);

            options.inJustDecodeBounds = false;
            Log.w(TAG, "A_outWidth: " + options.outWidth + "; outHeight: " + options.outHeight + "; R: " + aspectratio);

            // Multiplying by 1.0 makes this floating-point division; integer division would give 1
            // for 1920/1080.
            aspectratio = options.outWidth * 1.0 / options.outHeight * 1.0;

        }
        return aspectratio;
    }


    /**
     * Only strings containing "http" are fetched. Anything else, a missing file, a failed decode
     * or any exception gives null.
     */
    public static Bitmap decodeBitmapByURL(String file) {
        Log.w(TAG, "decodeBitmapByURL file: " + file);


        if (file.contains("http")) {
            try {
                URLConnection connection;
                try {
                    connection = new URL(file).openConnection();
                    InputStream stream = (InputStream) connection.getContent();
                    Bitmap bitmap = BitmapFactory.decodeStream(stream);
                    stream.close();
                    return bitmap;
                } catch (FileNotFoundException fnf) {
                    Log.e(TAG, "file NOT FOUND :" + file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Cuts the largest centred square. For example, 1200x800 gives an 800x800 square starting at x
     * 200; 800x1200 starts at y 200.
     */
    public static Bitmap cropBitmap(Bitmap b) {
        Log.w(TAG, "cropCenter, W: " + b.getWidth() + " H: " + b.getHeight());

        Bitmap cropped_img = null; // cropping the image of square dimensions
        final int offset, side_length;

        if (b.getWidth() >= b.getHeight()) {

            side_length = b.getHeight();
            offset = (b.getWidth() - b.getHeight()) / 2;
            Log.w(TAG, " offset: " + offset + " side_length: " + side_length);
            cropped_img = Bitmap.createBitmap(b, offset, 0, side_length, side_length);
        } else {

            side_length = b.getWidth();
            offset = (b.getHeight() - b.getWidth()) / 2;
            Log.w(TAG, " offset: " + offset + " side_length: " + side_length);
            cropped_img = Bitmap.createBitmap(b, 0, offset, side_length, side_length);
        }
        Log.w(TAG, "w: " + cropped_img.getWidth() + " h: " + cropped_img.getHeight() + " offset: " + offset
                + " side_length: " + side_length);
        return cropped_img;
    }

    /**
     * Width and height are absolute differences, but the origin is (x1, y1) as given. For example,
     * (10, 20, 110, 70) cuts 100x50 at (10, 20). x1 and y1 must be the top-left corner, and the
     * region must lie inside the bitmap or createBitmap throws IllegalArgumentException.
     */
    public static Bitmap cropBitmap(Bitmap b, int x1, int y1, int x2, int y2) {
        Bitmap cropped_img = null;

        final int bmW = b.getWidth();
        final int bmH = b.getHeight();

        final int w = Math.abs(x2 - x1);
        final int h1 = Math.abs(y2 - y1);


        Log.w(TAG, "cropCenterXY, W: " + bmW + " H: " + bmH + "x1:" + x1 + "y1:" + y1 + "x2:" + x2 + "y2:" + y2
                + "\n" + "width: " + w + "\n" + "height: " + h1);

        cropped_img = Bitmap.createBitmap(b, x1, y1, w, h1);
        return cropped_img;

    }

    /**
     * Bounds-only decode: reads the width without allocating pixels.
     */
    public static int getBitmapWidth(String photoPath) {
        Log.w(TAG, "aspectRatio");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photoPath, options);

        Log.w(TAG, "outWidth: " + options.outWidth + "; outHeight: " + options.outHeight);

        return options.outWidth;
    }

    /**
     * Full-size decode through the private decodeSampledBitmap, whose sample size is always 1.
     */
    public static Bitmap getImage(String file) {
        Log.w(TAG, "Before getImage()");

        return decodeSampledBitmap(file);
    }


    public static Drawable getImageDrawable(Context ctx, int i) {

        Log.w(TAG, "Before getImage()");

        // i is a drawable resource id resolved against ctx's theme.
        return ContextCompat.getDrawable(ctx, i);
    }
}
