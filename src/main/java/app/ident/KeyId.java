/*
 * A distinct identifier type, equal only to KeyId instances holding identical strings.
 */
package app.ident;

public final class KeyId extends Identifier {
  public KeyId(String value) {
    super(value);
  }
}
