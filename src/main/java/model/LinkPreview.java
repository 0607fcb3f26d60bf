/*
 * A plain mutable holder for a page's URL, title, description and icon, each null until set. Gson
 * reads and writes the private fields by reflection, so renaming a field changes its JSON key.
 */
package model;

/**
 * What a web page tells of itself, as WebUtils reads it; Gson writes it as JSON.
 */
public final class LinkPreview {
   private String url;
   private String title;
   private String description;
   private String icon;

   public String getUrl() {
      return url;
   }

   public void setUrl(String url) {
      this.url = url;
   }

   public String getTitle() {
      return title;
   }

   public void setTitle(String title) {
      this.title = title;
   }

   public String getDescription() {
      return description;
   }

   public void setDescription(String description) {
      this.description = description;
   }

   public String getIcon() {
      return icon;
   }

   public void setIcon(String icon) {
      this.icon = icon;
   }
}
