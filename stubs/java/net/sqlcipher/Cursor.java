// Stand-in for the old SQLCipher for Android cursor type (net.zetetic:android-database-sqlcipher),
// whose native library cannot load on a desktop JVM: an Android cursor under SQLCipher's name.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
