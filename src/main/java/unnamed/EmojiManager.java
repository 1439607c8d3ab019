/*
 * Loads the emoji.ini asset into three lists, one per section, and uses them to handle emoji in
 * editable text. Each entry line is paired with the next drawable ID from the matching
 * EmojiResources array. The lists are then used three ways: replaceWithSpans draws e-section codes
 * as images, insertEmoji puts an entry into a builder, and findEmojiCode maps text back to a code.
 * One shared instance is built by getInstance, which loads the config once. release clears it so
 * the next getInstance builds and loads a new one.
 */
package unnamed;

import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.priravan.plugin.emoji.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EmojiManager {
	// emoji 单例
	static private EmojiManager instance = null;
	// Host
	private EmojiHost host;
	/**
	 * List index equals the index into the section's ID array, and it is the emoji argument
	 * insertEmoji expects.
	 */
	private List<EmojiEntry> tEmojis, aEmojis, eEmojis;
	/**
	 * Used as both width and height, so every image span is square.
	 */
	private int emojiWidth = 0;

	private EmojiManager(EmojiHost host) {
		this.host = host;
		tEmojis = new ArrayList<EmojiEntry>();
		aEmojis = new ArrayList<EmojiEntry>();
		eEmojis = new ArrayList<EmojiEntry>();
		loadEmojiConfig();

		Resources resources = this.host.getResources();
		emojiWidth = resources.getDimensionPixelSize(R.dimen.emoji_input_width);
	}

	/**
	 * The host is used only when no instance exists; later calls return the existing manager
	 * whatever host they pass.
	 */
	public static synchronized EmojiManager getInstance(EmojiHost host) {
		if (instance == null) {
			instance = new EmojiManager(host);
		}
		return instance;
	}

	private void loadEmojiConfig() {
		BufferedReader in = null;
		try {
			aEmojis.clear();
			tEmojis.clear();
			eEmojis.clear();
			AssetManager assetManager = host.getResources().getAssets();
			InputStream is = assetManager.open("emoji.ini");
			in = new BufferedReader(new InputStreamReader(is));
			// Zero type and null IDs mean no section header has been read yet.
			int emojiType = 0;
			int[] emojiIds = null;
			int emojiPosition = 0;
			while (true) {
				String line = in.readLine();
				if (line == null) {
					break;
				}
				line = line.trim();
				if (line.length() == 0 || line.startsWith("//")) {// 跳过空行和注释行
					continue;
				}
				// A header switches the section and resets the position, so that section's entries
				// start again at array index 0.
				if ("emoji_a".equals(line)) {
					emojiType = 2448;
					emojiIds = getAEmojiIds();
					emojiPosition = 0;
					continue;
				}
				if ("emoji_e".equals(line)) {
					emojiType = 2450;
					emojiIds = getEEmojiIds();
					emojiPosition = 0;
					continue;
				}
				if ("emoji_t".equals(line)) {
					emojiType = 2449;
					emojiIds = getTEmojiIds();
					emojiPosition = 0;
					continue;
				}

				// An entry before any header throws; the catch below ends reading and keeps what
				// is already loaded.
				if (emojiIds == null || emojiType == 0) {
					throw new IllegalArgumentException("资源配置有问题:" + line);
				}
				// Entry lines beyond the section's ID array are skipped.
				if (emojiPosition < emojiIds.length) {
					// A line such as "X=Y" gives code "X" and text "Y"; a line without '=' gives
					// null text.
					String s[] = line.split("=");
					EmojiEntry emojiEntry = new EmojiEntry();
					emojiEntry.resId = emojiIds[emojiPosition];
					emojiEntry.text = s.length >= 2 ? s[1] : null;
					emojiEntry.code = s[0];
					switch (emojiType) {
					case 2448: // emoji_a
						aEmojis.add(emojiEntry);
						break;
					case 2450: // emoji_e
						eEmojis.add(emojiEntry);
						break;
					case 2449: // emoji_t
						tEmojis.add(emojiEntry);
						break;
					}
					emojiPosition++;
				}
			}
		}
		catch (Exception e) {
			// Any failure, including a missing asset, is printed only, and construction continues
			// with whatever lists were filled.
			e.printStackTrace();
		}
		finally {
			if (in != null) {
				try {
					in.close();
				}
				catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public int[] getAEmojiIds() {
		return EmojiResources.emojiAIds;
	}

	public int[] getTEmojiIds() {
		return EmojiResources.emojiTIds;
	}

	public int[] getEEmojiIds() {
		return EmojiResources.emojiEIds;
	}

	/**
	 * 表情替换
	 * 
	 * @param message
	 *            处理消息
	 * @return 将消息中的表情代码替换为表情图片，用于键盘输入框
	 */
	public SpannableStringBuilder replaceWithSpans(CharSequence message) {

		if (message == null) {
			return null;
		}

		SpannableStringBuilder sb = null;
		// An existing builder is changed in place and returned; any other text is copied first.
		if (message instanceof SpannableStringBuilder) {
			sb = (SpannableStringBuilder) message;
		}
		else {
			sb = new SpannableStringBuilder(message);
		}
		// Matches "{:9_", then 3 to 6 non-whitespace characters, then ":}".
		Pattern pattern = Pattern.compile("\\{\\:9_\\S{3,6}\\:\\}");

		Matcher matcher = pattern.matcher(message);
		while (matcher.find()) {
			String group = matcher.group();
			if (TextUtils.isEmpty(group)) {
				EmojiLogger.log("表情替换异常：" + group);
				continue;
			}
			// Only e-section codes are turned into images; t and a codes stay plain text.
			for (int i = 0; i < eEmojis.size(); i++) {
				if (group.equals(eEmojis.get(i).code)) {
					Drawable drawable = host.getResources().getDrawable(eEmojis.get(i).resId);
					drawable.setBounds(0, 0, emojiWidth, emojiWidth);
					sb.setSpan(new ImageSpan(drawable), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}

		return sb;
	}

	// emoji 替换
	public void insertEmoji(int emoji, int emojiType, SpannableStringBuilder ssb, int insertIndex, int replaceEnd) {
		// Text is removed only when replaceEnd lies past insertIndex.
		if (replaceEnd > insertIndex) {
			// Removing the range first makes the inserted content start exactly at insertIndex.
			ssb.delete(insertIndex, replaceEnd);
		}

		CharSequence insertChars = null;
		// The t and a sections insert their text, while e inserts its code; an unknown type
		// inserts nothing.
		switch (emojiType) {
		case 2449: // emoji_t
			insertChars = tEmojis.get(emoji).text;
			ssb.insert(insertIndex, insertChars);
			break;
		case 2448: // emoji_a
			insertChars = aEmojis.get(emoji).text;
			ssb.insert(insertIndex, insertChars);
			break;
		case 2450: // emoji_e
			insertChars = eEmojis.get(emoji).code;
			ssb.insert(insertIndex, insertChars);
			break;
		}

		// The span covers the inserted code, so the stored text is the code while an image is
		// shown, matching replaceWithSpans.
		if (emojiType == 2450) {
			Drawable drawable = host.getResources().getDrawable(eEmojis.get(emoji).resId);
			drawable.setBounds(0, 0, emojiWidth, emojiWidth);
			ssb.setSpan(new ImageSpan(drawable), insertIndex, insertIndex + insertChars.length(),
			        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Searches t, then a, and the first entry with equal text wins; e entries are never searched,
	 * and null means no match.
	 */
	public String findEmojiCode(String text) {
		for (int i = 0; i < tEmojis.size(); i++) {
			EmojiEntry emojiEntry = tEmojis.get(i);
			if (emojiEntry.text != null && emojiEntry.text.equals(text)) {
				return emojiEntry.code;
			}
		}
		for (int i = 0; i < aEmojis.size(); i++) {
			EmojiEntry emojiEntry = aEmojis.get(i);
			if (emojiEntry.text != null && emojiEntry.text.equals(text)) {
				return emojiEntry.code;
			}
		}
		return null;
	}

	class EmojiEntry {
		private int resId;
		private String text;
		private String code;
	}

	/**
	 * Clears the lists and drops the shared instance, so the next getInstance rereads the config.
	 */
	public void release() {
		tEmojis.clear();
		aEmojis.clear();
		eEmojis.clear();
		instance = null;

		host = null;
	}
}
