/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions): whether the map groups nearby
 * markers into clusters, and whether markers are added only when they come into view. The stand-in
 * map draws nothing, so it only keeps them.
 */
package com.androidmapsextensions;

public class ClusteringSettings {

    private boolean enabled = true;
    private boolean addMarkersDynamically;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        this.addMarkersDynamically = addMarkersDynamically;
        return this;
    }

    public boolean isAddMarkersDynamically() {
        return addMarkersDynamically;
    }
}
