/*
 * Assigns integer action codes for window, edit-control, timer, drag, map, GPS, camera, media,
 * notification, device-info, barcode, browser and NFC requests. Every member is a public static
 * final int, so the class holds no state. Each constant has a distinct value, and the numbers run
 * from 0 up to Act_End at 138, with some lower values left unassigned. A new code must not reuse a
 * number that is already taken, because two actions would then be indistinguishable.
 */
package com.jaltatra.mobile.amp.define;

/**
 * Constants are grouped by feature rather than sorted, so declaration order does not follow
 * numeric order; 68 and 69, for example, are declared after 70 and 71.
 */
public class ENU_Window_Action {
	/**
	 * Zero is a real action code here, so a default-initialised int cannot stand for "no action".
	 */
	public final static  int Act_Window_Sync					=0;
	public final static  int Act_Creatw_Window				=1; 
	public final static  int Act_Destroy_Window				=2;
	public final static  int Act_Get_Parent					=3;			
	public final static  int Act_Get_Top_Window				=4;
	public final static  int Act_Get_Window					=5;  
	public final static  int Act_Get_Window_Rect				=6;   
	public final static  int Act_Get_Desktop_Window			=7;
	public final static  int Act_Get_Window_Text				=8;  
	public final static  int Act_Get_Window_Text_Length		=9;
	public final static  int Act_Is_Child						=10; 
	
	/**
	 * The value 11 has no constant, and neither do 14, 18 and 21 further down; one of these can be
	 * reused only if every value stays distinct.
	 */
	public final static  int Act_Is_Window					=12; 
	public final static  int Act_Is_Window_Visible			=13;
	public final static  int Act_Move_Window					=15;
	public final static  int Act_Set_Parent					=16;
	public final static  int Act_Bring_Window_To_Top			=17;
	
	public final static  int Act_Set_Window_Text				=19;
	public final static  int Act_Show_Window					=20;
	public final static  int Act_Window_From_Point			=22;  
	
	
	/**
	 * Values 23 to 25 and 29 to 31 have no constant, on either side of this 26 to 28 group.
	 */
	public final static  int Act_Get_Client_Rect				=26;
	public final static  int Act_Enable_Window				=27;
	public final static  int Act_Is_Window_Enabled			=28;
	
	
	//================edit control==================
	public final static  int Act_Set_Edit_Text				=32;
	/**
	 * Edit-control actions take the contiguous range 32 to 53, continuing from Act_Set_Edit_Text.
	 */
	public final static  int Act_Set_Edit_Selection			=33;
	public final static  int Act_Replace_Selection			=34;
	public final static  int Act_Edit_Copy					=35;
	public final static  int Act_Edit_Paste					=36;
	public final static  int Act_Edit_Cut					=37;
	public final static  int Act_Set_Edit_BgColor			=38;
	public final static  int Act_Set_Edit_FontName			=39;
	public final static  int Act_Set_Edit_FontColor			=40; 
	public final static  int Act_Set_Edit_FontSize			=41; 
	public final static  int Act_Set_Edit_FontType			=42;
	public final static  int Act_Set_Focus					=43;
	public final static  int Act_Set_KillFocus				=44;
	public final static  int Act_Set_Edit_MaxLen				=45;
	public final static  int Act_Set_Edit_ReadOnly			=46;
	public final static  int Act_Set_Edit_TextAlign			=47;
	public final static  int Act_Show_Edit_Button				=48;
	public final static  int Act_Set_Edit_ClearText			=49;
	public final static  int Act_Get_Edit_Selection			=50; 
	public final static  int Act_Set_Edit_PwdInput			=51;
	public final static  int Act_Set_Edit_InputType			=52;
	public final static  int Act_Update_Edit_Style			=53;
	
	/**
	 * Window actions resume at 54, directly after the edit range, and run without gaps to 60.
	 */
	public final static  int Act_Bring_Window_To_Bottom		=54;
	public final static  int Act_Child_Window_From_Point		=55;
	public final static  int Act_Client_To_Screen				=56;
	public final static  int Act_Screen_To_Client				=57;
	public final static  int Act_Set_Timer					=58;
	public final static  int Act_Kill_Timer					=59;
	public final static  int Act_Message_Box					=60;
	   
	/**
	 * The value 61 is skipped, and the drag-status codes take 62 through 65.
	 */
	public final static  int Act_Init_Drag_Status				=62;
	public final static  int Act_Get_Drag_Status				=63;
	
	
	
	public final static  int Act_Set_Drag_Status				=64;
	public final static  int Act_Set_Drag_Source				=65;
	/**
	 * Every value from 68 through 138 is assigned, although 66 and 67 are not; a new code
	 * therefore goes above 138 or into one of the unused lower numbers.
	 */
	public final static  int Act_Register_Moving_Window		=70;
	public final static  int Act_Set_Cursor					=71;
	public final static  int Act_Set_Desktop_Window			=68;
	public final static  int Act_Window_API_Debug				=69;
	
	public final static  int Act_Keyboard_Visible				=77;
	
