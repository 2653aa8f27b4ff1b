// Stand-in for Realm Java's io.realm.RealmConfiguration: a store name and the classes its modules
// allow. Nothing is kept on disk, so schema version, migration and reset options change nothing.
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {

    private final String name;
    private final Set<Class<?>> schema;

    private RealmConfiguration(String name, Set<Class<?>> schema) {
        this.name = name;
        this.schema = schema;
    }

    String getName() {
        return name;
    }

    /**
     * Empty when no module was given: then every class is allowed.
     */
    Set<Class<?>> getSchema() {
        return schema;
    }

    public static class Builder {

        private String name = "default.realm";
        private final Set<Class<?>> schema = new HashSet<>();

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder modules(Object baseModule, Object... additionalModules) {
            addModule(baseModule);
            for (Object module : additionalModules)
                addModule(module);
            return this;
        }

        private void addModule(Object module) {
            schema.addAll(Arrays.asList(module.getClass().getAnnotation(RealmModule.class).classes()));
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder migration(RealmMigration migration) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(name, schema);
        }
    }
}
