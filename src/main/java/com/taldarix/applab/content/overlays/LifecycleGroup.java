/*
 * Fans each lifecycle call of one overlay out to several lifecycles, so a composite view can hand
 * back one delegate that reaches its own delegate and those of its children. Members are called in
 * the order they were added, which matches the constructor's argument order. Null members are
 * dropped, so a group may be empty, and then every call does nothing.
 */
package com.taldarix.applab.content.overlays;

import com.taldarix.applab.collectionview.controller.WindowLocation;
import com.taldarix.applab.content.delegates.IContentLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * The lifecycle of an overlay made of other content: each call goes to each member, in order.
 */
class LifecycleGroup implements IContentLifecycle
{
	/**
	 * Kept in insertion order and never holds null, because add filters null out.
	 */
	private final List<IContentLifecycle> _members = new ArrayList<>();

	LifecycleGroup(IContentLifecycle... members)
	{
		for (IContentLifecycle member : members)
		{
			add(member);
		}
	}

	/**
	 * A null member (content that is not there) is left out.
	 */
	void add(IContentLifecycle member)
	{
		if (member != null)
		{
			_members.add(member);
		}
	}

	@Override
	public void onInView()
	{
		// Every method walks the members in this same order, so the first member added hears each
		// event before the rest.
		for (IContentLifecycle member : _members)
		{
			member.onInView();
		}
	}

	@Override
	public void onExitInView()
	{
		for (IContentLifecycle member : _members)
		{
			member.onExitInView();
		}
	}

	@Override
	public void onNear(int subPriority, WindowLocation location)
	{
		for (IContentLifecycle member : _members)
		{
			member.onNear(subPriority, location);
		}
	}

	@Override
	public void onFar(int subPriority, WindowLocation location)
	{
		for (IContentLifecycle member : _members)
		{
			member.onFar(subPriority, location);
		}
	}

	@Override
	public void onExitFar()
	{
		for (IContentLifecycle member : _members)
		{
			member.onExitFar();
		}
	}

	@Override
	public void onFocus()
	{
		for (IContentLifecycle member : _members)
		{
			member.onFocus();
		}
	}

	@Override
	public void onUnfocus()
	{
		for (IContentLifecycle member : _members)
		{
			member.onUnfocus();
		}
	}
}
