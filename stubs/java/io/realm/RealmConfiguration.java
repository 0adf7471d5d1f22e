// Stand-in for Realm's configuration (io.realm:realm-android-library), whose native librealm-jni
// cannot load on a desktop JVM. It keeps the settings that the stand-in Realm uses: the file name
// (an Android SQLite database of that name) and the schema version.
package io.realm;

import io.realm.internal.RealmProxyMediator;

public final class RealmConfiguration {
    /** Realm generates one mediator per module; the stand-in's one serves every model class. */
    private static final RealmProxyMediator SCHEMA_MEDIATOR = new RealmProxyMediator();

    final String name;
    final long schemaVersion;
    final boolean deleteRealmIfMigrationNeeded;
    final Object[] modules;

    RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.schemaVersion = builder.schemaVersion;
        this.deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
        this.modules = builder.modules;
    }

    public String getRealmFileName() {
        return name;
    }

    public long getSchemaVersion() {
        return schemaVersion;
    }

    public RealmProxyMediator getSchemaMediator() {
        return SCHEMA_MEDIATOR;
    }

    public static class Builder {
        String name = "default.realm";
        long schemaVersion = 0;
        boolean deleteRealmIfMigrationNeeded;
        Object[] modules = new Object[0];

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            this.deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            Object[] all = new Object[additionalModules.length + 1];
            all[0] = baseModule;
            System.arraycopy(additionalModules, 0, all, 1, additionalModules.length);
            this.modules = all;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
