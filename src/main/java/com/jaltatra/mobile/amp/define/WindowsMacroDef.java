/*
 * Holds Win32-style numeric constants for window show commands, SetWindowPos flags, message IDs,
 * mouse-key masks, window and extended styles, edit styles, GetWindow relations and message-box
 * codes. It also defines app messages offset from WM_EONMOB_BASE and EONM_BASE. Bit masks are
 * combined with | and tested with &, while show commands, relations and message IDs are single
 * values compared for equality. Style fields are long, message and command fields are int, and the
 * class holds only constants.
 */
package com.jaltatra.mobile.amp.define;

/**
 * @desc     : windows常量类
 */

public class WindowsMacroDef {

	/**
	 * SW_ codes are alternatives passed as a single value, not bit flags, and several share a
	 * number: SW_NORMAL and SW_SHOWNORMAL are both 1, SW_MAXIMIZE and SW_SHOWMAXIMIZED are both 3,
	 * and SW_FORCEMINIMIZE and SW_MAX are both 11.
	 */
	static public final int   SW_FORCEMINIMIZE = 11;
	static public final int   SW_HIDE = 0;
	static public final int   SW_MAX = 11;
	static public final int   SW_MAXIMIZE = 3;
	static public final int   SW_MINIMIZE = 6;
	static public final int   SW_NORMAL = 1;
	static public final int   SW_RESTORE = 9;
	static public final int   SW_SHOW = 5;
	static public final int   SW_SHOWDEFAULT = 10;
	static public final int   SW_SHOWMAXIMIZED = 3;
	static public final int   SW_SHOWMINIMIZED = 2;
	static public final int   SW_SHOWMINNOACTIVE = 7;
	static public final int   SW_SHOWNA = 8;
	static public final int   SW_SHOWNOACTIVATE = 4;
	static public final int   SW_SHOWNORMAL = 1;
	
	/**
	 * Each SWP_ value is a distinct power of two from 1 to 1024, so flags can be OR-ed together;
	 * for example, SWP_NOSIZE | SWP_NOMOVE gives 3.
	 */
	static public final int   SWP_FRAMECHANGED = 32;
	static public final int   SWP_HIDEWINDOW = 128;
	static public final int   SWP_NOACTIVATE = 16;
	static public final int   SWP_NOCOPYBITS = 256;
	static public final int   SWP_NOMOVE = 2;
	static public final int   SWP_NOOWNERZORDER = 512;
	static public final int   SWP_NOREDRAW = 8;
	static public final int   SWP_NOSENDCHANGING = 1024;
	static public final int   SWP_NOSIZE = 1;
	static public final int   SWP_NOZORDER = 4;
	static public final int   SWP_SHOWWINDOW = 64;
	
	static public final int   WM_PAINT = 0x000F;
	/**
	 * MK_ masks are separate bits (1, 2, 4, 8 and 16), so several buttons and modifier keys fit in
	 * one value; test them with & rather than with equality.
	 */
	static public final int   MK_LBUTTON = 0x0001;
	static public final int   MK_MBUTTON = 0x0010;
	static public final int   MK_RBUTTON = 0x0002;
	static public final int   MK_CONTROL = 0x0008;
	static public final int   MK_SHIFT = 0x0004;
	static public final int   WM_QUIT = 0x0012;
	static public final int   WM_SETCURSOR = 0x20;
	static public final int   WM_MOUSEMOVE = 0x200;
	static public final int   WM_LBUTTONDOWN = 0x201;
	static public final int   WM_LBUTTONUP = 0x202;
	static public final int   WM_LBUTTONDBLCLK = 0x203;
	
	static public final int   WM_COMMAND = 0x0111;
	static public final int   WM_KEYDOWN = 0x100;
	static public final int   WM_KEYUP = 0x101;
	static public final int   WM_CHAR = 0x102;
	static public final int   WM_TIMER = 0x113;
	static public final int   WM_USER = 0x400;			//若消息需要跨进程传递,请使用此消息再加扩展
	/**
	 * App-defined messages start at 0x10300, well above WM_USER's 0x400; for example,
	 * WM_EONMOB_GPS_LOCATION is 0x10300 + 0x13 = 0x10313.
	 */
	static public final int   WM_EONMOB_BASE = 0x10300;
	static public final int   WM_EONMOB_WILLRESIZE = WM_EONMOB_BASE+0x0F;
	static public final int   WM_EONMOB_RESIZED = WM_EONMOB_BASE+0x0E;
	static public final int   WM_EONMOB_RESIZING = WM_EONMOB_BASE+0x0D;
	static public final int   WM_EONMOB_GPS_LOCATION = WM_EONMOB_BASE + 0x13;
	static public final int   WM_EONMOB_NFC_TAGFOUND = WM_EONMOB_BASE + 0x16;

