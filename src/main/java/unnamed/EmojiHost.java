/*
 * Creates a plug-in page by reflection and shows its content view in the host's Activity.
 * createMainView must run first, because it stores the Activity that getContext and getResources
 * return. It also links the page back to this host before onPageCreate, so the page can already
 * post and reach resources while it is being created. All pages share one main-thread handler, and
 * onDestroy clears its pending posts along with the page list.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * 插件入口的基类：创建页面并显示在宿主的Activity中
 */
public abstract class EmojiHost {

	private Activity activity;

	private List<PluginPage> views = new ArrayList<PluginPage>();

	/** 主线程的Handler，页面的post也经由它 */
	final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 返回要显示的页面类，须有无参构造方法
	 */
	public abstract Class<?> getViewClass(Intent intent);

	/**
	 * 创建页面，并把它的内容显示在宿主的Activity中
	 */
	public void createMainView(Activity host) {
		activity = host;
		Intent intent = host.getIntent();
		PluginPage page;
		try {
			// A failed reflective call, or a class that is not a PluginPage (a ClassCastException
			// inside the try), is rethrown as IllegalStateException.
			page = (PluginPage) getViewClass(intent).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		page.host = this;
		page.onPageCreate(intent);
		views.add(page);
		host.setContentView(page.contentView);
	}

	public List<PluginPage> getViews() {
		return views;
	}

	public Context getContext() {
		return activity;
	}

	public Resources getResources() {
		return activity.getResources();
	}

	public void postDelayed(Runnable r, long delayMillis) {
		handler.postDelayed(r, delayMillis);
	}

	/**
	 * 取消所有未执行的post并丢弃页面
	 */
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		views.clear();
	}
}
