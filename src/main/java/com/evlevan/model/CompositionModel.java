/*
 * Mutable holder pairing an integer composition id with a name; the id reads 0 and the name null
 * until their setters run.
 */
package com.evlevan.model;

/**
 * Composition Model to parse data
 */

public class CompositionModel {
    private int composition_id;

    public int getComposition_id() {
        return composition_id;
    }

    public void setComposition_id(int composition_id) {
        this.composition_id = composition_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String name;
}
