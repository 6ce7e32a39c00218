/*
 * Plays one audio file at a time through BASS, wrapped in a BASS_FX tempo stream, as a bound
 * service that keeps an ongoing notification and an optional IPlayer UI in step with playback.
 * Opening a file goes through FileOpenController analysis, and its success callback calls
 * play(path, name), which builds the stream, sets an end sync, derives the byte size of one
 * position unit and reapplies the speed. A worker thread polls the position every 200 ms, posts
 * progress to the main thread, and in auto or user-range mode seeks back to a section start after
 * a pause of repeatDelay. Stream end and the last auto section both lead to onTerminated, which
 * replays the track or opens the playlist's next file. The worker and the main thread share chan,
 * auto, curRepeatCount and activity. Headset, notification and phone events reach pause/play
 * through onStartCommand or the phone listener.
 */
package com.lorlato.autorepeat.player.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.un4seen.bass.BASS;
import com.un4seen.bass.BASS_FX;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.controller.FileOpenController;
import com.lorlato.autorepeat.file.controller.FileOpenListener;
import com.lorlato.autorepeat.player.IPlayer;
import com.lorlato.autorepeat.player.PlayControllerActivity;
import com.lorlato.autorepeat.player.receiver.HeadsetReceiver;
import com.lorlato.autorepeat.util.HooniUtils;

import java.io.File;

public class SrvPlayer extends Service {
	/**
	 * Position units taken off the current position in moveToStart before the section lookup; with
	 * 3528 bytes per unit this is 105840 bytes.
	 */
	private static final int POS_GAP_RECOGNIZE_PREV_SECTION = 30;
	private NotificationManager mNoti;
	private HeadsetReceiver headsetReceiver;
	private AudioManager audioManager;
	private ComponentName componentName;
	private TelephonyManager telephonyManager;
	private PhoneStateListener phoneLisnter;
	private Notification notification;
	/**
	 * Bound UI; may be null at any time, so every callback checks it first.
	 */
	private IPlayer activity;
	/**
	 * Created while the service is constructed, so it posts to the main looper; endSyncer uses it
	 * to leave the BASS sync thread.
	 */
	private Handler endSyncerHandler = new Handler();
	private Thread workman;
	private FileOpenController controller;

	private boolean oneTrackRepeat; // 한곡 반복 플래그
	/**
	 * Milliseconds that delayAndPlay keeps the channel paused before replaying a section.
	 */
	private int repeatDelay = 700; // 구간 반복 딜레이

	/**
	 * Repeats of the current section in auto mode; moveToNext, moveToStart, reverseAutoRepeat and
	 * setUserAutoRepeatCount reset it to 0.
	 */
	private int curRepeatCount = 0;
	/**
	 * Repeat limit per section; it is checked only while userAutoRepeatCount is true.
	 */
	private Integer autoRepeatCount;
	private boolean userAutoRepeatCount;

	private int chanCount = 0;
	private String fileName = "";
	private String filePath;
	private int sampleRate = 0;
	/**
	 * auto turns on automatic section repeat driven by PeakDataList.getInstance().
	 */
	private boolean playStarted = false, auto = false;
	private double progress = 0.0;
	private double speed = 1.0;
	/**
	 * Written by onDestroy and read by the worker loop, so it is volatile.
	 */
	private volatile boolean workmanRunnerActing;
	/**
	 * Read by the "hockKey" headset command to choose between next section and section start.
	 */
	private String process;

	/**
	 * Track length in position units, the divisor in getPer; play sets it to 0 when opening fails.
	 */
	private double byteLength = 1;
	private int chan, fullTime = 0;
	private int endSync;
	/**
	 * Bytes per position unit, sampleRate * channels * 0.04; it stays -1 until a file's channel
	 * info is read.
	 */
	private double onePosSample = -1d;
	private boolean useHeadsetEvent;
	private SharedPreferences sharedPref;
	/**
	 * Last fraction seen by the worker; progress is posted only when it changes, so a paused
	 * channel posts nothing.
	 */
	private double lastPer = 0;

