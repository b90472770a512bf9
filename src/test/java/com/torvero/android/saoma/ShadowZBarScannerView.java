/*
 * Shadow for the zbar scanner view: it keeps the result handler the activity registers, and
 * decode() builds a QR result from a string and passes it to that handler.
 */
package com.torvero.android.saoma;

import me.dm7.barcodescanner.zbar.BarcodeFormat;
import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * 测试用：zbar 的原生库只有 Android 版，这里不建原生扫描器；decode 像扫到一个二维码一样把结果交给界面。
 */
@Implements(ZBarScannerView.class)
public class ShadowZBarScannerView extends ShadowViewGroup {
	private ZBarScannerView.ResultHandler handler;

	@Implementation
	protected void setupScanner() {
	}

	@Implementation
	protected void setResultHandler(ZBarScannerView.ResultHandler resultHandler) {
		handler = resultHandler;
	}

	public void decode(String contents) {
		Result result = new Result();
		result.setContents(contents);
		result.setBarcodeFormat(BarcodeFormat.QRCODE);
		// handler stays null until the activity calls setResultHandler, so decode only works after
		// the scanner activity is set up.
		handler.handleResult(result);
	}
}
