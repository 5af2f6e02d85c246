package com.jaltatra.mobile.amp.inf;

/**
 * NDKAppFunction: SO库给Java代码提供的函数或方法的声明
 */
public class NDKAppFunction
{
    //SO库主函数
    public native static int AmpMain
    (
        AWSService  pAWS,
        RuntimeService pRuntime,
        int iMode,      //iMode, 标记Service
        long lArgu,
		Object AppLock
    );
	
	//SO库主函数，新的接口
	public native static int AppMain
	(
		String AppURL,  //pAppURL, 是APP名称[包含VPATH或不包含VPATH]
		long lArgu,
        RuntimeService pRuntime
	);
	
    //Java层所见的SendMessage
    public native static int JavaSendMessage
    (
        int hwnd,
        int message,
        int wParam,
        int lParam
    );
    
    //Java层所见的PostThreadMessage
    public native static int JavaPostThreadMessage
    (
        int RuntimeThreadId,
        int messageid,
        int jh,
        int InputH,
        int a1, 
        int a2, 
        int a3
    );
    
    //Java层所见的PostDragMessage
    public native static int JavaPostDragMessage
    (
        int hThreadTargetWindow, 
        int wMsg, 
        int wParam, 
        int lParam,
        int UserCheckDragDrop
    );
    
    //Java层所见的IsFocusWnd
    public native static int JavaIsFocusWnd
    (
        int Handle,
        int hMainWnd
    );
    
    //Java层所见的SwitchFocusToWnd
    public native static int JavaSwitchFocusToWnd
    (
        int Handle,
        int hMainWnd
    );
    
    //Java层所见的NotifyTopFocusWnd
    public native static int JavaNotifyTopFocusWnd
    (
        int Handle,
        int IsOnlyShareHandle
    );
    
    //Java层所见的Auto_InputCheck
    public native static int JavaInputCheck
    (
        int InputCheck,
        String InputName,
        int BaseX, 
        int BaseY, 
        int Width, 
        char pPreChar, 
        char pSufChar
    );
    
    //Java层所见的Auto_GetCurrentThreadId
    public native static int JavaGetCurrentThreadId();
}