	private final IBinder mBinder = new BassServiceBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class BassServiceBinder extends Binder {
		public SrvPlayer getService() {
			return SrvPlayer.this;
		}
	}

	/**
	 * Pushes the current time at once when the channel is not stopped (BASS_ChannelIsActive above
	 * 0), so a newly bound UI does not wait for the next poll.
	 */
	public void setActivity(IPlayer iPlayer) {
		this.activity = iPlayer;
		if (iPlayer != null) {
			if (BASS.BASS_ChannelIsActive(chan) > 0) {
				iPlayer.onProgressChanged(getSeconds());
			}
		}
	}

	public void removeActivity() {
		this.activity = null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		this.sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

		this.controller = new FileOpenController(getApplicationContext());
		controller.setFileOpenListener(new FileOpenListener() {

			@Override
			public void onSuccessDataAnalysis(String filePath, String fileName) {
				if (activity != null)
					activity.onFinishAnalysis(true, filePath, fileName);
				play(filePath, fileName);
				if (activity != null)
					activity.onPlayStart();
			}

			@Override
			public void onFailDataAnalysis() {
				if (activity != null)
					activity.onFinishAnalysis(false, null, null);
			}
		});
		// Default device at 44100 Hz; receivers, worker, plugins and notification are set up only
		// when this succeeds.
		if (BASS.BASS_Init(-1, 44100, 0)) {
			registAllReceiver();

			createWorkman();
			workman.start();

			// chan is still 0 here, which asks BASS to free every loaded plugin before the library
			// folder is scanned.
			BASS.BASS_PluginFree(chan);
			final String libPath = getApplicationInfo().nativeLibraryDir;
			// Every file in the native library folder is offered to BASS as a plugin; the result
			// is not checked, so files that are not plugins just fail to load.
			for (String item : new File(libPath).list()) {
				BASS.BASS_PluginLoad(libPath + "/" + item, 0);
			}

			mNoti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

			// Notification.Builder.build() needs API 16, so older devices use the plain
			// constructor.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				notiUnder_Jelly();
			} else {
				notiOver_Jelly();
			}
			// Keeps the notification from being cleared by the user while the service runs.
			notification.flags |= Notification.FLAG_NO_CLEAR;
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
		}

	}

	private void notiUnder_Jelly() {
		notification = new Notification(R.drawable.icon, getResources().getString(R.string.app_name),
				System.currentTimeMillis());
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void notiOver_Jelly() {
		notification = new Notification.Builder(this).setContentTitle(getResources().getString(R.string.app_name))
				.setContentText("subject").setSmallIcon(R.drawable.icon)
				.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icon)).build();
	}

	/**
	 * Builds the notification view: a tap on the body reopens PlayControllerActivity and three
	 * buttons broadcast NOTIFI_EXIT, NOTIFI_PLAY_PAUSE and NOTIFI_AUTOLOOF. All use request code 0
	 * but have different actions, so the system keeps them as separate PendingIntents.
	 */
	private void setPendIntend() {
		Intent intent = new Intent(this, PlayControllerActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notification.contentView = new RemoteViews(getPackageName(), R.layout.hooni_notification);

		PendingIntent pendIntent = PendingIntent.getActivity(this, 0, intent, 0);
		PendingIntent exitContent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(
				Action.NOTIFI_EXIT), 0);
		PendingIntent play_pauseContent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(
				Action.NOTIFI_PLAY_PAUSE), 0);
		PendingIntent autoloofContent = PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(
				Action.NOTIFI_AUTOLOOF), 0);

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.hooni_notification);
		remoteViews.setOnClickPendingIntent(R.id.notifi_full_layout, pendIntent);
		remoteViews.setOnClickPendingIntent(R.id.notifi_exit, exitContent);
		remoteViews.setOnClickPendingIntent(R.id.notifi_play_pause, play_pauseContent);
		remoteViews.setOnClickPendingIntent(R.id.notifi_autoloof, autoloofContent);
		remoteViews.setTextViewText(R.id.notifi_nameTV, fileName);
		notification.contentView = remoteViews;
		notification.contentIntent = pendIntent;
	}

	/**
	 * Runs on the main thread, posted by endSyncer or by the worker when auto mode finds no next
	 * section.
	 */
	public void onTerminated(Context context) {
		if (oneTrackRepeat) {
			seekTo(0);
			play(true);
		} else {
			playNext(context);
		}
	}

	private void createWorkman() {
		// Set before the worker starts, so an onDestroy that comes first still ends its loop.
		workmanRunnerActing = true;
		workman = new Thread(new Runnable() {

			// This initializer runs in createWorkman on the main thread, so posts from the worker
			// land on the main looper.
			private Handler uiUpdateHandler = new Handler();
			private Runnable progressChanger;
			private Runnable onTerminateRunner;
			long bytes = 0;
			double percent = 0;
			double seconds = 0;
			int curPos = 0;

			public void run() {
				// Reads the worker's seconds field when it runs, not when it was posted.
				progressChanger = new Runnable() {
					public void run() {
						if (activity != null) {
							activity.onProgressChanged(seconds);
						}
					}
				};

				onTerminateRunner = new Runnable() {

					@Override
					public void run() {
						onTerminated(SrvPlayer.this.getApplicationContext());
					}
				};
				while (workmanRunnerActing) {
					try {
						Thread.sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					bytes = getByte();
					seconds = getSeconds(bytes);
					percent = getPer(bytes);
					if (lastPer != percent) {
						lastPer = percent;

						if (activity != null) {
							uiUpdateHandler.post(progressChanger);
						}

						// Section checks run only while the channel is playing, so seeks made
						// during a pause wait for playback.
						if (BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING) {
							curPos = (int) getCurPos(bytes);
							// Read once: userPeak() may clear the range on the main thread meanwhile.
							PeakDataList user = PeakDataList.getUser();
							// In auto mode each exit from a peak section counts one repeat.
							// Example: with a limit of 3, the third exit makes curRepeatCount 3,
							// so the counter resets and the player jumps to the next section;
							// earlier exits seek back to this section's start.
							if (auto) {
								int nextStepMode = 1;
								if (!PeakDataList.getInstance().isPeakSection(curPos)) {
									curRepeatCount++;
									// autoRepeatCount is unboxed here, so the values are compared,
									// not the objects.
									if (userAutoRepeatCount && autoRepeatCount != null
											&& autoRepeatCount == curRepeatCount) {
										nextStepMode = 2;
									}

									switch (nextStepMode) {
									case 1:
										int position = PeakDataList.getInstance().getThisStartPos(curPos);
										// -1 means no section start was found, and playback simply
										// continues.
										if (position != -1) {
											seekTo(position);
											delayAndPlay();
										}
										break;
									case 2:
										curRepeatCount = 0;
										if (!moveToNext()) {
											// No later section: onTerminated runs on the main
											// thread and either replays the track or opens the
											// next file.
											uiUpdateHandler.post(onTerminateRunner);
										} else {
											delayAndPlay();
										}
										break;
									default:
										break;
									}

								}
							} else if (user != null && user.get(0).getEndPos() != 0) {
								if (!user.isPeakSection(curPos)) {
									seekTo(user.get(0).getStartPos());
									delayAndPlay();
								}
							}
						}
					}
				}
			}

			// Runs on the worker thread, so polling stops for the whole delay; pause(false) leaves
			// the UI and the notification as they are.
			public void delayAndPlay() {
				pause(false);
				try {
					Thread.sleep(repeatDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				play(false);
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.e("HOONI", "startCommand");
		if (intent != null) {
			final String action = intent.getAction();
			final String cmd = intent.getStringExtra("command");
			if (cmd != null) {
				do {
					if (action.equals(Action.HEADSET_ACTION)) {

						// Unplugging pauses even when headset events are turned off.
						if ("unplug".equals(cmd)) {
							pause(true);
							break;
						}

						if (useHeadsetEvent) {
							if ("pause".equals(cmd)) {
								pause(true);
							} else if ("play".equals(cmd)) {
							} else if ("hockKey".equals(cmd)) {
								// "nextpos" jumps to the next section start and "prevpos" to the
								// current one; process has to be set first through setProcess.
								if (process.equals("nextpos")) {
									moveToNext();
								} else if (process.equals("prevpos")) {
									moveToStart();
								}
							} else if ("playPauseKey".equals(cmd)) {
							} else if ("nextKey".equals(cmd)) {
							} else if ("prevKey".equals(cmd)) {
							} else if ("doubleClick".equals(cmd)) {
							}
						}
					} else if (action.equals(Action.NOTIFI_ACTION)) {

						// Pauses, stops the service and closes the bound UI.
						if ("EXIT".equals(cmd)) {
							pause(true);
							stopSelf();
							if (activity != null) {
								activity.destroy();
							}
						} else if ("PLAY_PAUSE".equals(cmd)) {
							if (isActive()) {
								pause(true);
							} else {
								play(true);
							}
							Log.i("HOONI", "PLAY_PAUSE");
						} else if ("AUTOLOOF".equals(cmd)) {
							reverseAutoRepeat();
							Log.i("HOONI", "AUTOLOOF");
						}
					} else if (action.equals(Action.CALL_ACTION)) {
						if ("ring".equals(cmd)) {
							pause(true);
						}
					}
				} while (false);
			}
		}
		// The service is not recreated after the system kills it.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		boolean retry;
		workmanRunnerActing = false;
		for (retry = true; retry;) {
			try {
				workman.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
		workman = null;

		BASS.BASS_ChannelRemoveSync(chan, endSync);
		BASS.BASS_Free();
		BASS.BASS_PluginFree(0);

		PeakDataList.setUser(null);

		mNoti.cancelAll();
		stopForeground(true);
		unregistAllReceiver();
		super.onDestroy();
	}

	/**
	 * Frees the old channel, then opens the file as a decoding stream or, failing that, as music,
	 * so the tempo stream can pull from it. Success ends with the channel playing, the service in
	 * the foreground and the speed reapplied.
	 */
	public void play(String filePath, String fileName) {
		boolean suc = true;
		// 파일 스트림 생성
		BASS.BASS_StreamFree(chan);
		if ((chan = BASS.BASS_StreamCreateFile(filePath, 0, 0, BASS.BASS_STREAM_DECODE)) != 0
				|| (chan = BASS.BASS_MusicLoad(filePath, 0, 0, 2228736, 1)) != 0) {
			suc = true;
		} else {
			suc = false;
		}

		// chan now holds the tempo stream. With FREESOURCE, freeing it also frees the source
		// channel; without a tempo stream the source is freed here.
		int source = chan;
		if ((chan = BASS_FX.BASS_FX_TempoCreate(source, BASS_FX.BASS_FX_FREESOURCE)) == 0) {
			// error check
			BASS.BASS_StreamFree(source);
			suc = false;
		}

		// Any failure shows the BASS error code, puts the open-failure text in the name, zeros
		// times and length and drops foreground state.
		if (!suc) {
			int errorNum = BASS.BASS_ErrorGetCode();
			Toast.makeText(
					SrvPlayer.this,
					getResources().getString(R.string.open_fail) + " ERROR NUM : " + errorNum,
					Toast.LENGTH_LONG).show();
			this.fileName = getResources().getString(R.string.open_fail);
			fullTime = 0;
			progress = 0.0;
			byteLength = 0d;
			if (activity != null) {
				activity.fileDataLoad(this.fileName, fullTime);
				syncAllItems();
				activity.onProgressChanged(progress);
			}

			stopForeground(true);
		} else {
			playStarted = true;

			// 채널수, 주파수 가져오는 구간
			BASS.BASS_CHANNELINFO info = new BASS.BASS_CHANNELINFO();
			if (BASS.BASS_ChannelGetInfo(chan, info)) {
				chanCount = info.chans;
				sampleRate = info.freq;
				// Example: 44100 Hz stereo gives 44100 * 2 * 0.04 = 3528 bytes per unit.
				onePosSample = (double) sampleRate * chanCount * 0.04;
				if (HooniUtils.LOG_FILE_CONFIG) {
					Log.v("hama", "info freq = " + info.freq);
					Log.v("hama", "Number of CHANNEL = " + info.chans);
					Log.v("hama", "ctype = " + info.ctype);
					Log.v("hama", "1pos = " + onePosSample);
				}
				BASS.BASS_ChannelPlay(chan, false);
				// Keeps the sync handle so onDestroy can remove it; the application context comes
				// back as the user argument.
				endSync = BASS.BASS_ChannelSetSync(chan, BASS.BASS_SYNC_END, 0, endSyncer, getApplicationContext());

				// Example: 3528000 bytes at 3528 bytes per unit gives byteLength 1000.
				long bytes = BASS.BASS_ChannelGetLength(chan, 0);
				this.filePath = filePath;
				this.fileName = fileName;
				fullTime = (int) getSeconds(bytes);
				byteLength = bytes / get1posSample();
				progress = 0.0;
				if (activity != null) {
					activity.fileDataLoad(this.fileName, fullTime);
					syncAllItems();
					activity.onProgressChanged(progress);
				}

				setPendIntend();
				// Notification id 1 is the one drawStop, play and reverseAutoRepeat update later.
				mNoti.notify(1, notification);
				startForeground(1, notification);

				// A new tempo stream starts at default tempo and rate, so the saved speed is
				// applied again.
				postInit();
			} else {
				HooniUtils.Error(SrvPlayer.this, getResources().getString(R.string.getSampleRate_fail));
				stopForeground(true);
			}
		}
	}

	/**
	 * BASS calls this on its own thread; the post moves onTerminated to the main thread.
	 */
	BASS.SYNCPROC endSyncer = new BASS.SYNCPROC() {
		@Override
		public void SYNCPROC(int handle, int channel, int data, final Object user) {
			final Context context = (Context) user;
			endSyncerHandler.post(new Runnable() {
				public void run() {
					onTerminated(context);
				}
			});
		}
	};
	private double get1posSample() {
		return onePosSample;
	}

	/**
	 * Current position in units; the ternary returns 0 when onePosSample is 0.
	 */
	public double getCurPos() {
		return get1posSample() != 0 ? getByte() / onePosSample : 0;
	}

	public double getCurPos(long getPosition) {
		return get1posSample() != 0 ? getPosition / onePosSample : 0;
	}

	/**
	 * Fraction of the track played: 500 units out of 1000 gives 0.5.
	 */
	public double getPer() {
		return getByte() / get1posSample() / byteLength;
	}

	public double getPer(long position) {
		return position / get1posSample() / byteLength;
	}

	/**
	 * Turns a fraction into bytes: 0.25 * 1000 * 3528 = 882000, then reports the new time to the
	 * UI.
	 */
	public void seekTo(double per) {
		long selectedPosition = (long) (byteLength * get1posSample() * per);
		BASS.BASS_ChannelSetPosition(chan, selectedPosition, BASS.BASS_POS_BYTE);
		double seconds = getSeconds(selectedPosition);
		if (activity != null) {
			activity.onProgressChanged(seconds);
		}
	}

	/**
	 * Units to bytes; onePosSample is cast to long first. onTerminated's seekTo(0) takes this
	 * overload because 0 is an int, and the UI is not told here.
	 */
	public void seekTo(int pos) {
		long selectedPosition = (long) pos * (long) get1posSample();
		Log.w("hama", "seekTo -> " + selectedPosition);
		BASS.BASS_ChannelSetPosition(chan, selectedPosition, BASS.BASS_POS_BYTE);
	}

	public void seekToByMiliSecond(long miliSeconds) {
		double seconds = miliSeconds / 1000d;
		long pos = BASS.BASS_ChannelSeconds2Bytes(chan, seconds);
		BASS.BASS_ChannelSetPosition(chan, pos, BASS.BASS_POS_BYTE);
	}

	/**
	 * A stopped channel redraws the stopped state even when redraw is false; the return value is
	 * BASS's pause result.
	 */
	public boolean pause(boolean redraw) {
		if (BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_STOPPED) {
			drawStop();
		}

		boolean bool = BASS.BASS_ChannelPause(chan);
		if (redraw) {
			drawStop();
		}
		return bool;
	}

	private void drawStop() {

		if (activity != null) {
			syncAllItems();
		}
		if (notification != null && mNoti != null) {
			// Shows the play icon, as the channel is no longer playing.
			notification.contentView.setImageViewResource(R.id.notifi_play_pause, R.drawable.control_play_nor);
			mNoti.notify(1, notification);
		}
	}

	/**
	 * With redraw true the method returns false when the notification is missing, even if playback
	 * started.
	 */
	public boolean play(boolean redraw) {
		boolean bool = BASS.BASS_ChannelPlay(chan, false);
		if (redraw) {
			if (activity != null) {
				syncAllItems();
			}
			if (notification != null && mNoti != null) {
				notification.contentView.setImageViewResource(R.id.notifi_play_pause, R.drawable.pause);
				mNoti.notify(1, notification);
			} else {
				bool = false;
			}
		}
		return bool;

	}

	/**
	 * With no next playlist item the player pauses and shows the stopped state.
	 */
	public void playNext(Context context) {

		final PlaylistDao dao = new PlaylistDao(context);
		ItemVo item = dao.getNextPlayFile();
		if (item != null) {
			onFileOpen(item);
		} else {
			pause(true);
		}
		dao.close();
	}

	/**
	 * Stops and frees the current stream first; playback starts only from onSuccessDataAnalysis,
	 * and onStartAnalysis is sent only when the controller accepts the file.
	 */
	public void onFileOpen(String openFilePath, String openFileName) {
		preInit();
		boolean saveAnalysisData = sharedPref.getBoolean("save_analysis", true);
		controller.setSaveAnalysisData(saveAnalysisData);
		if (controller.onFileOpen(openFilePath, openFileName)) {
			if (activity != null) {
				activity.onStartAnalysis();
			}
		}
	}

	private void onFileOpen(ItemVo item) {
		final PlaylistDao dao = new PlaylistDao(getApplicationContext());
		// The item is marked in the playlist before it opens.
		dao.checkPlay(item);
		dao.close();
		onFileOpen(item.getPath(), item.getName());
	}

	public boolean isActive() {
		return BASS.BASS_ChannelIsActive(chan) == BASS.BASS_ACTIVE_PLAYING;
	}

	/**
	 * 0 means no user range, 1 means start set but no end yet, 2 means a complete range.
	 */
	public int getUserPeak() {
		return PeakDataList.getUser() != null ? PeakDataList.getUser().get(0).getEndPos() == 0 ? 1 : 2 : 0;
	}

	/**
	 * Flips auto mode, resets the repeat count and swaps the notification icon; notification must
	 * already exist.
	 */
	public boolean reverseAutoRepeat() {
		auto = !auto;

		// 모드 변경
		if (activity != null) {
			syncAllItems();
		}

		curRepeatCount = 0;
		if (auto)
			notification.contentView.setImageViewResource(R.id.notifi_autoloof,
					R.drawable.auto_repeat_ing);
		else
			notification.contentView.setImageViewResource(R.id.notifi_autoloof,
					R.drawable.auto_repeat);
		mNoti.notify(1, notification);

		return auto;
	}

	public void setSpeed(double per) {
		speed = per;
		// Tempo alone is only brought down to 0.75. The rest comes from lowering the playback
		// rate: 0.75 * 0.66 ≈ 0.5, 0.75 * 0.8 = 0.6, and 0.75 * 0.93 ≈ 0.7. Other speeds play at
		// the file's own rate.
		BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_FREQ, sampleRate);
		// Exact double equality, so only these three literal values take the lowered-rate
		// branches.
		if (per == 0.5) {
			BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_FREQ, (int) (sampleRate * 0.66));
			per = 0.75;
		} else if (per == 0.6) {
			BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_FREQ, (int) (sampleRate * 0.8));
			per = 0.75;
		} else if (per == 0.7) {
			BASS.BASS_ChannelSetAttribute(chan, BASS.BASS_ATTRIB_FREQ, (int) (sampleRate * 0.93));
			per = 0.75;
		}
		// Tempo takes a percentage change: 1.5 gives 50, 0.75 gives -25.
		per = (per - 1) * 100;
		BASS.BASS_ChannelSetAttribute(chan, BASS_FX.BASS_ATTRIB_TEMPO, (float) per);

		// 메뉴 표시부 수정
		if (activity != null) {
			syncAllItems();
		}
	}

	/**
	 * Each call moves one step: set start, set end, then clear. Auto mode is switched off first.
	 * An end before the start moves the start there, shows a toast and returns without a sync, and
	 * a start at position 0 counts as not set yet.
	 */
	public void userPeak() {
		if (PeakDataList.getUser() == null) {
			PeakDataList.setUser(new PeakDataList());
			PeakDataList.getUser().add(0, 0);
		}
		if (auto) {
			reverseAutoRepeat();
		}
		if (PeakDataList.getUser().get(0).getEndPos() != 0) {
			PeakDataList.setUser(null);
		} else {
			if (PeakDataList.getUser().get(0).getStartPos() == 0) {
				PeakDataList.getUser().get(0).setStartPos((int) getCurPos());
			} else {
				if (PeakDataList.getUser().get(0).getStartPos() > (int) getCurPos()) {
					Toast.makeText(this, getResources().getString(R.string.user_peak_range_error),
							Toast.LENGTH_SHORT).show();
					PeakDataList.getUser().get(0).setStartPos((int) getCurPos());
					return;
				} else {
					PeakDataList.getUser().get(0).setEndPos((int) getCurPos());
				}
			}
		}
		if (activity != null) {
			syncAllItems();
		}
	}

	public void syncAllItems() {
		if (activity != null) {
			activity.syncItems(isActive(), auto, getUserPeak(), speed);
		}
	}

	public void preInit() {
		// Any state beyond stopped (playing, stalled, paused) is paused with a redraw before the
		// stream is freed.
		if (BASS.BASS_ChannelIsActive(chan) > BASS.BASS_ACTIVE_STOPPED) {
			pause(true);
		}

		BASS.BASS_StreamFree(chan);
	}

	private void postInit() {
		setSpeed(speed);
	}

	/**
	 * Jumps to the next section start after the current position; false when none exists.
	 */
	public boolean moveToNext() {
		curRepeatCount = 0;
		int nextPos = PeakDataList.getInstance().getNextStartPos((int) getCurPos());
		if (nextPos != -1) {
			seekTo(nextPos);
			return true;
		}
		return false;
	}

	public boolean moveToStart() {
		curRepeatCount = 0;
		// Example: at unit 530 this looks up the section start for unit 500.
		int startPos = PeakDataList.getInstance().getThisStartPos((int) getCurPos() - POS_GAP_RECOGNIZE_PREV_SECTION);
		if (startPos != -1) {
			seekTo(startPos);
			return true;
		}
		return false;
	}

	private void unregistAllReceiver() {
		// Undoes registAllReceiver; it expects those fields to be set, as they are only after
		// BASS_Init succeeded.
		audioManager.unregisterMediaButtonEventReceiver(componentName);
		unregisterReceiver(headsetReceiver);
		telephonyManager.listen(phoneLisnter, PhoneStateListener.LISTEN_NONE);
	}

	private void registAllReceiver() {
		audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		componentName = new ComponentName(this, HeadsetReceiver.class);
		// Media buttons are delivered to HeadsetReceiver through its component name.
		audioManager.registerMediaButtonEventReceiver(componentName);

		// HeadsetReceiver 생성 후 등록
		headsetReceiver = new HeadsetReceiver();
		// ACTION_AUDIO_BECOMING_NOISY fires when the audio output is about to switch, for example
		// when headphones are pulled out.
		registerReceiver(headsetReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

		// 전화 수신 감지 리스너 등록
		telephonyManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		phoneLisnter = new PhoneStateListener() {
			public void onCallStateChanged(int state, String incomingNumber) {
				// Only a ringing call pauses; calls that end do not resume playback.
				if (state == TelephonyManager.CALL_STATE_RINGING) {
					pause(true);
				}
				super.onCallStateChanged(state, incomingNumber);
			}
		};
		telephonyManager.listen(phoneLisnter, PhoneStateListener.LISTEN_CALL_STATE);
	}

	public String getFileName() {
		return this.fileName;
	}

	public int getFullTime() {
		return this.fullTime;
	}

	public boolean isPlayStarted() {
		return this.playStarted;
	}

	/**
	 * Intent actions: onStartCommand checks HEADSET_ACTION, NOTIFI_ACTION and CALL_ACTION, and the
	 * notification buttons broadcast the NOTIFI_* ones.
	 */
	public static final class Action {
		@Deprecated
		public static final String CALL_ACTION = "com.lorlato.autorepeat.call"; // 전화
		public static final String HEADSET_ACTION = "com.lorlato.autorepeat.headset_action"; // 헤드셋
		public static final String NOTIFI_ACTION = "com.lorlato.autorepeat.notification"; // 노티피케이션바
		public static final String NOTIFI_PLAY_PAUSE= "com.lorlato.autorepeat.notification.pause"; // 플레이/일시정지
		public static final String NOTIFI_AUTOLOOF= "com.lorlato.autorepeat.notification.autoloof"; // 자동구간반복
		public static final String NOTIFI_EXIT= "com.lorlato.autorepeat.notification.exit"; // 종료
	}

	private long getByte() {
		// Position of the tempo stream in bytes, the base for every unit and fraction above.
		return BASS.BASS_ChannelGetPosition(chan, BASS.BASS_POS_BYTE);
	}

	public double getSeconds() {
		long bytes = getByte();
		return getSeconds(bytes);
	}

	/**
	 * @param bytes
	 * bytes(파라미터)가 재생되는데 걸린 시간(초) 을 반환함.
	 */
	public double getSeconds(long bytes) {
		return BASS.BASS_ChannelBytes2Seconds(chan, bytes);
	}

	/**
	 * Same fraction-to-bytes step as seekTo(double), but it only reports the time without moving.
	 */
	public double getSecondsByPer(double per) {
		long selectedPosition = (long) (byteLength * get1posSample() * per);
		return getSeconds(selectedPosition);
	}

	public void setRepeatDelay(int repeatDelay) {
		this.repeatDelay = repeatDelay;
	}

	public void setOneTrackRepeat(boolean oneTrackRepeat) {
		this.oneTrackRepeat = oneTrackRepeat;
	}

	public void useHeadsetEvent(boolean b) {
		this.useHeadsetEvent = b;
	}

	public void useHeadsetEvent() {
		this.useHeadsetEvent = true;
	}

	public void unuseHeadsetEvent() {
		this.useHeadsetEvent = false;
	}

	@Deprecated
	public void setProcess(String process) {
		this.process = process;
	}

	public void useUserAutoRepeatCount(boolean b) {
		this.userAutoRepeatCount = b;
	}

	public void useUserAutoRepeatCount() {
		this.userAutoRepeatCount = true;
	}

	public void unuseUserAutoRepeatCount() {
		this.userAutoRepeatCount = false;
	}

	/**
	 * null turns the limit off and any value turns it on; the count restarts either way.
	 */
	public void setUserAutoRepeatCount(Integer autoRepeatCount) {
		if (autoRepeatCount == null) {
			this.unuseUserAutoRepeatCount();
		} else {
			this.useUserAutoRepeatCount();
		}
		this.autoRepeatCount = autoRepeatCount;
		this.curRepeatCount = 0;
	}

	public String getFilePath() {
		return this.filePath;
	}
}
