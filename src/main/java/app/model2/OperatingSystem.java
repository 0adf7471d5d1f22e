package app.model2;

import app.model2.SessionOperatingSystem;

/**
 * A structure describing the current operating system.
 */
public final class OperatingSystem extends SessionOperatingSystem {
  /**
   * The platform of the operating system.
   */
  public final int                                    platform;

  /**
   * The version of the operating system.
   */
  public final String                                 version;

  /**
   * The build version of the operating system.
   */
  public final String                                 buildVersion;

  /**
   * Indicates whether if the operating system is jailbroken.
   */
  public final boolean                                jailbroken;

  /**
   * Parameter order puts version before platform, unlike the field order, so positional callers
   * must follow this signature.
   */
  public OperatingSystem(String version, int platform, String buildVersion,
      boolean jailbroken) {
    this.platform = platform;
    this.version = version;
    this.buildVersion = buildVersion;
    this.jailbroken = jailbroken;
  }

  /**
   * Overrides {@code equals}.
   */
  @Override
  public final boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if (obj instanceof SessionOperatingSystem) {
      SessionOperatingSystem that = (SessionOperatingSystem) obj;
      // Compares the same four fields that hashCode mixes, so equal objects hash alike; version
      // and buildVersion must be non-null here.
      return (
          this.platform == ((OperatingSystem) that).platform
          && this.version.equals(((OperatingSystem) that).version)
          && this.buildVersion.equals(((OperatingSystem) that).buildVersion)
          && this.jailbroken == ((OperatingSystem) that).jailbroken);
    }
    return false;
  }

  /**
   * Overrides {@code hashCode}.
   */
  @Override
  public final int hashCode() {
    int h = 1;
    // With platform 2, the first two steps give 1000003 ^ 2 = 1000001.
    h *= 1000003;
    h ^= this.platform;
    h *= 1000003;
    h ^= this.version.hashCode();
    h *= 1000003;
    h ^= this.buildVersion.hashCode();
    h *= 1000003;
    // 1231 and 1237 are the values Boolean.hashCode gives for true and false.
    h ^= this.jailbroken ? 1231 : 1237;
    return h;
  }

  /**
   * Overrides {@code toString}.
   */
  @Override
  public final String toString() {
    return "OperatingSystem{"
        +"platform="+this.platform+", "
        +"version="+this.version+", "
        +"buildVersion="+this.buildVersion+", "
        +"jailbroken="+this.jailbroken
        +"}";
  }
}
