package com.dorroro.permissions;

/**
 * The result of a permission request: the permission (or, when combined, the permissions joined
 * by ", ") and whether it was granted.
 */
public class Permission {
    public final String name;
    public final boolean granted;

    public Permission(String name, boolean granted) {
        this.name = name;
        this.granted = granted;
    }

    @Override
    public String toString() {
        return "Permission{name='" + name + "', granted=" + granted + '}';
    }
}
