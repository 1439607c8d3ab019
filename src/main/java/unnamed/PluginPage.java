/*
 * Base class for plug-in pages. It reaches the Activity, resources and main-thread handler through
 * the host field, so every accessor throws NullPointerException until EmojiHost sets that field,
 * which createMainView does before onPageCreate. contentView holds only what setContentView
 * stored, so findViewById needs it set first.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 插件页面的基类，由{@link EmojiHost}创建
 */
public abstract class PluginPage {

	EmojiHost host;

	View contentView;

	public EmojiHost getHost() {
		return host;
	}

	public Activity getContext() {
		// The cast holds because EmojiHost.getContext returns the Activity passed to
		// createMainView.
		return (Activity) host.getContext();
	}

	public Resources getResources() {
		return host.getResources();
	}

	public int getColor(int id) {
		return getResources().getColor(id);
	}

	public Drawable getDrawable(int id) {
		return getResources().getDrawable(id);
	}

	public int getDimensionPixelSize(int id) {
		return getResources().getDimensionPixelSize(id);
	}

	public void setContentView(View view) {
		contentView = view;
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	public void onPageCreate(Intent intent) {
	}

	/**
	 * 返回true表示页面已处理返回键
	 */
	public boolean onBackPressed() {
		return false;
	}

	public void post(Runnable r) {
		host.handler.post(r);
	}

	public void postDelayed(Runnable r, long delayMillis) {
		host.handler.postDelayed(r, delayMillis);
	}

	public void removeCallbacks(Runnable r) {
		host.handler.removeCallbacks(r);
	}
}
