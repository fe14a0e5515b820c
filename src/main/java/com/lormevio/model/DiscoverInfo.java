/*
 * Pairs a version number with a list of HomeEntryItem; the getter returns the list itself, not a
 * copy.
 */
package com.lormevio.model;

import com.lormevio.nets.JsonObject;

import java.util.List;

@JsonObject
public class DiscoverInfo {
    private int discoverver;
    private List<HomeEntryItem> discoverlist;

    public int getDiscoverVer() {
        return discoverver;
    }

    public List<HomeEntryItem> getDiscoverList() {
        return discoverlist;
    }
}
