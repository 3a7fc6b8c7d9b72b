/*
 * Public-field holder grouping an album's name, cover URL, count and photos.
 */
package com.altalix.album.bean;

import java.util.ArrayList;

public class Album {
    public String coverUrl;

    public String name;

    public int num;

    public ArrayList<PhotoInfo> photos;
}