	/**
	 * Act_End holds 138, the largest value in the class, one above Act_Get_Screen_LogicSize at
	 * 137.
	 */
	public final static  int Act_End							=138;
	public final static  int Act_Get_Screen_LogicSize			=137;
	/**
	 * The 72 to 76 codes are declared out of numeric order (73, 72, 74, 76, 75); only the value
	 * matters.
	 */
	public final static  int Act_Get_Edit_Modify				=73;
	public final static  int Act_Set_Edit_Modify				=72;

	public final static  int Act_Send_Mail					=74;
	public final static  int Act_Screen_Orientation			=76;
	public final static  int Act_Set_WebView_Url				=75;
	
	//===================Map View=================
	public final static  int Act_MapView_Open				=78;
	/**
	 * Map-view actions occupy 78 through 87 with no gaps, and the GPS codes that follow continue
	 * from 88 to 92.
	 */
	public final static  int Act_MapView_Close				=79;
	public final static  int Act_MapView_Update			=80;
	public final static  int Act_MapView_AddAnnotation	=81;
	public final static  int Act_MapView_RemoveAnnotation	=82;
	public final static  int Act_MapView_RemoveAllAnnotation=83;
	public final static  int Act_MapView_SelectAnnotation	=84;
	public final static  int Act_MapView_CoordinateToAddress=85;
	public final static  int Act_MapView_AddressToCoordinate=86;
	public final static  int Act_MapView_GetLastError   	=87;
	public final static  int Act_Gps_GetLastError   	    =88;
	public final static  int Act_Gps_IsLocationEnabled   	=89;
	public final static  int Act_Gps_StartLocaton   	    =90;
	
	public final static  int Act_Gps_StopLocation   	    =91;
	public final static  int Act_Gps_GetCurLocation   	    =92;
	
	//================GetImage control==================
	public final static  int Act_Camera_Takefile				=93;
	/**
	 * Image capture and album selection take 93 and 94, directly after the GPS codes.
	 */
	public final static  int Act_GetImage_Albums				=94;
	
	//===================Media=================
	public final static  int Act_Media_Play						=95;
	/**
	 * Media and notification codes continue the unbroken run at 95 through 97.
	 */
	public final static  int Act_Notification_Add						=96;
	public final static  int Act_Notification_Remove						=97;
	
	//===================Device Info=================
	//基本信息
	public final static  int Act_Device_GetSysParam				=98;
	//状态栏
	public final static  int Act_Device_GetStatusbarStatus			=99;
	/**
	 * Device-info codes run consecutively from 98 to 114 and are followed by the barcode, browser
	 * and background-colour codes.
	 */
	public final static  int Act_Device_SetStatusbarStatus			=100;
	
	//网络
	public final static  int Act_Device_GetIpAddress				=101;
	
	public static final int Act_Device_GetMemoryInfo = 102; 
	public static final int Act_Device_GetOrientation = 103; 
	public static final int Act_Device_GetScreenPoints = 104; 
	public static final int Act_Device_GetNetConnectInfo = 105; 
	public static final int Act_Device_OpenMailCfgView = 106; 
	public static final int Act_Device_AvailableLanguage = 107; 
	public static final int Act_Device_CompletionForPartialWord = 108; 
	public static final int Act_Device_FirstMisSpelledWord = 109; 
	public static final int Act_Device_HasLearnedWord = 110; 
	public static final int Act_Device_GuessesWords = 111; 
	public static final int Act_Device_IgnoreWords = 112; 
	public static final int Act_Device_LearnWord = 113; 
	public static final int Act_Device_UnLearnWord = 114; 
	
	/**
	 * These values do not overlap BarCodeMacroDef's UI message codes, which sit in the 0xFF000000
	 * range.
	 */
	public final static  int Act_BarCode_Get				= 115; //获取BarCode
	public final static  int Act_BarCode_Create			= 116; //生成二维码
	
	
	public final static  int Act_Browse_Url							= 117; //启动外部浏览器
	public final static  int Act_Set_WndBackgroundColor							= 118; //设置背景颜色
	
	/**
	 * The NFC actions fill 119 through 136, the last feature block before the screen-size query
	 * and Act_End.
	 */
	public final static  int Act_Nfc_Open							= 119; //访问卡资源
	public final static  int Act_Nfc_Close							= 120;
	public final static  int Act_Nfc_SetTimeOut							= 121;
	public final static  int Act_Nfc_GetTimeOut							= 122;
	public final static  int Act_Nfc_GetSize							= 123;
	public final static  int Act_Nfc_GetBlockSize							= 124;
	public final static  int Act_Nfc_GetMaxBlockCount							= 125;
	public final static  int Act_Nfc_GetMaxSelectorCount							= 126;
	public final static  int Act_Nfc_GetTagId							= 127;
	public final static  int Act_Nfc_GetNdefRecordCount							= 128;
	public final static  int Act_Nfc_GetNdefRecord							= 129;
	public final static  int Act_Nfc_AddRecord							= 130;
	public final static  int Act_Nfc_WriteRecords							= 131;
	public final static  int Act_Nfc_SetKey							= 132;
	public final static  int Act_Nfc_StartBlockOperate							= 133;
	public final static  int Act_Nfc_StopBlockOperate							= 134;
	public final static  int Act_Nfc_ReadBlock							= 135;
	public final static  int Act_Nfc_WriteBlock							= 136;

}
