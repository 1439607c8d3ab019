/*
 * Shows an emoji picker page: a pager of emoji grids with a page indicator, above a bottom bar of
 * tab buttons and a delete button. A tab press swaps in that tab's adapter, which is built lazily,
 * and resets the indicator. A grid tap passes the position and id to EmojiManager to insert into
 * the bound EditText. Delete removes the selection, or else the character or ImageSpan just before
 * the cursor, and repeats while held. Inserts and deletes do nothing until bindInputEditText has
 * supplied the field.
 */
package com.priravan.plugin.emoji;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;

import com.priravan.plugin.framework.BySDKLibInvoke;

import unnamed.EmojiLogger;
import unnamed.EmojiManager;
import unnamed.EmojiPagerAdapter;
import unnamed.PageIndicator;
import unnamed.PluginPage;

/**
 * Emoji插件主界面
 * 
 * 
 */
public class EmojiView extends PluginPage implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		View.OnLongClickListener, AdapterView.OnItemClickListener {

	/** Emoji列表控件 */
	private ViewPager pager;

	/** 分页指示器 */
	private PageIndicator indicator;

	/** emoji模块的资源管理器 */
	private EmojiManager emojiManager;

	/** Emoji表情的分页适配器 */
	private EmojiPagerAdapter emojiAdapter;

	/** A-Emoji的分页适配器 */
	private EmojiPagerAdapter symbolAdapter;

	/** T-Emoji的分页适配器 */
	private EmojiPagerAdapter textAdapter;

	/** 输入框 */
	private EditText inputEditText;

	/**
	 * Created on the first long press of delete and reused after that; the touch listener checks
	 * it for null before stopping it.
	 */
	private RepeatDeleteTask repeatDeleteTask;

	private View createContentView() {

		// Must be set before selectTab runs, because getAdapterForTab reads the emoji ids from it.
		emojiManager = EmojiManager.getInstance(getHost());

		// 主控件
		LinearLayout root = new LinearLayout(getContext());
		root.setOrientation(LinearLayout.VERTICAL);

		// 表情区域
		RelativeLayout rootPager = new RelativeLayout(getContext());

		// 表情列表控件
		pager = new ViewPager(getContext());
		pager.setOnPageChangeListener(this);

		RelativeLayout.LayoutParams rootPagerLp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		rootPager.addView(pager, rootPagerLp);

		// 分页指示器
		indicator = new PageIndicator(getContext());
		indicator.setIndicatorDrawable(getResources().getDrawable(
				R.drawable.emoji_indicator));
		int indicatorinterval = getResources().getDimensionPixelSize(
				R.dimen.emoji_view_indicator_interval);
		indicator.setInterval(indicatorinterval);

		RelativeLayout.LayoutParams indicatorLp = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		indicatorLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		indicatorLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		indicatorLp.bottomMargin = getResources().getDimensionPixelSize(
				R.dimen.emoji_view_indicator_interval);
		rootPager.addView(indicator, indicatorLp);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		// Zero height with weight 1 gives the pager area all the height left after the divider and
		// the fixed-height bottom bar.
		lp.weight = 1;
		root.addView(rootPager, lp);

		// 表情类型切换菜单
		root.addView(createHorDivider(getContext()));
		LinearLayout rootSwitch = new LinearLayout(getContext());
		rootSwitch.setBackgroundColor(getColor(R.color.title_color));

		ImageButton ibEmoji_e = createEmojiSwitchButton(getContext());
		ibEmoji_e.setId(R.id.emoji_e);
		ibEmoji_e.setOnClickListener(this);
		ibEmoji_e.setImageDrawable(getDrawable(R.drawable.ic_emoji_e));
		rootSwitch.addView(ibEmoji_e);
		rootSwitch.addView(createVerDivider(getContext()));

		ImageButton ibEmoji_t = createEmojiSwitchButton(getContext());
		ibEmoji_t.setId(R.id.emoji_t);
		ibEmoji_t.setOnClickListener(this);
		ibEmoji_t.setImageDrawable(getDrawable(R.drawable.ic_emoji_t));
		rootSwitch.addView(ibEmoji_t);
		rootSwitch.addView(createVerDivider(getContext()));

		ImageButton ibEmoji_a = createEmojiSwitchButton(getContext());
		ibEmoji_a.setId(R.id.emoji_a);
		// INVISIBLE keeps the A button's weighted slot in the bar, so the other buttons keep the
		// same widths.
		ibEmoji_a.setVisibility(View.INVISIBLE);
		ibEmoji_a.setOnClickListener(this);
		ibEmoji_a.setImageDrawable(getDrawable(R.drawable.ic_emoji_a));
		rootSwitch.addView(ibEmoji_a);

		ImageButton ibDelete = createDeleteButton(getContext());
		ibDelete.setOnClickListener(this);
		ibDelete.setOnLongClickListener(this);
		// The touch listener returns false, so click and long-click handling still run; it only
		// stops the repeat at the end of a gesture.
		ibDelete.setOnTouchListener(new DeleteTouchListener());
		rootSwitch.addView(ibDelete);

		int height = getDimensionPixelSize(R.dimen.emoji_view_bottom_height);
		root.addView(rootSwitch, new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, height));

