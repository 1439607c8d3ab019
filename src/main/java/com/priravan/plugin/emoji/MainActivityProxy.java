/*
 * Entry object the host calls into. It names EmojiView as the page class and takes logging
 * settings from static fields of a class the caller supplies. It hands the caller's EditText to
 * the first EmojiView after a delay. It forwards text conversion to the shared EmojiManager and
 * releases that manager on destroy.
 */
package com.priravan.plugin.emoji;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.widget.EditText;

import com.priravan.plugin.framework.BySDKLibInvoke;

import unnamed.EmojiHost;
import unnamed.EmojiLogger;
import unnamed.EmojiManager;
import unnamed.FieldAccess;
import unnamed.StringUtil;

/**
 * 插件入口类。
 * 
 * 
 */
public class MainActivityProxy extends EmojiHost {

	private static boolean outputLog = false;

	@Override
	public Class<?> getViewClass(Intent intent) {
		return EmojiView.class;
	}

	@BySDKLibInvoke
	public void setParams(Object param, Class<?> mainClass) {
		// Reads the static OUTPUT_LOG and LOG_TAG fields of mainClass by name. The tag gets an
		// Emoji suffix, so LOG_TAG "App" gives "App_Emoji", and an empty tag gives just "Emoji".
		outputLog = FieldAccess.getFieldValue(boolean.class, mainClass,
				"OUTPUT_LOG", null, false).booleanValue();
		String logTag = FieldAccess.getFieldValue(String.class, mainClass,
				"LOG_TAG", null, false);
		if (StringUtil.isEmpty(logTag)) {
			logTag = "Emoji";
		} else {
			logTag = logTag + "_" + "Emoji";
		}
		// Written with Log.w directly, so it appears even when EmojiLogger output is off.
		Log.w(logTag, "setParams:" + logTag + "," + outputLog);
		EmojiLogger.setTag(logTag);
		EmojiLogger.setEnabled(outputLog);
	}

	@BySDKLibInvoke
	@Override
	public void createMainView(Activity host) {
		super.createMainView(host);
		EmojiLogger.log("createMainView");
	}

	@BySDKLibInvoke
	@Override
	public void onDestroy() {
		EmojiLogger.log("onDestroy");
		EmojiManager.getInstance(this).release();
		super.onDestroy();
	}

	/* ---------------------------------------------------------
	 * -- 方法
	 * ---------------------------------------------------------
	 */

	/**
	 * 添加{@link EditText}以便于能够接收Emoji。
	 */
	@BySDKLibInvoke
	public void bindInputEditText(final EditText editText) {
		EmojiLogger.log("bindInputEditText with " + editText);
		// Binding runs 500 ms later and goes to the first entry of getViews(), cast to EmojiView.
		// If there is no view yet, the failure is only logged and the field stays unbound.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				if (getViews().size() > 0) {
					final EmojiView view = (EmojiView) getViews().get(0);
					if (view != null) {
						view.bindInputEditText(editText);
					}else{
						EmojiLogger.log("bindInputEditText 失败了！！！");
					}
				}else{
					EmojiLogger.log("bindInputEditText 失败了！");
				}
			}
		}, 500);

	}

	/**
	 * 将输入框中所有的Emoji字符转换为可以显示成缩略图的Emoji字符。
	 * 
	 * @param text 需要通过Emoji处理的文本
	 */
	@BySDKLibInvoke
	public SpannableStringBuilder escapeAllEmoji(CharSequence text) {
		return EmojiManager.getInstance(this).replaceWithSpans(text);
	}

	/**
	 * 返回可能的Emoji服务器端存储文本
	 * 
	 * @param androidText 显示在输入框上的文本，即android.text
	 * @return 服务器保存的文本
	 */
	@BySDKLibInvoke
	public String getServerTextByAndroidText(String androidText) {
		return EmojiManager.getInstance(this).findEmojiCode(androidText);
	}

}
