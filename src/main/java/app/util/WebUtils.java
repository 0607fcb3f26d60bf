/*
 * Builds link previews for web pages and opens links in outside apps. fetchPreview starts a new
 * thread that runs loadPreview, which fetches the page with Jsoup and fills a LinkPreview from the
 * title, the first icon link and the description meta. Open Graph tags then replace those values.
 * The result is written as JSON to a cache file named after the request URI's hash and passed to
 * the callback, which gets null on any failure.
 */
package app.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;

import java.net.UnknownHostException;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import model.LinkPreview;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class WebUtils {
   public static final WebUtils INSTANCE;

   private WebUtils() {
   }

   /**
    * Blocks on the network, so it runs only on the thread fetchPreview starts; the callback is
    * invoked on that same thread.
    */
   private static final void loadPreview(String uri, Context context, Function1 callback) {
      LinkPreview previewObject = new LinkPreview();
      // The requested URI stays as the URL unless an og:url tag replaces it below.
      previewObject.setUrl(uri);

      try {
         Document doc = Jsoup.connect(uri).get();
         previewObject.setTitle(doc.title());
         Iterable<Element> links = doc.getElementsByTag("link");

         Element iconLink = null;
         for (Element element : links) {
            // Only a rel of exactly "icon" matches, so "shortcut icon" is skipped; the href is
            // kept as written and may be relative.
            if (Intrinsics.areEqual(element.attr("rel"), "icon") && previewObject.getIcon() == null) {
               iconLink = element;
               break;
            }
         }
         previewObject.setIcon(iconLink == null ? null : iconLink.attr("href"));

         Iterable<Element> metas = doc.getElementsByTag("meta");

         Element descriptionMeta = null;
         for (Element element : metas) {
            if (Intrinsics.areEqual(element.attr("name"), "description")) {
               descriptionMeta = element;
               break;
            }
         }
         previewObject.setDescription(descriptionMeta == null ? null : descriptionMeta.attr("content"));

         // Open Graph tags take precedence over the plain page values
         Element ogTitle = null;
         for (Element element : metas) {
            if (Intrinsics.areEqual(element.attr("property"), "og:title")) {
               ogTitle = element;
               break;
            }
         }
         // Jsoup's attr gives an empty string, never null, for a missing attribute, so an og:title
         // tag without content sets an empty title.
         if (ogTitle != null) {
            String content = ogTitle.attr("content");
            if (content != null) {
               previewObject.setTitle(content);
            }
         }

         Element ogDescription = null;
         for (Element element : metas) {
            if (Intrinsics.areEqual(element.attr("property"), "og:description")) {
               ogDescription = element;
               break;
            }
         }
         if (ogDescription != null) {
            String content = ogDescription.attr("content");
            if (content != null) {
               previewObject.setDescription(content);
            }
         }

         Element ogUrl = null;
         for (Element element : metas) {
            if (Intrinsics.areEqual(element.attr("property"), "og:url")) {
               ogUrl = element;
               break;
            }
         }
         if (ogUrl != null) {
            String content = ogUrl.attr("content");
            if (content != null) {
               previewObject.setUrl(content);
            }
         }

         Element ogImage = null;
         for (Element element : metas) {
            if (Intrinsics.areEqual(element.attr("property"), "og:image")) {
               ogImage = element;
               break;
            }
         }
         if (ogImage != null) {
            String content = ogImage.attr("content");
            if (content != null) {
               // The icon field ends up holding either the favicon href or the og:image URL.
               previewObject.setIcon(content);
            }
         }

         Gson gson = new Gson();
         String json = gson.toJson(previewObject);
         StorageUtils storage = StorageUtils.INSTANCE;
         // Keyed by the requested URI, not og:url; a hash of -42 gives "42.json".
         String cacheName = Math.abs(uri.hashCode()) + ".json";
         String cachePath = storage.getCacheFile(context, cacheName).getPath();
         // readText returns null when no cache file exists, which is compared as 0.
         String cached = storage.readText(cachePath);
         // Only rewrite the cache when the preview changed
         if ((cached != null ? cached.hashCode() : 0) != json.hashCode()) {
            storage.writeText(cachePath, json);
         }

         if (callback != null) {
            callback.invoke(previewObject);
         }
      } catch (UnknownHostException e) {
         Log.e("Http", "error=" + e.getMessage());
         if (callback != null) {
            callback.invoke(null);
         }
      } catch (Exception e) {
         e.printStackTrace();
         Log.e("Http", "error=" + e.getMessage());
         if (callback != null) {
            callback.invoke(null);
         }
      }

   }

   public final void fetchPreview(Context context, String uri, Function1<? super LinkPreview, Unit> callback) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(uri, "uri");
      // A new thread is started for each call, and the method returns at once.
      Thread newThread = new Thread(() -> {
         loadPreview(uri, context, callback);
      });
      newThread.start();
   }

   public final void openWebLink(Context context, Uri uri) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(uri, "uri");
      Log.w("WebUtilities", "Opening web");
      Intent intent = new Intent(Intent.ACTION_VIEW, uri);
      // If no app can open the URI, nothing happens.
      if (intent.resolveActivity(context.getPackageManager()) != null) {
         context.startActivity(intent);
      }

   }

   static {
      INSTANCE = new WebUtils();
   }
}
