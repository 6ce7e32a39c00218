package com.lorlato.autorepeat.lyrics.model;

// One line of a .txt script, which carries no time.
public class TxtScriptVo implements ILyric {

	private String text;

	public void setText(String text) {
		this.text = text;
	}

	@Override
	public String getText() {
		return text;
	}

}
