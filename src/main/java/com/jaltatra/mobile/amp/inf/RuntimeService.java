/*
 * Host services for a native app: activity setup and release, action dispatch by major and minor
 * id, a shared data object and shared-window registration.
 */
package com.jaltatra.mobile.amp.inf;

import android.app.Activity;

public interface RuntimeService
{
	boolean Init(Activity mainActivity);
    
    void Release();
    
    int ActionDispatch(int MajActId, int MinActId);
    
    Object GetMemoryBlockObject();
    
    boolean RegisterShareWindow(int WinHandle);
    
    void UnregisterShareWindow(int WinHandle);
    
    boolean AttachShareWindow(int WinHandle);
    
    void DetachShareWindow(int WinHandle);
}
