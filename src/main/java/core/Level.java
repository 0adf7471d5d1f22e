/*
 * Level wraps one int and compares only by it, so any two instances holding the same value are
 * equal, including ones built outside the shared constants NONE through MAX (0 to 4).
 */
package core;

import java.util.Arrays;

public final class Level {

  public static final Level NONE = new Level(0);

  public static final Level LOW = new Level(1);

  public static final Level MEDIUM = new Level(2);

  public static final Level HIGH = new Level(3);

  public static final Level MAX = new Level(4);

  public final int value;

  public Level(int v) {
    this.value = v;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Level level = (Level) o;
    return value == level.value;
  }

  @Override
  public int hashCode() {
    return Arrays.hashCode(new Object[] {value});
  }
}
