/*
 * Stand-in for Android Maps Extensions (com.androidmapsextensions): how a cluster of markers is
 * drawn. The stand-in map draws nothing and never clusters, so it has no options.
 */
package com.androidmapsextensions;

public class ClusterOptions {
}
