/*
 * Splits a flat array of drawable IDs into pages for a pager, with rowCount × columnCount cells on
 * each page. Each page is a PageGridView backed by a PageAdapter that covers its slice. A cell's
 * absolute index is page × pageSize + position. A tap reports that index to the outside
 * OnItemClickListener and passes viewType in the id argument. The section tag viewType also picks
 * the padding, spacing and cell height.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.priravan.plugin.emoji.R;

public class EmojiPagerAdapter extends PagerAdapterBase {

	private EmojiHost host;
	private int[] emojiIds;
	private int rowCount;
	private int columnCount;
	/**
	 * Per-page adapters keyed by page index; a new page creation replaces the stored adapter.
	 */
	private SparseArray<PageAdapter> pageViews;
	private int viewType;
	private AdapterView.OnItemClickListener itemClickListener;

	public EmojiPagerAdapter(EmojiHost host, int[] emojiIds, int columnCount, int rowCount, int x, int y,int viewType) {
		super();
		this.host = host;
		this.emojiIds = emojiIds;
		this.columnCount = columnCount;
		this.rowCount = rowCount;
		this.viewType = viewType;
		// The page count is only the initial capacity.
		pageViews = new SparseArray<PageAdapter>(getPageCount());
	}

	@Override
	public int getPageCount() {
		if (emojiIds == null) {
			return 0;
		}
		// Rounds up: 25 IDs with 21 cells per page gives 25 % 21 = 4, so 25 / 21 + 1 = 2 pages.
		if (emojiIds.length % getPageSize() == 0) {
			return emojiIds.length / getPageSize();
		}
		else {
			return emojiIds.length / getPageSize() + 1;
		}
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A null convertView is passed here, so every instantiation builds a new grid and adapter.
		View view = createPageView(position, null, container);
		container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View v, Object object) {
		// The page view itself is the key object returned by instantiateItem.
		return v == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	public View createPageView(int index, View convertView, ViewGroup parent) {
		PageGridView gridView = null;
		// Only a new grid gets columns, style and a fresh stored adapter; a reused grid is only
		// rebound to the stored adapter.
		if (convertView == null) {
			gridView = new PageGridView(host.getContext());
			gridView.setNumColumns(columnCount);
			applyGridStyle(gridView, viewType);
			PageAdapter pageAdapter = new PageAdapter(index);
			pageViews.put(index, pageAdapter);
		}
		else {
			gridView = (PageGridView) convertView;
		}
		gridView.setAdapter(pageViews.get(index));
		return gridView;
	}

	class PageAdapter extends BaseAdapter {

		private int page;

		public PageAdapter(int page) {
			super();
			this.page = page;
		}

		@Override
		public int getCount() {
			// The last page holds the remainder: with 25 IDs and 21 per page, page 0 has 21 cells
			// and page 1 has 25 - 21 = 4.
			int lastPage = getPageCount() - 1;
			if (page < lastPage) {
				return getPageSize();
			}
			else {
				return emojiIds.length - lastPage * getPageSize();
			}
		}

		@Override
		public Object getItem(int position) {
			// The item is its absolute index, boxed.
			return getItemId(position);
		}

		@Override
		public long getItemId(int position) {
			return page * getPageSize() + position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Styling is applied only once, when the view is created; recycled views keep it.
			if (convertView == null) {
				convertView = new ImageView(host.getContext());
				applyItemStyle((ImageView) convertView, viewType);
			}
			Drawable drawable = host.getResources().getDrawable(emojiIds[(int) getItemId(position)]);
			((ImageView) convertView).setImageDrawable(drawable);
			// The listener is replaced on every bind, so a recycled view reports its new index.
			convertView.setOnClickListener(new ItemClickListener((int) getItemId(position)));
			convertView.setBackgroundResource(R.drawable.bg_sel_list_item);
			return convertView;
		}

	}

	private void applyGridStyle(GridView view, int viewType) {
		// An unknown viewType leaves every value 0.
		int left = 0, right = 0, top = 0, bottom = 0, vSpace = 0, hSpace = 0;
		Resources resources = host.getResources();
		switch (viewType) {
		// The a and t sections share the same dimensions.
		case 2448: // emoji_a
		case 2449: // emoji_t
			left = right = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_left_padding);
			top = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_top_padding);
			bottom = 0;
			vSpace = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_v_space);
			hSpace = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_h_space);
			break;
		case 2450: // emoji_e
			left = right = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_left_padding);
			top = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_top_padding);
			bottom = 0;
			vSpace = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_v_space);
			hSpace = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_h_space);
			break;
		}
		view.setPadding(left, top, right, bottom);
		view.setVerticalSpacing(vSpace);
		view.setHorizontalSpacing(hSpace);
	}

	class PageGridView extends GridView {

		public PageGridView(Context context) {
			super(context);
		}

		/**
		 * MeasureSpec keeps the mode in its top two bits, so the size is shifted right by two to
		 * fit the remaining bits.
		 */
		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// measure with an unbounded height so that all rows are laid out
			super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
		}
	}

	private void applyItemStyle(ImageView imageView, int viewType) {
		// An unknown viewType gives no padding and zero height.
		int padding = 0, height = 0;
		Resources resources = host.getResources();
		switch (viewType) {
		case 2448: // emoji_a
		case 2449: // emoji_t
			padding = 0;
			height = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_a_height);
			break;
		case 2450: // emoji_e
			padding = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_inner_padding);
			height = resources.getDimensionPixelSize(R.dimen.emoji_view_gridview_e_height);
			break;
		}
		imageView.setPadding(padding, padding, padding, padding);
		// The width fills the column and the height is fixed per section.
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, height));
		imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
	}

	/**
	 * Number of cells on one page.
	 */
	private int getPageSize() {
		return (rowCount * columnCount);
	}

	class ItemClickListener implements View.OnClickListener {

		private int position;

		public ItemClickListener(int position) {
			super();
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// The parent is null, the position is the absolute index, and the id slot carries
				// viewType.
				itemClickListener.onItemClick(null, v, position, viewType);
			}
		}
	}

	public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
		// Clicks read this field when they happen, so setting it later affects existing pages too.
		this.itemClickListener = itemClickListener;
	}
}
