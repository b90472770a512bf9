package com.torvero.android.saoma;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torvero.android.HomeActivity;

import me.dm7.barcodescanner.zbar.Result;
import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * 扫一扫：相机预览扫二维码，扫到后把内容交给 HomeActivity（onNewIntent 里首页打开它）
 */
public class saomiao_erweima extends Activity implements ZBarScannerView.ResultHandler {

	private ZBarScannerView mScannerView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mScannerView = new ZBarScannerView(this);
		setContentView(mScannerView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mScannerView.setResultHandler(this);
		mScannerView.startCamera();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mScannerView.stopCamera();
	}

	@Override
	public void handleResult(Result rawResult) {
		Intent intent = new Intent();
		intent.setClass(this, HomeActivity.class);
		intent.putExtra("isFromSaomiao", true);
		intent.putExtra("urlString", rawResult.getContents());
		startActivity(intent);
		finish();
	}
}
