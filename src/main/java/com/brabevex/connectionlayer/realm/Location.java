package com.brabevex.connectionlayer.realm;

import com.google.gson.annotations.SerializedName;
import com.brabevex.connectionlayer.model.LocationBase;

import java.io.Serializable;

import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

/**
 * The user's country, state and city, stored with the user. An id of 0 means that level is
 * unknown. The id keys are those UserBase reads.
 */
@RealmClass
public class Location extends RealmObject implements LocationBase, Serializable {

    private int continentID;
    @SerializedName(value = "cid", alternate = "country_id")
    private int countryId;
    private String countryName;
    @SerializedName("stid")
    private int stateId;
    private String stateName;
    /**
     * State code.
     */
    private String abbreviation;
    @SerializedName("citid")
    private int cityId;
    private String cityName;

    public Location() {
    }

    @Override
    public void setContinentID(int continentID) {
        this.continentID = continentID;
    }

    public int getCountryId() {
        return countryId;
    }

    @Override
    public void setCountryId(int countryId) {
        this.countryId = countryId;
    }

    @Override
    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountry(int id, String name) {
        countryId = id;
        countryName = name;
    }

    public int getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public void setState(int id, String name, String abbreviation) {
        stateId = id;
        stateName = name;
        this.abbreviation = abbreviation;
    }

    /**
     * Clears the state, for when the country changes.
     */
    public void restState() {
        setState(0, null, null);
    }

    public int getCityId() {
        return cityId;
    }

    @Override
    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCity(int id, String name) {
        cityId = id;
        cityName = name;
    }

    /**
     * Clears the city, for when the country or state changes.
     */
    public void restCity() {
        setCity(0, null);
    }
}
