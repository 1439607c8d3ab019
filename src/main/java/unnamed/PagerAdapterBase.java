/*
 * A PagerAdapter whose getCount simply reports the subclass's getPageCount.
 */
package unnamed;

import android.support.v4.view.PagerAdapter;

public abstract class PagerAdapterBase extends PagerAdapter {

	/**
	 * 页数
	 */
	public abstract int getPageCount();

	@Override
	public int getCount() {
		return getPageCount();
	}
}
