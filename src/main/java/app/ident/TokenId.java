/*
 * A distinct identifier type, equal only to TokenId instances holding identical strings.
 */
package app.ident;

public final class TokenId extends Identifier {
  public TokenId(String value) {
    super(value);
  }
}
