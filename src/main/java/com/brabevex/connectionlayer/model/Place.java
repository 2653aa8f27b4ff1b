package com.brabevex.connectionlayer.model;

/**
 * A country, state or city to pick. The type is null for places read from JSON. toString gives
 * the name, which list adapters show and filter on.
 */
public class Place {

    public enum PlaceType {
        COUNTRY, STATE, CITY
    }

    private int id;
    private String name;
    /**
     * State code; cities under a state are requested by it.
     */
    private String abbreviation;
    private PlaceType type;

    public Place() {
    }

    public Place(int id, String name, PlaceType type) {
        this(id, name, null, type);
    }

    public Place(int id, String name, String abbreviation, PlaceType type) {
        this.id = id;
        this.name = name;
        this.abbreviation = abbreviation;
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public PlaceType getType() {
        return type;
    }

    @Override
    public String toString() {
        return name;
    }
}
