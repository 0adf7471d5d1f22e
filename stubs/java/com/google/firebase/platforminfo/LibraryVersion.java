// Stand-in for Firebase's library name/version pair (com.google.firebase:firebase-common), part of
// the push/analytics services that need Google Play services: only the members the app calls.
package com.google.firebase.platforminfo;

public final class LibraryVersion {

    private final String libraryName;
    private final String version;

    private LibraryVersion(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }

    public static LibraryVersion create(String libraryName, String version) {
        return new LibraryVersion(libraryName, version);
    }
}
