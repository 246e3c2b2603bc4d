/*
 * Declares a playback target: a readiness query, plus setters for album, track list and position.
 */
package com.fenriro.sdk.gallery.ui;

import com.fenriro.sdk.gallery.model.CollectionItem;

import java.util.List;

public interface PlaybackListener {

    boolean isReady();

    void setAlbum(CollectionItem album);

    void setTracks(List<Track> tracks);

    void setPosition(int position);
}
