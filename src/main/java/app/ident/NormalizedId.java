package app.ident;

import text.TextNormalizer;

public final class NormalizedId extends Identifier {
  /**
   * Normalizes first. The constructor stores its argument as given.
   */
  public static NormalizedId of(String value) {
    return new NormalizedId(TextNormalizer.normalize(value));
  }

  public NormalizedId(String value) {
    super(value);
  }
}
