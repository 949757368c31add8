/*
 * Each constant fixes a pair of strings when the enum is built, and two plain getters return them
 * unchanged; the enum keeps no other state and does no lookup of its own.
 */
package com.telredex.examples.xppexo;

/**
 * Media containers the app knows, each with the MIME type handed to the playlist proxy and the
 * name of the PlaylistProxy.MediaSourceType it is served as: streams as themselves, downloaded
 * files as a single file.
 */
public enum ContentTypes {
    DASH("application/dash+xml", "DASH"),
    HLS("application/vnd.apple.mpegurl", "HLS"),
    /**
     * M4F and PDCF share one MIME type and one proxy type, so only the constant itself tells the
     * two apart.
     */
    M4F("video/mp4", "SINGLE_FILE"),
    PDCF("video/mp4", "SINGLE_FILE"),
    DCF("application/vnd.oma.drm.content", "SINGLE_FILE"),
    BBTS("video/mp2t", "SINGLE_FILE");

    private final String mediaSourceParamsContentType;
    private final String proxyMediaSourceType;

    ContentTypes(String mediaSourceParamsContentType, String proxyMediaSourceType) {
        this.mediaSourceParamsContentType = mediaSourceParamsContentType;
        this.proxyMediaSourceType = proxyMediaSourceType;
    }

    public String getMediaSourceParamsContentType() {
        return mediaSourceParamsContentType;
    }

    public String getProxyMediaSourceType() {
        return proxyMediaSourceType;
    }
}
