/*
 * Callbacks reporting whether analysis of an opened file succeeded or failed.
 */
package com.lorlato.autorepeat.file.controller;

public interface FileOpenListener {
	public void onSuccessDataAnalysis(String openFilePath, String openFileName);
	public void onFailDataAnalysis();
}