	/**
	 * Literals without an L suffix are int values widened to long; every one here below WS_POPUP
	 * is under bit 31, so it stays positive.
	 */
	static public final long  WS_BORDER = 0x00800000;
	static public final long  WS_CAPTION = 0x00C00000;	/* WS_BORDER | WS_DLGFRAME  */
	static public final long  WS_CLIPCHILDREN = 0x02000000;
	static public final long  WS_CLIPSIBLINGS = 0x04000000;
	static public final long  WS_DISABLED = 0x08000000;
	static public final long  WS_DLGFRAME = 0x00400000;
	static public final long  WS_GROUP = 0x00020000;
	static public final long  WS_HSCROLL = 0x00100000;
	static public final long  WS_ICONIC = 0x20000000;	/* WS_MINIMIZE    */
	static public final long  WS_MAXIMIZE = 0x01000000;
	static public final long  WS_MAXIMIZEBOX = 0x00010000;
	static public final long  WS_MINIMIZE = 0x20000000;
	static public final long  WS_MINIMIZEBOX = 0x00020000;
	/**
	 * The L suffix matters here: as an int, 0x80000000 is negative and would widen to
	 * 0xFFFFFFFF80000000, setting every high bit of the long.
	 */
	static public final long  WS_POPUP = 0x80000000L;
	static public final long  WS_SIZEBOX = 0x00040000;
	static public final long  WS_SYSMENU = 0x00080000;
	static public final long  WS_TABSTOP = 0x00010000;
	static public final long  WS_THICKFRAME = 0x00040000;	/* WS_SIZEBOX    */
	static public final long  WS_VISIBLE = 0x10000000;
	static public final long  WS_VSCROLL = 0x00200000;

	static public final long  WS_CHILD = 0x40000000;
	static public final long  WS_EX_RIGHT = 0x00001000;
	static public final long  WS_EX_WINDOWEDGE = 0x00000100;
	static public final long  WS_EX_ACCEPTFILES = 0x00000010;
	static public final long  WS_EX_APPWINDOW = 0x00040000;
	static public final long  WS_EX_CLIENTEDGE = 0x00000200;
	static public final long  WS_EX_CONTROLPARENT = 0x00010000;
	static public final long  WS_EX_DLGMODALFRAME = 0x00000001;
	/**
	 * Zero-valued styles such as WS_EX_LEFT, WS_EX_RIGHTSCROLLBAR and WS_EX_LTRREADING are
	 * defaults: OR-ing them in changes nothing, and testing them with & always yields 0.
	 */
	static public final long  WS_EX_LEFT = 0x00000000;
	static public final long  WS_EX_LEFTSCROLLBAR = 0x00004000;
	static public final long  WS_EX_MDICHILD = 0x00000040;
	static public final long  WS_EX_NOPARENTNOTIFY = 0x00000004;
	/**
	 * 0x100 | 0x200 = 0x300.
	 */
	static public final long  WS_EX_OVERLAPPEDWINDOW = (WS_EX_WINDOWEDGE | WS_EX_CLIENTEDGE);
	/**
	 * Refers forward to WS_EX_TOOLWINDOW and WS_EX_TOPMOST through the class name, which Java
	 * permits; because all three are constants, the result is 0x100 | 0x80 | 0x08 = 0x188.
	 */
	static public final long  WS_EX_PALETTEWINDOW = (WS_EX_WINDOWEDGE | WindowsMacroDef.WS_EX_TOOLWINDOW | WindowsMacroDef.WS_EX_TOPMOST);
	static public final long  WS_EX_RIGHTSCROLLBAR = 0x00000000;
	static public final long  WS_EX_STATICEDGE = 0x00020000;
	static public final long  WS_EX_TOOLWINDOW = 0x00000080;
	static public final long  WS_EX_TOPMOST = 0x00000008;
	static public final long  WS_EX_TRANSPARENT = 0x00000020;
	static public final long  EON_WS_EX_MOBTITLEBARWINDOW = 0x20000000;   /* mobile title bar window style; same bit value as WS_ICONIC, hence the EON_ prefix */ 
	static public final long  WS_EX_CONTEXTHELP = 0x00000400;
	static public final long  WS_EX_LTRREADING = 0x00000000;
	static public final long  WS_EX_RTLREADING = 0x00002000;
	
	/**
	 * WS_OVERLAPPED and WS_TILED are 0, so they describe a window with none of the frame bits set
	 * rather than adding a bit of their own.
	 */
	static public final long  WS_OVERLAPPED = 0x00000000;
	static public final long  WS_TILED = 0x00000000;
	static public final long  WS_USEROBJECT = 0x00008800;
	
	/**
	 * As an int, 0x80000000 equals Integer.MIN_VALUE (-2147483648); compare against this constant,
	 * not the long literal 0x80000000L, which is positive and differs.
	 */
	static public final int   CW_USEDEFAULT = 0x80000000;
	
	static public final int   MAINWINDOW_ID = 255;

	static public final int EN_CHANGE           = 0x0300;

