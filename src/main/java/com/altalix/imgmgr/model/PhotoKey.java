package com.altalix.imgmgr.model;

import java.io.Serializable;

/**
 * One entry of a template photo's "PhotoKeys"/"Key" list (see AlbumTemplate.fixedAlbumJSONArray).
 * No code reads its content.
 */
public class PhotoKey implements Serializable {
    /**
     * Fixed so that serialized entries stay readable after fields are added.
     */
    private static final long serialVersionUID = 1L;
}
