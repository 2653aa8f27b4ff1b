package com.brabevex.connectionlayer.model;

import com.brabevex.connectionlayer.core.NamedItem;

/**
 * A country of res/raw/countries. The same file is read as Place too, so id, name and
 * abbreviation keep Place's field names.
 */
public class Country implements NamedItem {

    private long id;
    private String name;
    private String icon;
    /**
     * ISO 3166 alpha-2 code.
     */
    private String abbreviation;
    private int continentID;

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

    public String getAbbreviation() {
        return abbreviation;
    }

    public int getContinentID() {
        return continentID;
    }
}
