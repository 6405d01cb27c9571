/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions): whether the map groups nearby
 * markers into clusters, and whether markers are added only when they come into view. The stand-in
 * map draws nothing, so it only keeps the first.
 */
package com.androidmapsextensions;

public class ClusteringSettings {

    private boolean enabled = true;

    public ClusteringSettings enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ClusteringSettings addMarkersDynamically(boolean addMarkersDynamically) {
        return this;
    }
}
