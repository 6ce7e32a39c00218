package com.lorlato.autorepeat.lyrics.model;

//서로 다른 두 개의 구현체가 동시에 리턴될 수 있기때문에 이를 구분하기 위한 인터페이스.
public interface ILyric{

	/**
	 * Text shown for one lyric row, whatever the implementation.
	 */
	public String getText();
	
}
