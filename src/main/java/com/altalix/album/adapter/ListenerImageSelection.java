/*
 * Declares one method through which an implementer hands out its current image selection as a list
 * of integers.
 */
package com.altalix.album.adapter;

import java.util.List;

public interface ListenerImageSelection
{
	public List<Integer> getCursorImagesSelection();
}
