package com.taldarix.applab.content;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Shares the memory among the content near the content in view. It comes with the articles; the
 * collection view controller is handed it already.
 */
@Singleton
public class MemoryManager
{
	@Inject
	public MemoryManager()
	{
	}
}
