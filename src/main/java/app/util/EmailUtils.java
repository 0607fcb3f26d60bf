/*
 * Opens a mail composer for a given list of recipients from any Context. Callers use the singleton
 * INSTANCE, which the static block creates when the class loads, the way a Kotlin object is
 * reached from Java.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class EmailUtils {
   public static final EmailUtils INSTANCE;

   private EmailUtils() {
   }

   /**
    * Opens a mail composer addressed to the recipients. ACTION_SENDTO with mailto: leaves only
    * mail apps to answer it.
    */
   public final void composeEmail(Context context, String[] recipients) {
      // A null argument fails here with an exception naming the parameter, before any intent is
      // built.
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(recipients, "recipients");
      Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
      emailIntent.setData(Uri.parse("mailto:"));
      // The recipients travel as EXTRA_EMAIL, so the mailto: Uri itself carries no address.
      emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
      // With no app to handle mailto:, startActivity throws ActivityNotFoundException.
      context.startActivity(emailIntent);
   }

   static {
      INSTANCE = new EmailUtils();
   }
}
