/*
 * Stand-in for the Baidu location SDK's Poi (com.baidu.location), which no registry here serves.
 * A point of interest near a location; LocationClient finds none, so only the app's reads exist.
 */
package com.baidu.location;

public class Poi {

    private final String name;
    private final String tags;

    public Poi(String name, String tags) {
        this.name = name;
        this.tags = tags;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }
}
