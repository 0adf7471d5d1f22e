// Stand-in for Firebase's component container (com.google.firebase:firebase-components): what a
// ComponentFactory is handed; the app's factory reads nothing from it.
package com.google.firebase.components;

public interface ComponentContainer {
}