	static public final int  VK_BACK = 0x08;
	static public final int  VK_CLEAR = 0x0C;   
	static public final int  VK_ENTER =  0x0D;
	

	/*
	** bitfields for ES_xxx edit style attribute definitions
	*/
	/* Not supported, include for compatibility:
	*/
	static public final long ES_OEMCONVERT      = 0x00000400;
	static public final long ES_NOHIDESEL       = 0x00000100;
	/* Edit control style */
	static public final long ES_DWCOLSTYLE      = 0x00004000;
	/* Justification
	*/
	static public final long ES_LEFT            = 0x00000000;
	/**
	 * Justification values 0, 1 and 2 are alternatives in the low two bits, while every other ES_
	 * value is a single-bit flag; to read the alignment, mask with ES_CENTER | ES_RIGHT (3) and
	 * compare the result to 0, 1 or 2.
	 */
	static public final long ES_CENTER          = 0x00000001;
	static public final long ES_RIGHT           = 0x00000002;

	static public final long ES_MULTILINE       = 0x00000004;
	static public final long ES_UPPERCASE       = 0x00000008;
	static public final long ES_LOWERCASE       = 0x00000010;
	static public final long ES_PASSWORD        = 0x00000020;
	static public final long ES_AUTOVSCROLL     = 0x00000040;
	static public final long ES_AUTOHSCROLL     = 0x00000080;
	static public final long ES_EDITMASK        = 0x00000200;

	static public final long ES_READONLY        = 0x00000800;
	static public final long ES_WANTRETURN      = 0x00001000;

	static public final long ES_NUMBER          = 0x00002000;

	/* GetWindow relationship values */
	static public final int GW_HWNDFIRST = 0;

	/**
	 * GetWindow relations are alternatives passed as one value rather than combined.
	 */
	static public final int GW_HWNDLAST = 1;
	static public final int GW_HWNDNEXT = 2;
	static public final int GW_HWNDPREV = 3;
	static public final int GW_OWNER = 4;
	static public final int GW_CHILD = 5;
	static public final int GW_ENABLEDPOPUP = 6;
	static public final int GW_MAX = 5;

	/* messagebox style & return value */
	static public final int MB_OK              =  0x0000;
	/**
	 * Button sets 0 to 5 are alternatives; the ID values below are result codes from 1 to 7, one
	 * per button.
	 */
	static public final int MB_OKCANCEL        =  0x0001;
	static public final int MB_ABORTRETRYIGNORE=  0x0002;
	static public final int MB_YESNOCANCEL     =  0x0003;
	static public final int MB_YESNO           =  0x0004;
	static public final int MB_RETRYCANCEL     =  0x0005;

	static public final int IDOK = 1;
	static public final int IDCANCEL = 2;
	static public final int IDABORT = 3;
	static public final int IDRETRY = 4;
	static public final int IDIGNORE = 5;
	static public final int IDYES = 6;
	static public final int IDNO = 7;

	/* define EONMOB's const value */
	static public final int EONM_BASE =0x500;

	/**
	 * Each EONM_ message is 0x500 plus an offset, above WM_USER's 0x400; for example,
	 * EONM_BACKBUTTON_CLICKED is 0x500 + 0x36 = 0x536.
	 */
	static public final int EONM_DRAGENTER = EONM_BASE + 0x30;
	static public final int EONM_DRAGWITHIN = EONM_BASE + 0x31;
	static public final int EONM_DRAGLEAVE = EONM_BASE + 0x32;
	static public final int EONM_DRAGDROP = EONM_BASE + 0x33;
	static public final int EONM_SCREEN_ORIENTATION = EONM_BASE + 0x35;
	static public final int EONM_BACKBUTTON_CLICKED = EONM_BASE + 0x36;
	static public final int EONM_SCREEN_SIZE_CHANGED = EONM_BASE + 0x37;
	

	/* define EONMOB's map Message */
	static public final int EON_WM_MOB_MAPLOADSUCCESS=0x10307;
	/**
	 * Written as literals, these map messages still fall in the WM_EONMOB_BASE range at offsets
	 * 0x07 through 0x0C. They do not clash with the resize offsets 0x0D to 0x0F, GPS at 0x13 or
	 * NFC at 0x16.
	 */
	static public final int EON_WM_MOB_MAPLOADFAIL=0x10308;
	static public final int EON_WM_MOB_MAPLOADSTART=0x10309;
	static public final int EON_WM_MOB_MAPERROR=0x1030A;
	static public final int EON_WM_MOB_MAPANNOTATIONSEL=0x1030B;
	static public final int EON_WM_MOB_MAPREGIONCHANGE=0x1030C;

	/* resize end / cancel flags */
	static public final int EON_WS_RESIZE_END =0x01;
	/**
	 * Resize end and cancel are separate bits, 0x01 and 0x02, so each can be tested independently
	 * with &.
	 */
	static public final int EON_WS_RESIZE_CANCEL = 0x02;
}
