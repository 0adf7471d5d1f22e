// Stand-in for Firebase's component description (com.google.firebase:firebase-components), part of
// the push/analytics services that need Google Play services: only the members the app calls
// (pushnotification/PushNotificationHelper.buildRequest builds a library-version component).
package com.google.firebase.components;

public final class Component<T> {

    private final Class<T> type;
    private final int kind;
    private final ComponentFactory<T> factory;

    private Component(Class<T> type, int kind, ComponentFactory<T> factory) {
        this.type = type;
        this.kind = kind;
        this.factory = factory;
    }

    public static <T> Builder<T> builder(Class<T> type) {
        return new Builder<>(type);
    }

    public static final class Builder<T> {
        private final Class<T> type;
        private int kind;
        private ComponentFactory<T> factory;

        private Builder(Class<T> type) {
            this.type = type;
        }

        public Builder<T> intoSet() {
            kind = 1;
            return this;
        }

        public Builder<T> factory(ComponentFactory<T> factory) {
            this.factory = factory;
            return this;
        }

        public Component<T> build() {
            if (factory == null) {
                throw new IllegalStateException("Missing required property: factory.");
            }
            return new Component<>(type, kind, factory);
        }
    }
}
