/*
 * Holds one static raw HashMap, shared process-wide as Registry.cache.
 */
package core;

import java.util.HashMap;

public abstract class Registry {
  public static final HashMap cache = new HashMap();
}
