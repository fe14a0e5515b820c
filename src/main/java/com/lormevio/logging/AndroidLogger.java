/*
 * Implements Logger by passing each tag and message unchanged to the android.util.Log call of the
 * same level; LogConfig.getLogger creates one when no other Logger has been set.
 */
package com.lormevio.logging;

import android.util.Log;

class AndroidLogger implements Logger {
	@Override
	public void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	@Override
	public void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	@Override
	public void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	@Override
	public void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	@Override
	public void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	@Override
	public void wtf(String tag, String msg) {
		Log.wtf(tag, msg);
	}
}
