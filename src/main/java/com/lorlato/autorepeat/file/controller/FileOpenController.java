package com.lorlato.autorepeat.file.controller;

import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.lorlato.autorepeat.analysis.LevelExtracter;
import com.lorlato.autorepeat.analysis.handle.LevelExtractHandler;
import com.lorlato.autorepeat.analysis.handle.receive.LevelExtractMsgReceiver;

public class FileOpenController implements LevelExtractMsgReceiver {

	private FileOpenListener fileOpenListener;
	private Context mContext;
	
	private String openFilePath = "";
	private String openFileName = "";
	private boolean saveAnalysisData = true;
	
	private LevelExtracter extracter;
	
	public FileOpenController(Context context){
		mContext = context;
	}	
	
	public FileOpenListener getFileOpenListener() {
		return fileOpenListener;
	}

	public void setFileOpenListener(FileOpenListener fileOpenListener) {
		this.fileOpenListener = fileOpenListener;
	}

	public boolean onFileOpen(String openFilePath, String openFileName){
		this.openFileName = openFileName;
		this.openFilePath = openFilePath;
		return onFileOpen();
	}

	/**
	 * 파일선택하여 여는 호출되는 부분 
	 */
	private boolean onFileOpen(){
		// Both values start as empty strings, so only an explicit null argument is rejected here.
		if(openFilePath == null || openFileName == null){
			Log.e("HOONI", "잘못된 onFileOepn 호출. 변수가 null입니다.");
			return false;
		}

		//open 및 분석
		if (extracter != null) {
			// An analysis still running is stopped and waited for; its message is then ignored.
			extracter.interrupt();
			try {
				extracter.join();
			} catch (InterruptedException e) {
			}
		}
		// A thread starts only once, so every open builds a fresh extracter.
		LevelExtractHandler hanler = new LevelExtractHandler(this);
		extracter = new LevelExtracter(mContext, openFilePath, hanler);
		extracter.setFilePath(openFilePath);
		extracter.setSaveAnalysisData(saveAnalysisData);
		extracter.start();
		return true;
	}

	@Override
	public void levelExtracterMessage(Message msg) {
		// A message from an extracter that a later open replaced is dropped. The current one is
		// interrupted and dropped for every message, including codes other than 1 and 2, which
		// notify no one.
		if (msg.obj != extracter) {
			return;
		}
		extracter.interrupt();
		extracter = null;
		switch(msg.what){
		case 1:
			if(fileOpenListener != null){
				fileOpenListener.onSuccessDataAnalysis(openFilePath, openFileName);
			}
			break;
		case 2:
			if(fileOpenListener != null){
				fileOpenListener.onFailDataAnalysis();
			}
			break;
		}
	}

	public boolean isSaveAnalysisData() {
		return saveAnalysisData;
	}

	public void setSaveAnalysisData(boolean saveAnalysisData) {
		this.saveAnalysisData = saveAnalysisData;
	}
}
