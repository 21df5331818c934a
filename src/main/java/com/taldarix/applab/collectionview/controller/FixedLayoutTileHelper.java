/*
 * Pairs a Tile with a load state that starts at NONE; the tile reference is final, while
 * setLoadState may change the state, which getLoadState reads back without any locking.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.model.Tile;

public class FixedLayoutTileHelper
{
    public static enum TileLoadState
    {
        NONE, TILE_ASSETS_AND_OVERLAYS
    }

    public final Tile   tile;

    private TileLoadState _loadState = TileLoadState.NONE;

    public FixedLayoutTileHelper(final Tile tile)
    {
        this.tile = tile;
    }

    public TileLoadState getLoadState()
    {
        return _loadState;
    }

    /**
     * @param loadState
     *            the loadState to set
     */
    public void setLoadState(final TileLoadState loadState)
    {
        _loadState = loadState;
    }
}
