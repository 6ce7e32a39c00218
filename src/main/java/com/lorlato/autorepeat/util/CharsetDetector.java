package com.lorlato.autorepeat.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * Finds the charset a text file was saved in by trying candidates in order.
 */
public class CharsetDetector {

	/**
	 * Returns the first of charsets that decodes the whole file without a malformed or unmappable
	 * byte, or null when none does.
	 */
	public Charset detectCharset(String path, String[] charsets) throws IOException {
		for (String name : charsets) {
			Charset charset = Charset.forName(name);
			if (decodes(path, charset)) {
				return charset;
			}
		}
		return null;
	}

	private boolean decodes(String path, Charset charset) throws IOException {
		CharsetDecoder decoder = charset.newDecoder()
				.onMalformedInput(CodingErrorAction.REPORT)
				.onUnmappableCharacter(CodingErrorAction.REPORT);
		Reader reader = new InputStreamReader(new FileInputStream(path), decoder);
		try {
			char[] buf = new char[4096];
			while (reader.read(buf) != -1) {
			}
			return true;
		} catch (CharacterCodingException e) {
			return false;
		} finally {
			reader.close();
		}
	}
}
