package com.jaltatra.mobile.amp.inf;

/**
 * AWSService
 */
public interface AWSService
{
	//创建APP
	//AppURL，APP的地址
	//CreateArgu，创建参数
	//返回，APP的桌面窗口句柄
	int CreateApp( String AppURL, long CreateArgu );
	
	//将指定原始窗口的桌面窗口切换至前台
	//AppDesktopHandle，APP的原始窗口句柄
	void SwitchApp( int AppDesktopHandle );
	
	//注销一个APP
	//AppURL，APP的地址
	void ReleaseApp( String AppURL );
}
