/*
 * Holds a category's id, name, icon and a wokbits count behind NamedItem's accessors; only the id
 * takes part in equals and hashCode, so instances with the same id match in sets and list lookups
 * whatever their other fields hold.
 */
package com.brabevex.connectionlayer.model;

import com.brabevex.connectionlayer.core.NamedItem;

/**
 * A question category. Equality and hashing use only id, so new Category(id) finds a listed one;
 * toString gives the name for pickers.
 */
public class Category implements NamedItem {

    private long id;
    private String name;
    private String icon;
    private int wokbits;

    public Category() {
    }

    public Category(long id) {
        this.id = id;
    }

    @Override
    public long getId() {
        return id;
    }

    @Override
    public void setId(long id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getIcon() {
        return icon;
    }

    @Override
    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getWokbits() {
        return wokbits;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false without a separate check.
        return o instanceof Category && ((Category) o).id == id;
    }

    @Override
    public int hashCode() {
        // Folds the upper 32 bits of the id into the lower ones, as Long.hashCode does; id 5 gives
        // 5, and ids that equals treats as equal always hash alike.
        return (int) (id ^ (id >>> 32));
    }

    @Override
    public String toString() {
        return name;
    }
}
