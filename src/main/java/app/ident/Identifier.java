/*
 * Base for string-valued identifiers whose equality depends on both the exact runtime class and
 * the string, so KeyId("a") never equals TokenId("a"). The constructor rejects null with
 * NullPointerException, and toString returns the raw string.
 */
package app.ident;

import java.util.Objects;

public abstract class Identifier {
  public final String value;

  public Identifier(String value) {
    Objects.requireNonNull(value);
    this.value = value;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null) return false;
    if (getClass() != obj.getClass()) return false;
    String otherValue = ((Identifier) obj).value;
    String value = this.value;
    if (value == null) {
      return otherValue == null;
    }
    return value.equals(otherValue);
  }

  @Override
  public final int hashCode() {
    String value = this.value;
    return 31 + (value == null ? 0 : value.hashCode());
  }

  @Override
  public final String toString() {
    return this.value;
  }
}
