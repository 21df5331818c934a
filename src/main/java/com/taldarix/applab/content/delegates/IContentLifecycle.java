package com.taldarix.applab.content.delegates;

/**
 * The lifecycle of content by its distance from the content in view.
 */
public interface IContentLifecycle
{
	enum LifecycleState
	{
		IN_VIEW,
		NEAR,
		FAR
	}
}
