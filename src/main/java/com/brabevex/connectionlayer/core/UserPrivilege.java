/*
 * Privilege levels, each paired with the lowercase string used to look it up.
 */
package com.brabevex.connectionlayer.core;

public enum UserPrivilege {
    SUPER_ADMIN("super_admin"),
    EDITOR("editor"),
    USER("user"),
    NW("nw"),
    ANONYMOUS("anonymous"),
    NONE("none");

    private String name;

    UserPrivilege(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Case-insensitive linear match on the stored string; unknown or null input returns NONE, and
     * "Editor" gives EDITOR.
     */
    public static UserPrivilege instanceOf(String name) {
        for (UserPrivilege privilege :
                UserPrivilege.values()) {
            if (privilege.getName().equalsIgnoreCase(name)) {
                return privilege;
            }
        }
        return UserPrivilege.NONE;
    }
}
