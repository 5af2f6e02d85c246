/*
 * Subsystems implement ActionDispatch to run an action by id and Release to free themselves.
 */
package com.jaltatra.mobile.amp.inf;

/**
 * ActionProvider: one subsystem's table of actions, dispatched by action id
 */
public interface ActionProvider
{
	int ActionDispatch(int ActId);

	void Release();
}
