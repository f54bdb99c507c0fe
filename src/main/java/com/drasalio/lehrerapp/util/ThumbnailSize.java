/*
 * SMALL limits the longest edge to 52 pixels; loadBitmap only shrinks, so smaller photos keep
 * their size.
 */
package com.drasalio.lehrerapp.util;

/**
 * The longest edge, in pixels, of a photo loaded by PhotoProvider; 0 keeps the full size.
 */
public enum ThumbnailSize
{
    NONE(0),
    SMALL(52);

    private final int maxEdge;


    private ThumbnailSize(int maxEdge)
    {
        this.maxEdge = maxEdge;
    }


    public int getMaxEdge()
    {
        return maxEdge;
    }
}
