/*
 * Read-only holder of one id, which is null when the reply lacks it.
 */
package com.dalvovan.server.bean;

/**
 * A new favourite ("userFavorite" of collectPark/collectProduct); id is what uncollectPark takes.
 */
public class CollectInfo {
    private String id;

    public String getId() {
        return id;
    }
}
