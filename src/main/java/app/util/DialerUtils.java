/*
 * Opens the phone dialer with a number through a single shared instance, adding the "tel:" scheme
 * unless the number already starts with it exactly.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import kotlin.jvm.internal.Intrinsics;

public final class DialerUtils {
   public static final DialerUtils INSTANCE;

   private DialerUtils() {
   }

   public final void dial(Context context, String phone) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(phone, "phone");
      String prefix = "tel:";
      // Takes at most four characters, so numbers shorter than "tel:" don't throw; "555" differs
      // from "tel:" and becomes "tel:555", while "TEL:5" also gets the prefix because the
      // comparison is case-sensitive.
      String head = phone.substring(0, Math.min(4, phone.length()));
      String fullNumber;
      if (!prefix.contentEquals(head)) {
         fullNumber = prefix + phone;
      } else {
         fullNumber = phone;
      }

      Intent dialIntent = new Intent(Intent.ACTION_DIAL);
      dialIntent.setData(Uri.parse(fullNumber));
      context.startActivity(dialIntent);
   }

   static {
      INSTANCE = new DialerUtils();
   }
}
