/*
 * Serializable contract for an item with a numeric id, a name and an icon string.
 */
package com.brabevex.connectionlayer.core;

import java.io.Serializable;

public interface NamedItem extends Serializable {
    long getId();

    String getName();

    String getIcon();

    void setId(long id);

    void setName(String name);

    void setIcon(String icon);

}
