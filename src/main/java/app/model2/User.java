/*
 * Immutable value holding one user identifier; equals, hashCode and toString all derive from that
 * string alone.
 */
package app.model2;

import app.background.ViewUtils;

import app.model2.SessionUser;

/**
 * A structure describing the current user.
 */
public final class User extends SessionUser {
  /**
   * The user identifier.
   */
  public final String  identifier;

  public User(String identifier) {
    this.identifier = identifier;
  }

  /**
   * Overrides {@code equals}.
   */
  @Override
  public final boolean equals(Object obj) {
    // Identical references are equal without touching the identifier, which equals and hashCode
    // otherwise require to be non-null.
    if (obj == this) {
      return true;
    }
    if (obj instanceof SessionUser) {
      SessionUser that = (SessionUser) obj;
      return (
          this.identifier.equals(((User) that).identifier));
    }
    return false;
  }

  /**
   * Overrides {@code hashCode}.
   */
  @Override
  public final int hashCode() {
    int h = 1;
    // For identifier "a": 1 * 1000003 = 1000003, then 1000003 ^ 97 = 999970.
    h *= 1000003;
    h ^= this.identifier.hashCode();
    return h;
  }

  /**
   * Overrides {@code toString}.
   */
  @Override
  public final String toString() {
    return
        ViewUtils.appendTwoStrings(new StringBuilder("User{identifier="),this.identifier,"}");
  }
}
