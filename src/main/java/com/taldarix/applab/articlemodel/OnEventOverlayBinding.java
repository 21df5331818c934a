/*
 * Pairs a kind of event, of which CLICK is the only one, with the action it runs.
 */
package com.taldarix.applab.articlemodel;

/**
 * Binds an event of an overlay to an action.
 */
public class OnEventOverlayBinding
{
	public enum Type
	{
		CLICK
	}

	public final Type type;
	public OverlayAction action;

	public OnEventOverlayBinding(Type type)
	{
		this.type = type;
	}
}
