/*
 * A synchronized last-in, first-out stack of collection elements: push adds the newest, and pop
 * returns it or null when the stack is empty.
 */
package com.taldarix.applab.collectionview.controller;

import com.taldarix.applab.model.joins.CollectionElement;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * What a collection context showed before, newest first, for Back to return to.
 */
public class BackStackManager
{
	private final Deque<CollectionElement> _entries = new ArrayDeque<>();

	public BackStackManager()
	{
	}

	public synchronized void push(CollectionElement element)
	{
		_entries.push(element);
	}

	/**
	 * @return the element shown before, or null when there is none
	 */
	public synchronized CollectionElement pop()
	{
		// poll rather than pop, so an empty stack gives null instead of throwing.
		return _entries.poll();
	}

	public synchronized boolean isEmpty()
	{
		return _entries.isEmpty();
	}
}
