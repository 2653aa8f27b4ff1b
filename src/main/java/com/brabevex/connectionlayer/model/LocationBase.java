/*
 * Contract for a location that accepts continent and country ids and reports country and city
 * names.
 */
package com.brabevex.connectionlayer.model;

public interface LocationBase {

    void setContinentID(int continentID);

    void setCountryId(int countryId);

    String getCountryName();

    String getCityName();
}
