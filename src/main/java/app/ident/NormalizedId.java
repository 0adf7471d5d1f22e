/*
 * of() NFC-normalizes, so composed and decomposed spellings compare equal; the constructor does
 * not normalize.
 */
package app.ident;

import java.text.Normalizer;

public final class NormalizedId extends Identifier {
  public static NormalizedId of(String value) {
    return new NormalizedId(Normalizer.normalize(value, Normalizer.Form.NFC));
  }

  public NormalizedId(String value) {
    super(value);
  }
}
