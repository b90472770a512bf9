package com.torvero.android;

import com.torvero.stubserver.ApiServer;

import org.junit.rules.ExternalResource;

/**
 * 测试用：本 JVM 里在 80 端口起一次替身 API 服务器（stubs/server），每个测试前清空它的数据。
 * 用法：@Rule public ApiServerRule server = new ApiServerRule();
 */
public class ApiServerRule extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		ApiServer.start(80);
		ApiServer.reset();
	}
}
