/*
 * Pairs the favourite's own id with the full park object it points at; both are null if absent.
 */
package com.dalvovan.server.bean;

/**
 * A park favourite ("userFavoriteList" of getPKCollectList): id is the favourite's, favoriteObject the park.
 */
public class PKCollectItem {
    private String id;
    private ParkItem favoriteObject;

    public String getId() {
        return id;
    }

    public ParkItem getFavoriteObject() {
        return favoriteObject;
    }
}
