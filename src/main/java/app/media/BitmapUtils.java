/*
 * Decodes image files into bitmaps downsampled toward a requested size, and writes bitmaps out as
 * full-quality JPEG. decodeSampledFile, decodeFile and decodeThumb all lead to
 * decodeSampledBitmap; decodeThumb asks for a fixed 125 by 125. Failures print a stack trace and
 * end in a null result or a plain return.
 */
package app.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class BitmapUtils {

    @Nullable
    public static Bitmap decodeSampledBitmap(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(path);
            // The first pass only fills outWidth and outHeight, so the sample factor can be chosen
            // before any pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
            // Example: a 1920 by 1080 file with a 125 by 125 request gives widthScale ceil(15.36)
            // = 16 and heightScale ceil(8.64) = 9, so 16 is used. A zero request makes the float
            // division infinite, which casts to Integer.MAX_VALUE; the guard below never lets that
            // value through.
            int widthScale = (int) Math.ceil((float) options.outWidth / reqWidth);
            int heightScale = (int) Math.ceil((float) options.outHeight / reqHeight);
            // Sampling applies only when both sides exceed the request. The larger factor wins, so
            // the result fits both bounds. A request of 0 or less (a MATCH_PARENT or WRAP_CONTENT
            // view) has no bound.
            if (reqWidth > 0 && reqHeight > 0 && widthScale > 1 && heightScale > 1) {
                if (widthScale > heightScale) {
                    options.inSampleSize = widthScale;
                } else {
                    options.inSampleSize = heightScale;
                }
            }
            // This must be reset, or the second decode would again return only dimensions and no
            // bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFileDescriptor(fileInputStream.getFD(), null, options);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only after an exception in the try block; a decode that fails without throwing
        // already returned null above.
        return null;
    }

    @Nullable
    public static Bitmap decodeSampledFile(@NonNull File file, int reqWidth, int reqHeight) {
        return decodeSampledBitmap(file.getAbsolutePath(), reqWidth, reqHeight);
    }

    @Nullable
    public static Bitmap decodeFile(@NonNull File frameFile, int reqWidth, int reqHeight) {
        return decodeSampledFile(frameFile, reqWidth, reqHeight);
    }

    @Nullable
    public static Bitmap decodeThumb(@NonNull File thumbFile) {
        return decodeSampledFile(thumbFile, 125, 125);
    }

    public static void saveJpeg(Bitmap bitmap, String path) {
        OutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            // Quality 100 is the highest JPEG quality. The stream is closed in the finally block
            // whether or not compress succeeds.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