		return root;
	}

	/**
	 * Builds a divider for a horizontal row: as wide as the list divider height and as tall as the
	 * parent.
	 */
	private View createVerDivider(Activity context) {
		View divider = new View(context);
		divider.setBackgroundColor(getColor(R.color.divider_color));
		int height = getDimensionPixelSize(R.dimen.list_divider_height);
		divider.setLayoutParams(new LinearLayout.LayoutParams(height,
				LayoutParams.MATCH_PARENT));
		return divider;
	}

	/**
	 * Reuses the vertical divider and swaps its sizes to full width and divider-height tall. The
	 * cast holds because createVerDivider sets LinearLayout params.
	 */
	private View createHorDivider(Activity context) {
		View divider = createVerDivider(context);
		int height = getDimensionPixelSize(R.dimen.list_divider_height);

		LinearLayout.LayoutParams lp = (LayoutParams) divider
				.getLayoutParams();
		lp.width = LayoutParams.MATCH_PARENT;
		lp.height = height;

		return divider;
	}

	/**
	 * Zero width with weight 1 gives each switch button an equal share of the bar's width.
	 */
	private ImageButton createEmojiSwitchButton(Activity context) {

		ImageButton imageButton = new ImageButton(context);
		imageButton
				.setBackgroundDrawable(getDrawable(R.drawable.selector_emoji_switch_bg));
		imageButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

		int padding = getDimensionPixelSize(R.dimen.emoji_view_delete_padding_top);
		imageButton.setPadding(0, padding, 0, padding);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		lp.weight = 1;
		imageButton.setLayoutParams(lp);

		return imageButton;
	}

	/**
	 * Overrides the shared switch-button params so delete gets a fixed width; weight must return
	 * to 0, or it would also take a share of the leftover width.
	 */
	private ImageButton createDeleteButton(Activity context) {
		ImageButton btn = createEmojiSwitchButton(context);

		// 设置布局
		LinearLayout.LayoutParams lp = (LayoutParams) btn.getLayoutParams();
		// 宽度设置、重力设置、权重设置
		lp.width = getDimensionPixelSize(R.dimen.emoji_view_delete_width);
		lp.gravity = Gravity.CENTER;
		lp.weight = 0;

		btn.setId(R.id.emoji_delete);

		btn.setBackgroundDrawable(getDrawable(R.drawable.bg_sel_list_item));
		btn.setImageDrawable(getDrawable(R.drawable.bn_close));

		return btn;
	}

	/* ---------------------------------------------------------
	 * -- 事件实现
	 * ---------------------------------------------------------
	 */

	@Override
	public void onPageCreate(Intent intent) {
		EmojiLogger.log("onPageCreate");
		super.onPageCreate(intent);

		// The content view must exist before selectTab, which finds the tab buttons and uses pager
		// and indicator.
		setContentView(createContentView());

		// 默认显示E-Emoji
		selectTab(R.id.emoji_e);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		// Keeps the indicator's selection in step with the page that was swiped to.
		indicator.setSelection(position);
	}

	@Override
	public boolean onBackPressed() {
		return false;
	}

	@Override
	public void onClick(View v) {
		// The three tab ids switch tabs, the delete id removes one step of text, and any other id
		// is ignored.
		switch (v.getId()) {
		case R.id.emoji_a:
		case R.id.emoji_e:
		case R.id.emoji_t:
			selectTab(v.getId());
			break;
		case R.id.emoji_delete:
			deleteText();
			break;
		}
	}

	private void selectTab(int id) {

		// Returns null for an id that is not a tab, which leaves everything unchanged.
		EmojiPagerAdapter adapter = getAdapterForTab(id);
		// Skipped when the tab is already showing, so tapping it again does not send the pager
		// back to its first page.
		if (adapter != null && pager.getAdapter() != adapter) {
			updateTabSelection(id);
			pager.setAdapter(adapter);
			indicator.setCount(adapter.getPageCount());
			indicator.setSelection(0);
		}
	}

	/**
	 * Only the matching button ends up selected and the other two are cleared; an id outside the
	 * three clears all of them.
	 */
	private void updateTabSelection(int selectedTabId) {
		int[] ids = new int[] { R.id.emoji_a, R.id.emoji_e, R.id.emoji_t };
		for (int i = 0; i < ids.length; i++) {
			if (selectedTabId == ids[i]) {
				findViewById(ids[i]).setSelected(true);
			} else {
				findViewById(ids[i]).setSelected(false);
			}
		}
	}

	private void deleteText() {
		if (inputEditText != null) {
			int start = inputEditText.getSelectionStart();
			int end = inputEditText.getSelectionEnd();
			if (end > start) {
				inputEditText.getText().delete(start, end);
			} else {
				// 删除光标前的一个字符；若光标前是表情，则删除整个表情
				int deleteStart = start - 1;
				// With the cursor at 0 there is nothing before it, so nothing is deleted.
				if (deleteStart >= 0) {
					if (inputEditText.getText() instanceof SpannableStringBuilder) {
						SpannableStringBuilder spannableTxt = ((SpannableStringBuilder) inputEditText
								.getText());
						// Looks for an ImageSpan that ends exactly at the cursor and, if found,
						// widens the range back to the span's start. Example: an emoji spanning 3
						// to 7 with the cursor at 7 gives delete(3, 7) instead of delete(6, 7).
						ImageSpan[] spans = spannableTxt.getSpans(0,
								spannableTxt.length(), ImageSpan.class);
						if (spans != null && spans.length > 0) {
							for (ImageSpan span : spans) {
								if (spannableTxt.getSpanEnd(span) == start) {
									deleteStart = spannableTxt.getSpanStart(span);
									break;
								}
							}
						}
						spannableTxt.delete(deleteStart, start);
					} else {
						// Other editable types get no span check, so only one character is
						// removed.
						inputEditText.getText().delete(deleteStart, start);
					}
				}
			}
		}
	}

	@SuppressWarnings("deprecation")
	private EmojiPagerAdapter getAdapterForTab(int id) {
		// Each adapter is built on first use, with this view as its item listener, and cached in
		// its field, so switching back reuses the same instance.
		EmojiPagerAdapter adapter = null;
		switch (id) {
		case R.id.emoji_a:
			if (symbolAdapter == null) {
				symbolAdapter = new EmojiPagerAdapter(getHost(),
						emojiManager.getAEmojiIds(), 5, 2, 100, 100,
						2448);
				symbolAdapter.setItemClickListener(this);
			}
			adapter = symbolAdapter;
			break;
		case R.id.emoji_e:
			if (emojiAdapter == null) {
				emojiAdapter = new EmojiPagerAdapter(getHost(),
						emojiManager.getEEmojiIds(), 7, 3, 50, 50,
						2450);
				emojiAdapter.setItemClickListener(this);
			}
			adapter = emojiAdapter;
			break;
		case R.id.emoji_t:
			if (textAdapter == null) {
				textAdapter = new EmojiPagerAdapter(getHost(),
						emojiManager.getTEmojiIds(), 5, 2, 100, 100,
						2449);
				textAdapter.setItemClickListener(this);
			}
			adapter = textAdapter;
			break;
		}
		return adapter;
	}

	/* ---------------------------------------------------------
	 * -- 回调实现
	 * ---------------------------------------------------------
	 */

	@BySDKLibInvoke
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// Without a bound field, a tap is only logged as an error.
		if (inputEditText != null) {

			if (!inputEditText.hasFocus()) {
				inputEditText.requestFocus();
			}

			SpannableStringBuilder editable = null;
			boolean needSetText = false;

			// When the field holds some other text type, the SpannableStringBuilder is a new copy.
			// needSetText marks that case so the copy is written back after insertEmoji.
			if (inputEditText.getText() instanceof SpannableStringBuilder) {
				editable = (SpannableStringBuilder) inputEditText.getText();
			} else {
				editable = new SpannableStringBuilder(
						inputEditText.getText());
				needSetText = true;
			}

			EmojiManager.getInstance(getHost()).insertEmoji(position,
					(int) id, editable, inputEditText.getSelectionStart(),
					inputEditText.getSelectionEnd());

			if (needSetText) {
				inputEditText.setText(editable);
			}

		} else {
			EmojiLogger.logError("not bind mInputEditText");
		}
	}

	@BySDKLibInvoke
	public void bindInputEditText(EditText editText) {
		EmojiLogger.logDebug("bindInputEditText successed with " + editText);
		this.inputEditText = editText;
	}

	@BySDKLibInvoke
	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.emoji_delete:
			// Only the delete button starts the repeat, and start posts nothing when the field is
			// empty or unbound.
			if (repeatDeleteTask == null) {
				repeatDeleteTask = new RepeatDeleteTask();
			}
			repeatDeleteTask.start();
			break;
		}
		return false;
	}

	/**
	 * Deletes repeatedly while delete is held: the first run is immediate, then one every 110 ms.
	 * DeleteTouchListener stops it on ACTION_UP or ACTION_CANCEL.
	 */
	class RepeatDeleteTask implements Runnable {

		private RepeatDeleteTask() {
		}

		/**
		 * post and removeCallbacks use this same runnable instance, which is what lets stop cancel
		 * a pending run.
		 */
		void start() {
			if (hasText()) {
				post(this);
			}
		}

		void stop() {
			removeCallbacks(this);
		}

		@Override
		public void run() {
			deleteText();
			// The chain ends by itself once the field is empty, even while the finger is still
			// down.
			if (hasText())
				postDelayed(this, 110);
		}

		private boolean hasText() {
			return inputEditText != null && inputEditText.getText().length() > 0;
		}
	}

	class DeleteTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Cancel is handled as well as up, so the repeat also ends when a parent takes over
			// the gesture.
			if ((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
			        && repeatDeleteTask != null) {
				repeatDeleteTask.stop();
			}
			return false;
		}
	}

}
