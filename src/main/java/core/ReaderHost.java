/*
 * Host contract: a Context, an identifier, a Level, and path-to-name resolution.
 */
package core;

import android.content.Context;

public interface ReaderHost {
  Context getContext();

  String getIdentifier();

  Level getLevel();

  String resolveName(String path);
}
