/*
 * Immutable value object naming a field, with a property map that of() always sets empty. Equality
 * and hashing combine the name and the map. A null name makes equals and hashCode throw
 * NullPointerException.
 */
package fielddescriptor;

import java.util.Collections;
import java.util.Map;

public final class FieldDescriptor {

  private final String name;
  private final Map<Class<?>, Object> properties;

  private FieldDescriptor(String name, Map<Class<?>, Object> properties) {
    this.name = name;
    this.properties = properties;
  }

  public static FieldDescriptor of(String name) {
    return new FieldDescriptor(name, Collections.<Class<?>, Object>emptyMap());
  }

  /** Returns the name of this field. */
  public String getName() {
    return name;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof FieldDescriptor)) {
      return false;
    }
    FieldDescriptor that = (FieldDescriptor) obj;
    return name.equals(that.name) && properties.equals(that.properties);
  }

  @Override
  public int hashCode() {
    int result = name.hashCode();
    // The standard 31-multiplier combination keeps the hash consistent with equals, because both
    // use the name and the map.
    result = 31 * result + properties.hashCode();
    return result;
  }

  @Override
  public String toString() {
    // Prints only the map's values, not its keys, so the output cannot tell which property class
    // each value belongs to.
    return "FieldDescriptor{"
        + "name=" + name
        + ", properties=" + properties.values()
        + "}";
  }
}
