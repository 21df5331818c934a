/*
 * Works out the pixel geometry of a card on a grid. The cell size comes from the usable width and
 * the matrix's column count, the card size from how many cells the card spans, and the margins are
 * fixed at half a gutter. The figures are plain public fields. The volatile initialized flag is
 * written only after all of them, and distillationComplete fires after that, so a reader should
 * rely on either of these before reading the figures.
 */
package com.taldarix.applab.model;

import android.content.res.Resources;
import android.graphics.Color;

import com.taldarix.applab.articlemodel.Dimension;
import com.taldarix.applab.signal.SignalFactory;

/**
 * A card template worked out in pixels for a card matrix and a usable width: the card's size and
 * margins, its background, and the areas of its image and of its metadata (title or HTML). Cards
 * are square cells of the matrix, with a gutter between them and at the edges; the image and the
 * metadata group both take the whole card, the metadata over the image. Until it is initialized
 * its figures are not set; distillationComplete dispatches once they are.
 */
public class DistilledCardTemplate
{
	static final int GUTTER_DP = 8;
	static final int BACKGROUND_COLOR = Color.rgb(0xE0, 0xE0, 0xE0);

	/**
	 * An area of the card, relative to the card.
	 */
	public static class Element
	{
		public int left;
		public int top;
		public int right;
		public int bottom;
		public int width;
		public int height;

		void set(int left, int top, int right, int bottom)
		{
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
			width = right - left;
			height = bottom - top;
		}
	}

	public volatile boolean initialized = false;
	public int width;
	public int height;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int backgroundColor;
	public final Element image = new Element();
	public final Element metadataGroup = new Element();
	public final SignalFactory.SignalImpl<Void> distillationComplete = new SignalFactory.SignalImpl<>();

	/**
	 * Works out the figures of a template spanning columns × rows cells of the matrix for the
	 * usable width, then marks this initialized and dispatches distillationComplete.
	 */
	void distill(int columns, int rows, CardMatrix matrix, Dimension usableDimensions)
	{
		int gutter = Math.round(GUTTER_DP * Resources.getSystem().getDisplayMetrics().density);
		// The usable width, less a gutter at each edge and between columns, is split evenly. For
		// example, width 1000 at density 2 gives gutter 16; with 3 columns, (1000 − 64) / 3 = 312.
		// The result is clamped to 0 when the gutters alone exceed the width.
		int cell = Math.max(0, (usableDimensions.width - gutter * (matrix.columns + 1)) / matrix.columns);
		// A card spanning several cells also covers the gutters between them. For example, 2
		// columns give 2 × 312 + 16 = 640.
		width = columns * cell + (columns - 1) * gutter;
		height = rows * cell + (rows - 1) * gutter;
		// Half a gutter on each side means two neighbouring cards together leave one full gutter
		// between them.
		marginLeft = marginRight = gutter / 2;
		marginTop = marginBottom = gutter / 2;
		backgroundColor = BACKGROUND_COLOR;
		image.set(0, 0, width, height);
		metadataGroup.set(0, 0, width, height);
		// This is written last so that a thread seeing the volatile true also sees every figure
		// written before it.
		initialized = true;
		distillationComplete.dispatch(null);
	}
}
