package com.taldarix.applab.model;

/**
 * The grid a browse page places its cards on; card templates span whole cells of it.
 */
public class CardMatrix
{
	public final int columns;

	public CardMatrix(int columns)
	{
		this.columns = columns;
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof CardMatrix && ((CardMatrix) other).columns == columns;
	}

	@Override
	public int hashCode()
	{
		return columns;
	}
}
