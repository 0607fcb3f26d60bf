package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;

import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import app.spannable.SpannableFactory;

/**
 * Stateless singleton of file helpers. Directory choice depends on the external storage state and
 * permissions at the moment of each call.
 */
public final class StorageUtils {
   public static final StorageUtils INSTANCE;

   private StorageUtils() {
   }

   /**
    * Deletes up to three files tied to the entry: the path in getText(), a files-dir entry named
    * after the absolute hash of that text, and the path in getPath(). Each is deleted only if its
    * path begins with the current files or cache directory path.
    */
   public final void deleteCachedFiles(Context context, SpannableFactory.SpanEntry foundImage) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(foundImage, "foundImage");
      // An empty name yields the directory itself, so these paths act as prefixes. They are
      // resolved now, so a file written while the other storage root was active does not match and
      // is kept.
      String filesPath = getFilesFile(context, "").getPath();
      String cachePath = getCacheFile(context, "").getPath();
      File textFile = new File(foundImage.getText());
      String textPath = textFile.getPath();
      boolean inAppDir;
      // This is a plain, case-sensitive string prefix test on the path as given.
      if (!StringsKt.startsWith(textPath, filesPath, false)) {
         inAppDir = StringsKt.startsWith(textPath, cachePath, false);
      } else {
         inAppDir = true;
      }

      if (inAppDir) {
         if (textFile.exists()) {
            textFile.delete();
         }
      }

      // Mirrors the naming in other callers: text whose hash is -42 maps to a file named "42.jpg".
      // Math.abs leaves Integer.MIN_VALUE negative, so that one hash keeps its "-".
      File webFile = getFilesFile(context, Math.abs(foundImage.getText().hashCode()) + ".jpg");
      String webPath = webFile.getPath();
      if (!StringsKt.startsWith(webPath, filesPath, false)) {
         inAppDir = StringsKt.startsWith(webPath, cachePath, false);
      } else {
         inAppDir = true;
      }

      if (inAppDir) {
         if (webFile.exists()) {
            webFile.delete();
         }
      }

      File cacheFile = new File(foundImage.getPath());
      String cacheFilePath = cacheFile.getPath();
      if (!StringsKt.startsWith(cacheFilePath, filesPath, false)) {
         inAppDir = StringsKt.startsWith(cacheFilePath, cachePath, false);
      } else {
         inAppDir = true;
      }

      if (inAppDir) {
         if (cacheFile.exists()) {
            cacheFile.delete();
         }
      }

   }

   /**
    * Uses external storage only when it is mounted and both read and write permissions are
    * granted. Otherwise it uses internal storage. A null name returns
    * the directory itself.
    */
   public final File getCacheFile(Context context, String name) {
      Intrinsics.checkNotNullParameter(context, "context");
      File dir;
      if (Intrinsics.areEqual(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState()) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
         dir = context.getExternalCacheDir();
         if (name == null) {
            name = "";
         }

         return new File(dir, name);
      } else {
         dir = context.getCacheDir();
         if (name == null) {
            name = "";
         }

         return new File(dir, name);
      }
   }

   public final File getFilesFile(Context context, String name) {
      Intrinsics.checkNotNullParameter(context, "context");
      File dir;
      if (Intrinsics.areEqual(Environment.MEDIA_MOUNTED, Environment.getExternalStorageState()) && ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
         // A null type selects the root of the app's external files directory.
         dir = context.getExternalFilesDir(null);
         if (name == null) {
            name = "";
         }

         return new File(dir, name);
      } else {
         dir = context.getFilesDir();
         if (name == null) {
            name = "";
         }

         return new File(dir, name);
      }
   }

   /**
    * Returns null, not an empty string, when the file does not exist. The content is decoded as
    * UTF-8.
    */
   public final String readText(String path) throws IOException {
      Intrinsics.checkNotNullParameter(path, "path");
      File file = new File(path);
      return file.exists() ? FilesKt.readText(file, Charsets.UTF_8) : null;
   }

   /**
    * Replaces the whole file with the content, encoded as UTF-8.
    */
   public final void writeText(String path, String content) throws IOException {
      Intrinsics.checkNotNullParameter(path, "path");
      Intrinsics.checkNotNullParameter(content, "content");
      FilesKt.writeText(new File(path), content, Charsets.UTF_8);
   }

   static {
      INSTANCE = new StorageUtils();
   }
}
