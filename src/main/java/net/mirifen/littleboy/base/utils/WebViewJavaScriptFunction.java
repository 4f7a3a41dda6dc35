/*
 * Callback with one method that receives a string tag from its caller.
 */
package net.mirifen.littleboy.base.utils;

public interface WebViewJavaScriptFunction {
	void onJsFunctionCalled(String tag);
}
