/*
 * Breaks a text into a list of speakable parts once, at construction, and then hands them out one
 * at a time through a shared position index. splitLines runs splitByChars over the text. Parts
 * over 150 bytes are split again and cut into chunks of at most 80 chars. Shorter parts are
 * skipped when empty, and any part made only of punctuation is dropped. hasNext, nextLine and
 * stepBack all read or move the same position.
 */
package app.tts;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextSplitter {
	private String text;
	private List<String> lines;
	private int position;

	public TextSplitter(String text) {
		this.text = text;
		this.position = 0;
		this.lines = splitLines();
	}

	private List<String> splitLines() {
		List<String> list = new ArrayList<String>();
		List<String> strings = splitByChars(text,"");
		String[] needTrimParams = new String[]{};
		for (String s : strings.toArray(new String[strings.size()])) {

			// parts longer than 150 bytes are split again and cut into chunks of at most 80 chars
			if (s.getBytes().length > 150) {
				List<String> temp = splitByChars(s,"");
				for (String t : temp.toArray(new String[temp.size()])) {
					// For a 170-char part, ceil(170/80.0) gives 3 chunks, covering chars 0-79,
					// 80-159 and 160-169; Math.min keeps the last end inside the string.
					int n = (int) Math.ceil(t.length() / 80.0f);
					for (int k = 0; k < n; k++) {
						String chunk = t.substring(k * 80, Math.min(t.length(), (k + 1) * 80));
						// anyBlank over the empty needTrimParams array returns false, so only the
						// punctuation test filters chunks.
						if (!anyBlank(needTrimParams) && !isPunctuation(chunk)) {
							list.add(chunk);
						}
					}
				}
			} else {
				if (s.length() == 0) {
					continue;
				}
				if (!anyBlank(needTrimParams) && !isPunctuation(s)) {
                    list.add(s);
                }
			}
		}
		return list;
	}

	public boolean hasNext() {		
		return this.position < this.lines.size();
	}

	/**
	 * Returns the part at the cursor and advances it, or returns null once every part is used,
	 * leaving the position unchanged.
	 */
	public String nextLine() {
		Log.d("","nextLine --pos :"+this.position);
		String result ;
		if (this.lines.size() > this.position) {
			result = this.lines.get(this.position);
			this.position++;
		} else {
			result = null;
		}

		return result;
	}
	/**
	 * Moves the cursor back one, so the next nextLine call returns the last part again.
	 */
	public void stepBack(){
		Log.d("","nextLine --pos :"+this.position);
		this.position--;
		Log.d("","nextLine --pos-1== :"+this.position);
	}
	private boolean isPunctuation(String s) {
		// matches() needs the whole string to be ASCII punctuation, so "a." is kept and "?!" is
		// dropped.
		Pattern pattern = Pattern.compile("\\p{Punct}+");
		Matcher match = pattern.matcher(s);

		if (match.matches()) {
			return true;
		} else {
			return false;
		}
	}

	private boolean anyBlank(String... strs) {
		for (String s : strs) {
			if (s == null || s.trim().length() == 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Walks s one char at a time. When a char is in chars and the pattern finds a match in the
	 * text since the last cut, that part, delimiter included, is closed. At the last char, if it
	 * is not a delimiter, the leftover tail is either added as a new part or glued onto the
	 * previous part, depending on the pattern.
	 */
	private List<String> splitByChars(String s, String chars) {
		List<String> splits = new ArrayList<String>();
		int pe = 0;
		for (int i = 0; i < s.length(); ) {
			int j = i + 1;
			String te = s.substring(i, j);
			if (chars.contains(te)) {
				String part = s.substring(pe, j);
				Pattern pattern = Pattern.compile("");
				Matcher ma = pattern.matcher(part);
				if (ma.find()) {
					splits.add(part);
					pe = j;
				}
			}
			if (j == s.length() && !chars.contains(te)) {
				te = s.substring(pe, j);
				Pattern pattern = Pattern.compile("");
				Matcher ma = pattern.matcher(te);
				if (!ma.find()) {
					if (splits.size() != 0) {
						te = splits.get(splits.size() - 1) + te;
						splits.set(splits.size() - 1, te);
					}
				} else
				splits.add(te);
			}
			i = j;

		}
		return splits;
	}
}
