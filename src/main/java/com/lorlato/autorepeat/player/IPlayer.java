package com.lorlato.autorepeat.player;

/**
 * The screen SrvPlayer reports to: file data, button states, position and analysis progress.
 */
public interface IPlayer {
	public void fileDataLoad(String fileName, double fullTime);

	public void syncItems(boolean playing, boolean auto, int user_repeat, double speed);

	public void onProgressChanged(double positionSec);

	public void onStartAnalysis();

	public void onFinishAnalysis(boolean success, String path, String name);

	public void onPlayStart();

	public void destroy();
}
