/*
 * Enumerates three kinds of playlist media container.
 */
package com.telredex.examples.xpp;

public enum PlaylistMediaTypes {
    DASH,
    HLS,
    PDCF,
}
