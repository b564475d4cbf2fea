/*
 * Keeps the application context in a static field, set in onCreate, for code that has no Context
 * of its own.
 */
package com.pelledor.JS12379.base;

import android.app.Application;
import android.content.Context;

public class BaseApplication extends Application {
	/** 全局上下文，CityDao等在onCreate之后使用 */
	public static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		context = getApplicationContext();
	}
}
