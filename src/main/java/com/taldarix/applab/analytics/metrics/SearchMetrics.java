/*
 * Holds the state of the current search for events, under keys apart from the collection ones, and
 * gives the search results page its fixed name.
 */
package com.taldarix.applab.analytics.metrics;

/**
 * The current search: its term ("searchTerm"), its result count ("searchResultCount") and the
 * position of the result chosen ("searchPosition").
 */
public class SearchMetrics extends BaseMetrics
{
	static final String PAGE_NAME = "Search Results";
	static final String SEARCH_TERM = "searchTerm";
	static final String SEARCH_RESULT_COUNT = "searchResultCount";
	static final String SEARCH_POSITION = "searchPosition";

	public void setSearchTerm(String searchTerm)
	{
		setData(SEARCH_TERM, searchTerm);
	}

	public String getSearchTerm()
	{
		return (String) getData(SEARCH_TERM);
	}

	public void setSearchResultCount(int count)
	{
		setData(SEARCH_RESULT_COUNT, count);
	}

	/**
	 * Takes no argument because the int parameter of setSearchResultCount cannot carry null.
	 */
	public void resetSearchResultCount()
	{
		setData(SEARCH_RESULT_COUNT, null);
	}

	public void resetSearchPosition()
	{
		setData(SEARCH_POSITION, null);
	}

	public String getPageName()
	{
		// The same name whatever the term or the results.
		return PAGE_NAME;
	}
}
