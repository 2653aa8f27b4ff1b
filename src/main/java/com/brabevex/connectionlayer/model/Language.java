/*
 * A language entry that can be read with Gson and stored through Java serialization. Every
 * constructor fills the fields from a WOKLanguages constant, with English as the default. equals
 * and hashCode use only id, while compareTo orders by name. Two languages with the same name and
 * different ids therefore compare as 0 yet are not equal.
 */
package com.brabevex.connectionlayer.model;

import android.support.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.util.Constants;
import com.brabevex.connectionlayer.util.WOKLanguages;

import java.io.Serializable;

public class Language implements Serializable, Comparable<Language>{

    private static final long serialVersionUID = 0L;

    /**
     * Every constructor overwrites this default through build. Gson calls the no-argument
     * constructor when it is present, so JSON without an id keeps the English id.
     */
    private int id = Constants.DEFAULT_LANGUAGE_ID;
    @SerializedName("language")
    private String name;
    private String direction;
    private String abbreviation;
    private boolean isSeparator;
    private int iconResourceId;
	private Integer active;

    public Language() {
        build(WOKLanguages.EN);
    }

    public Language(WOKLanguages wok) {
        build(wok);
    }

    /**
     * A separator still carries English's id, so it is equal to any English Language.
     */
    public Language(boolean isSeparator) {
        this.isSeparator = isSeparator;
        build(WOKLanguages.EN);
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public void setIconResourceId(int iconResourceId) {
        this.iconResourceId = iconResourceId;
    }

	public Integer getActive() {
		return active;
	}

	public void setActive(Integer active) {
		this.active = active;
	}

	/**
	 * Copies id, name, direction, abbreviation and the supportive value (into active) from the
	 * constant; isSeparator and iconResourceId are left untouched.
	 */
	private void build(WOKLanguages wok) {
        this.id = wok.getId();
        this.name = wok.getName();
        this.direction = wok.getDirection();
        this.abbreviation = wok.getAbbreviation();
		this.active = wok.getSupportive();
    }

    public boolean isSeparator() {
        return this.isSeparator;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDirection() {
        return direction;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * The Integer is unboxed into the int field, so passing null throws NullPointerException.
     */
    public void setId(Integer id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDirection(String direction) {
        this.direction = direction;
    }

    public void setAbbreviation(String abbreviation) {
        this.abbreviation = abbreviation;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * Gives 31 + id, so id 5 hashes to 36, which is consistent with equals comparing only id.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Language other = (Language) obj;
        if (id != other.id)
            return false;
        return true;
    }

    /**
     * When either name is null the result is 0, so nameless entries keep their relative position
     * in a stable sort.
     */
    @Override
    public int compareTo(@NonNull Language o) {
        if(o.name != null && name != null){
            return name.compareTo(o.name);
        }
        return 0;
    }
}
