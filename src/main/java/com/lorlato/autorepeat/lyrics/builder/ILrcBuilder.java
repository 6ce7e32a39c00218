package com.lorlato.autorepeat.lyrics.builder;

import com.lorlato.autorepeat.lyrics.model.ILyric;

import java.util.List;

/**
 * Each lyrics row can be retrieve as different model depending on extensions.
 * For example, it can be retrieve as LrcRowVo from lrc file or TxtScriptVo from txt file.
 * T type should be an implementation of ILyric.
 *
 * @param <T> An implementation of ILyric
 */
public interface ILrcBuilder<T extends ILyric> {
	/**
	 * Get a list of rows read from the passed in raw string.
	 * @param rawString raw string to be passed in.
	 * @return A list of rows from the raw string. null if error occurs.
	 */
	public List<T> getLrcRows (String rawString);
}
