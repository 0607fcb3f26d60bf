/*
 * Loads, scales, tints, saves, caches and opens images, all through one shared instance.
 * loadBitmap decodes a file in two passes: it reads the bounds first, then decodes with a
 * power-of-two sample size from calculateInSampleSize aimed at 320x240. cacheUriAsJpeg decodes the
 * content behind a URI and writes it as JPEG into the files directory that StorageUtils picks.
 * openImage hands a file to an outside viewer through GenericFileProvider. Checked I/O exceptions
 * are rethrown unchecked by sneakyThrow.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.core.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import kotlin.jvm.internal.Intrinsics;

import me.huedawn.pinnednote.utility.GenericFileProvider;

public final class ImageUtils {
   public static final ImageUtils INSTANCE;

   private ImageUtils() {
   }

   /**
    * Keeps doubling the sample size while half of each dimension, divided by it, still reaches the
    * request. For 2000x1500 and 320x240: halves 1000 and 750; at 2 they are 500 and 375; at 4,
    * 187.5 falls below 240, so 4 is returned, giving 500x375. Images already within the request
    * return 1.
    */
   private final int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
      int height = options.outHeight;
      int width = options.outWidth;
      int inSampleSize = 1;
      if (height > reqHeight || width > reqWidth) {
         float halfHeight = height / 2.0F;
         float halfWidth = width / 2.0F;
         float sampledHeight = halfHeight / inSampleSize;
         float sampledWidth = halfWidth / inSampleSize;

         while(true) {
            if (sampledHeight < reqHeight || sampledWidth < reqWidth) {
               break;
            }

            inSampleSize *= 2;
            sampledHeight = halfHeight / inSampleSize;
            sampledWidth = halfWidth / inSampleSize;
         }
      }

      return inSampleSize;
   }

   private final Bitmap decodeSampledFile(String path, int reqWidth, int reqHeight) {
      try {
         BitmapFactory.Options options = new BitmapFactory.Options();
         // Bounds-only decoding fills outWidth and outHeight without allocating pixels. The first
         // stream is used up by it, so a second stream is opened for the real decode.
         options.inJustDecodeBounds = true;
         FileInputStream boundsStream = new FileInputStream(path);
         BitmapFactory.decodeStream(boundsStream, null, options);
         boundsStream.close();
         options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
         options.inJustDecodeBounds = false;
         FileInputStream bitmapStream = new FileInputStream(path);
         // Yields null when the file is not a decodable image.
         Bitmap bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
         bitmapStream.close();
         return bitmap;
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   public final Bitmap loadBitmap(String inPath) {
      Intrinsics.checkNotNullParameter(inPath, "inPath");
      return this.decodeSampledFile(inPath, 320, 240);
   }

   public final void openImage(Context context, String path) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(path, "path");
      // Shares the file through the provider URI, and the read grant lets the viewer read it.
      Uri path_uri = GenericFileProvider.Companion.getUriForFile(new File(path));
      Intent intent = new Intent();
      intent.setAction(Intent.ACTION_VIEW);
      intent.setDataAndType(path_uri, "image/*");
      intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
      // With no app to view images, the call does nothing and reports no error.
      if (intent.resolveActivity(context.getPackageManager()) != null) {
         context.startActivity(intent);
      }

   }

   public final Bitmap scaleBitmap(Bitmap bitmap, double desiredWidth, double desiredHeight) {
      Intrinsics.checkNotNullParameter(bitmap, "bitmap");
      // The casts truncate, so 99.9 becomes 99; filter false gives nearest-neighbour scaling.
      return Bitmap.createScaledBitmap(bitmap, (int)desiredWidth, (int)desiredHeight, false);
   }

   public final String cacheUriAsJpeg(Context context, Uri uri) {
      try {
         Intrinsics.checkNotNullParameter(context, "context");
         Intrinsics.checkNotNullParameter(uri, "uri");
         InputStream input = context.getContentResolver().openInputStream(uri);
         Bitmap bitmap = BitmapFactory.decodeStream(input);
         if (input != null) {
            input.close();
         }

         String uriPath = uri.getPath();
         // The same URI path always maps to the same file name, so caching it again overwrites it;
         // a null path yields "0.jpg".
         File file = StorageUtils.INSTANCE.getFilesFile(context, Math.abs(uriPath != null ? uriPath.hashCode() : 0) + ".jpg");
         FileOutputStream out = new FileOutputStream(file);
         try {
            // Quality 90 out of 100; decode failures above leave bitmap null, which fails here and
            // reaches the cleanup below.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
         } catch (Throwable error) {
            // Content that is no image leaves no open stream and no empty file behind
            out.close();
            file.delete();
            throw error;
         }
         out.close();
         return file.getPath();
      } catch (Throwable e) {
         throw sneakyThrow(e);
      }
   }

   /**
    * SRC_ATOP paints the color only over the drawable's opaque pixels and keeps its alpha. Callers
    * must use the returned drawable, since wrapping may give a different object.
    */
   public final Drawable tintDrawable(Drawable drawable, int color) {
      Intrinsics.checkNotNullParameter(drawable, "drawable");
      Drawable wrapped = DrawableCompat.wrap(drawable);
      DrawableCompat.setTint(wrapped, color);
      DrawableCompat.setTintMode(wrapped, PorterDuff.Mode.SRC_ATOP);
      return wrapped;
   }

   /**
    * Errors are printed, not thrown. A null bitmap still opens the path, so the file is created or
    * emptied.
    */
   public final void saveBitmapAsJpeg(String path, Bitmap bitmap) {
      Intrinsics.checkNotNullParameter(path, "path");
      FileOutputStream out = null;

      try {
         out = new FileOutputStream(path);
         if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (IOException closeError) {
               closeError.printStackTrace();
            }
         }

      }

   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The erased cast is never checked, and the declared return type lets callers write "throw
      // sneakyThrow(e)"; the method itself never returns.
      throw (T) thrown;
   }

   static {
      INSTANCE = new ImageUtils();
   }
}
