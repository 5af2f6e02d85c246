/*
 * Integer message codes for the barcode scanning UI, all sharing the 0xFF000000 high byte with low
 * values 1 through 7.
 */
package com.jaltatra.mobile.amp.barcode;

/**
 * 扫描UI交互消息定义
 */
public class BarCodeMacroDef {
	
	public static final int BARCODE_DECODE		= 0xFF000001; //扫描条码
	public static final int BARCODE_QUIT		= 0xFF000002; //退出条码扫描界面
	public static final int BARCODE_DECODE_SUCCESS = 0xFF000003; //扫描条码成功
	public static final int BARCODE_DECODE_FAILED = 0xFF000004; //扫描条码失败
	public static final int BARCODE_RESTART_PREVIEW = 0xFF000005;
	public static final int BARCODE_PRODUCT_QUERY = 0xFF000007; //扫描结果查询
	public static final int BARCODE_SCAN_RESULT = 0xFF000006; //扫描结果
}
