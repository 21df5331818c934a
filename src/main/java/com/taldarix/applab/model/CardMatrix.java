/*
 * A card grid described only by its column count. Equality and hash both use columns, so two grids
 * with the same count are interchangeable as map keys.
 */
package com.taldarix.applab.model;

/**
 * The grid a collection's browse page places its cards on: a number of equal columns.
 */
public class CardMatrix
{
	public final int columns;

	public CardMatrix(int columns)
	{
		this.columns = columns;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof CardMatrix && ((CardMatrix) o).columns == columns;
	}

	@Override
	public int hashCode()
	{
		return columns;
	}
}
