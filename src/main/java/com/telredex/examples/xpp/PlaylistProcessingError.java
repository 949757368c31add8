/*
 * Checked exception that resolveUrl throws when a URL returns a non-success HTTP response.
 */
package com.telredex.examples.xpp;

public class PlaylistProcessingError extends Exception {

}
