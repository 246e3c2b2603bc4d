/*
 * Declares the gallery's media lookups: resources filtered by media type, albums for a name and
 * type filter, image categories and video folders.
 */
package com.fenriro.sdk.gallery;

import com.fenriro.sdk.core.media2.MediaType;
import com.fenriro.sdk.gallery.model.CollectionItem;
import com.fenriro.sdk.gallery.model.GalleryResource;
import com.fenriro.sdk.gallery.model.ImageGalleryResource;
import com.fenriro.sdk.gallery.model.VideoGalleryResource;

import java.util.Collection;
import java.util.List;

public interface MediaRepository {

    /**
     * The wildcard parameter lets callers pass a collection of any MediaType subtype.
     */
    List<GalleryResource> filterItems(Collection<? extends MediaType> filter);

    List<CollectionItem> findAlbums(String albumName, Collection<? extends MediaType> filter);

    List<ImageGalleryResource> getCategories();

    List<VideoGalleryResource> getFolders();
}
