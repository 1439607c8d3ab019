package unnamed;

import android.support.v4.view.PagerAdapter;

public abstract class PagerAdapterBase extends PagerAdapter {

	/**
	 * 页数
	 */
	public abstract int getCount2();

	@Override
	public int getCount() {
		return getCount2();
	}

	public int getPageCount() {
		return getCount2();
	}
}
