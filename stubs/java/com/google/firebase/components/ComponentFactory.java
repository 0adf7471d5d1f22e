// Stand-in for Firebase's component factory (com.google.firebase:firebase-components), part of
// the push/analytics services that need Google Play services: only the member the app calls.
package com.google.firebase.components;

public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
