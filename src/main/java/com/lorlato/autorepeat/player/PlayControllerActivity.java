/*
 * Runs the player screen for the SrvPlayer service. onCreate starts and binds the service and
 * keeps any file or http address from an ACTION_VIEW intent. The layout, waveforms, drawer and
 * seek bar are built only in onBassServiceConnected. After the first measured layout of the
 * waveform container, fileOpenFilter opens that pending file or download. The activity gives
 * itself to the service through setActivity, and the overridden callbacks (fileDataLoad,
 * syncItems, onProgressChanged, onStartAnalysis, onFinishAnalysis, onPlayStart) redraw the screen
 * from service state. fPath, fName, configChanged, mSpeed and the mMin/mSec position text are
 * shared between these paths.
 */
package com.lorlato.autorepeat.player;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.analysis.data.DecibelList;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.common.activity.drawer.DrawerActivity;
import com.lorlato.autorepeat.common.activity.drawer.listener.OnDrawerItemClickListener;
import com.lorlato.autorepeat.common.list.model.ItemVo;
import com.lorlato.autorepeat.db.BookmarkDao;
import com.lorlato.autorepeat.db.PlaylistDao;
import com.lorlato.autorepeat.file.download.FileDownloader;
import com.lorlato.autorepeat.lyrics.LyricViewFragment;
import com.lorlato.autorepeat.lyrics.sync.listener.OnSyncListener;
import com.lorlato.autorepeat.player.service.SrvPlayer;
import com.lorlato.autorepeat.player.waveform.WfmView;
import com.lorlato.autorepeat.player.waveform.listener.RenderingListener;
import com.lorlato.autorepeat.player.waveform.listener.SurfaceChangedListener;
import com.lorlato.autorepeat.player.waveform.listener.WfmMotionEventListener;
import com.lorlato.autorepeat.util.HooniUtils;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;

/**
 * 플레이어 메인 액티비티
 */
public class PlayControllerActivity extends DrawerActivity implements IPlayer,
		SurfaceChangedListener {
	/**
	 * Read from the "non_back" preference in PrefToActivity; onDestroy stops the service only when
	 * this is true and the destroy is not a screen rotation.
	 */
	private boolean stopServiceWhenDestroy = false;
	/**
	 * Created by showProgress when analysis starts and cleared by dismissProgress, which
	 * onFinishAnalysis and onDestroy both call.
	 */
	private ProgressDialog dialog;

	/**
	 * WfmView : 웨이브폼입니다.
	 */
	private WfmView miniGraph, stdGraph;

	/**
	 * mTouchEvtCode : 터치이벤트를 구별합니다. play_stop은 터치 시 재생,정지가 변경되며 prev_pos는 터치
	 * 시 위치를 재생바 처음으로 이동합니다. 기본은 0
	 */
	private int mTouchEvtCode = TOUCH_EVT_PLAYSTOP;
	/**
	 * Values for mTouchEvtCode, chosen from the "control_touch_screen" preference and read in
	 * OnMotionUpTouch.
	 */
	private static final int TOUCH_EVT_PLAYSTOP = 0;
	private static final int TOUCH_EVT_PREVPOS = 1;

	/**
	 * sharedPref : shared preferences를 가져옵니다.
	 */
	private SharedPreferences sharedPref;

	/**
	 * MINI_GRAPH_SCALE : 그래프 스케일을 정합니다.
	 */
	protected final static int MINI_GRAPH_SCALE = 10;
	/**
	 * Height in dp, turned into pixels in placeItems and onSurfaceChanged; at a display density of
	 * 2.0 it becomes 60 px.
	 */
	protected final static int MINI_GRAPH_HEIGHT = 30;

	/**
	 * Set in onCreate from a VIEW intent. Each flag is used once by fileOpenFilter, which clears
	 * it before opening.
	 */
	private boolean intentFilterToFile = false;
	private boolean intentFilterToHttp = false;

	/**
	 * dThread : Http로 file이 넘어왔을때 파일을 다운로드하는 쓰레드 입니다.
	 */
	private FileDownloader dThread;

	/**
	 * fPath : 열 파일의 path를 포함한 풀네임입니다.
	 */
	private String fName, fPath, openFileURL;

	/**
	 * True in an instance rebuilt after rotation, so fileOpenFilter skips reopening the intent's
	 * file and onDestroy keeps the service running.
	 */
	private boolean configChanged = false;

	/**
	 * The "startPosition" intent extra, default 0. onPlayStart seeks to it once and then resets
	 * it.
	 */
	private int startPos;

	/**
	 * onRetainCustomNonConfigurationInstance 화면회전 여부를 보존합니다.
	 */
	@Override
	public Object onRetainCustomNonConfigurationInstance() {
		// Also set on the old instance. Android calls this before onDestroy during a rotation, so
		// the stop-service check in onDestroy sees true.
		configChanged = true;
		return configChanged;
	}

	/**
	 * restore 보존된 화면회전 여부를 복원합니다.
	 */
	public void restore() {
		// Null on a fresh launch, which leaves configChanged false.
		Object o = getLastCustomNonConfigurationInstance();
		if (o != null) {
			configChanged = (Boolean) o;
		}
	}

	/**
	 * PrefToActivity : shared preferences를 반영하는 함수입니다.
	 * */
	private void PrefToActivity() {
		// sharedPref is first assigned in createView, so an onResume that runs before the service
		// connects applies nothing.
		if (sharedPref != null) {
			HooniUtils.setLang(getBaseContext(), sharedPref);

			if (sharedPref.getBoolean("non_dark", false)) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}

			stopServiceWhenDestroy = sharedPref.getBoolean("non_back", false);
			boolean oneTrackRepeat = sharedPref.getBoolean("track_repeat_mode",
					false);

			ImageButton btnRepeat = (ImageButton) findViewById(R.id.repeat_mode);

			if (oneTrackRepeat) {
				btnRepeat.setImageResource(R.drawable.repeat_mode_ing);
			} else {
				btnRepeat.setImageResource(R.drawable.repeat_mode);
			}

			boolean userAutoRepeatCount = sharedPref.getBoolean(
					"check_auto_count", false);
			// Stays null when "auto_count" holds "NONE"; any other text must parse as an int or
			// parseInt throws NumberFormatException.
			Integer autoRepeatCount = null;
			String strPrefAutoRepeatCount = sharedPref.getString("auto_count",
					"NONE");

			if (!"NONE".equals(strPrefAutoRepeatCount)) {
				autoRepeatCount = Integer.parseInt(strPrefAutoRepeatCount);
			}

			boolean useHeadsetEvent = sharedPref.getBoolean("headset_ok_cb",
					false);
			String process = sharedPref.getString("headset_select_list", "none");
			int repeatDelay = sharedPref.getInt("repeat_delay", 700);

			String controlTouchScreen = sharedPref.getString(
					"control_touch_screen", "play_stop");

			// Any other value keeps the previous touch code.
			if ("play_stop".equals(controlTouchScreen)) {
				mTouchEvtCode = TOUCH_EVT_PLAYSTOP;
			} else if ("prev_pos".equals(controlTouchScreen)) {
				mTouchEvtCode = TOUCH_EVT_PREVPOS;
			}

			// When the service is not bound, only the screen settings apply and the service
			// settings are skipped.
			if (servicePlayer != null) {
				servicePlayer.setRepeatDelay(repeatDelay);
				servicePlayer.setOneTrackRepeat(oneTrackRepeat);
				servicePlayer.useUserAutoRepeatCount(userAutoRepeatCount);
				// The count is pushed only when the user count is enabled, so with "NONE" stored
				// the service receives null.
				if (userAutoRepeatCount) {
					servicePlayer.setUserAutoRepeatCount(autoRepeatCount);
				}
				servicePlayer.useHeadsetEvent(useHeadsetEvent);
				servicePlayer.setProcess(process);
			}

			boolean showLrcView = sharedPref.getBoolean("show_lrc", true);
			showLrcView(showLrcView);
		}
	}

	private void showLrcView(boolean showLrcView) {
		View view = findViewById(R.id.lrcView);

		// getFilePath reads servicePlayer, so this needs a bound service. Lyrics show only when
		// the preference is on and a path is known from the service or from fPath.
		if (showLrcView && getFilePath() != null) {
			view.setVisibility(LinearLayout.VISIBLE);
			final LyricViewFragment lrcFragment = (LyricViewFragment) getFragmentManager()
					.findFragmentById(R.id.lrcView);

			lrcFragment.build(getFilePath(), new OnSyncListener() {
				@Override
				public long getTime() {
					// The service reports seconds and the lyric view works in milliseconds, e.g.
					// 12.5 s becomes 12500.
					return (long) (servicePlayer.getSeconds() * 1000);
				}

				@Override
				public void requestTimeSync(long time) {
					servicePlayer.seekToByMiliSecond(time);
					lrcFragment.fixLrc(true);
				}

			});
		} else {
			// When hidden, the fragment is destroyed and its container is set to GONE, so it takes
			// no layout space.
			final LyricViewFragment lrcFragment = (LyricViewFragment) getFragmentManager()
					.findFragmentById(R.id.lrcView);

			lrcFragment.destroy();
			view.setVisibility(LinearLayout.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs first so configChanged is known before the layout listener calls fileOpenFilter.
		restore();
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayUseLogoEnabled(false);
		actionBar.setIcon(R.drawable.icon2);

		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		LayoutInflater inflater = LayoutInflater.from(this);

		View customNav = inflater.inflate(R.layout.actionbar_play_controller,
				null);

		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setCustomView(customNav, lp);

		hooniInterface = this;

		// The service is started as well as bound, so it keeps running after unbindService in
		// onDestroy unless stopService is called.
		startService(new Intent(PlayControllerActivity.this, SrvPlayer.class));
		bindService(new Intent(PlayControllerActivity.this, SrvPlayer.class),
				mConnection, Context.BIND_AUTO_CREATE);

		/*
		 * ACTION_VIEW intent 를 사용하여 어플이 실행됬을때 파일정보를 넘겨줍니다.
		 */
		String action = getIntent().getAction();
		// Null for a plain launch; it is used only in the ACTION_VIEW branch.
		Uri uri = getIntent().getData();
		startPos = getIntent().getIntExtra("startPosition", 0);

		if (getIntent() != null) {
			if (Intent.ACTION_VIEW.equals(action)) {

				// The URI's last path segment becomes the display and download file name.
				String fileName = uri.getLastPathSegment();

				// Only http and file URIs are handled; any other scheme leaves both flags false.
				// For http, the scheme is dropped and then prepended again in downloadFile(), e.g.
				// host h, port 8080 and path /a.mp3 become "h:8080/a.mp3".
				if (uri.getScheme().equals("http")) {
					String fileURL = uri.getHost() + (uri.getPort() != -1 ? ":" + uri.getPort() : "") + uri.getEncodedPath();
					intentFilterToHttp = true;
					openFileURL = fileURL;
					fName = fileName;
				} else if (uri.getScheme().equals("file")) {
					// The host and path are joined into the local path that onFileOpen later
					// passes to the service.
					String filePath = uri.getHost() + uri.getPath();
					intentFilterToFile = true;
					fPath = filePath;
					fName = fileName;
				}
			}
		} else {
			Log.e("hama", "파일 새로 열지 않음");
		}
	}

	/**
	 * onBassServiceConnected : 서비스 연결 시 불려집니다. 본격적으로 레이아웃과 리스너를 붙입니다.
	 */
	public void onBassServiceConnected() {
		Log.e("hama", "Service Connected!");
		// The layout is set only here, so views looked up before the connection do not exist yet.
		setContentView(R.layout.main);
		buildAds();
		createView();
		// The intent's file is opened only after the waveform container has a measured height,
		// because placeItems sizes the graphs from it.
		onAfterRendering();

		setDrawer();
		setOnDrawerItemClickListener(new OnDrawerItemClickListener() {
			@Override
			public void onDrawerItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// preInit is called on the service before the chosen drawer item is opened.
				servicePlayer.preInit();
				ItemVo file = (ItemVo) parent.getAdapter().getItem(position);
				onFileOpen(file);
			}
		});

		// Gives the service this activity's IPlayer reference so it can call the screen callbacks.
		servicePlayer.setActivity(hooniInterface);

		// When the service is already playing, for example after a rotation, the name and duration
		// are shown again without reopening the file.
		if (servicePlayer.isPlayStarted()) {
			fileDataLoad(servicePlayer.getFileName(),
					servicePlayer.getFullTime());
		}
	}

	public void onAfterRendering() {
		final View view = findViewById(R.id.waveform_container);

		final ViewTreeObserver observer = view.getViewTreeObserver();
		observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Runs on the first global layout only. The listener then removes itself, so later
				// layouts do not reopen the file.
				fileOpenFilter();

				// Below API 16 only the older removal method exists; the newer one is marked with
				// TargetApi.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
					removeLayoutListenerPre16(view.getViewTreeObserver(), this);
				} else {
					removeLayoutListenerPost16(view.getViewTreeObserver(), this);
				}

				Log.d("hama", "Finish Global Layout");
			}

			private void removeLayoutListenerPre16(ViewTreeObserver obs,
					ViewTreeObserver.OnGlobalLayoutListener listener) {
				obs.removeGlobalOnLayoutListener(listener);
			}

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			private void removeLayoutListenerPost16(ViewTreeObserver obs,
					ViewTreeObserver.OnGlobalLayoutListener listener) {
				obs.removeOnGlobalLayoutListener(listener);
			}
		});
	}

	@Override
	public void fileDataLoad(String fileName, double fullTime) {
		TextView fileNameTV = (TextView) findViewById(R.id.tv_filename);
		fileNameTV.setText(fileName);

		final SeekBar posBar = (SeekBar) findViewById(R.id.position);
		// Duration is cut to whole seconds: 185.7 gives a maximum of 185, shown as "03:05".
		posBar.setMax((int) fullTime);
		mMax = (int) fullTime;

		// These locals hide the mMin/mSec fields, so the bookmark label still holds the current
		// position, not the duration.
		String mMin = "" + (int) fullTime / 60;
		String mSec = "" + (int) fullTime % 60;

		if (Integer.valueOf(mMin) < 10) {
			mMin = "0" + mMin;
		}
		if (Integer.valueOf(mSec) < 10) {
			mSec = "0" + mSec;
		}

		TextView maxDuration = (TextView) findViewById(R.id.maxdurationTV);
		maxDuration.setText(mMin + ":" + mSec);

		// Draws the waveforms for the new file and syncs the controls.
		placeItems();
	}

	protected void fileOpenFilter() {
		// A rotation wins over both flags. Each flag is cleared before its action, so one intent
		// opens at most one file.
		if (configChanged == true) {
			configChanged = false;
		} else if (intentFilterToFile == true) {
			Log.i("hama", "fileopen filter - to file");
			intentFilterToFile = false;
			onFileOpen();

		} else if (intentFilterToHttp == true) {
			Log.i("hama", "fileopen filter - to http");
			intentFilterToHttp = false;
			downloadFile();
		}
	}

	/**
	 * onFileOpen : 새로운 파일을 엽니다.
	 */
	public void onFileOpen(ItemVo vo) {
		// Records the item as played in the playlist database, then opens it.
		fName = vo.getName();
		fPath = vo.getPath();
		PlaylistDao dao = new PlaylistDao(getApplicationContext());
		dao.checkPlay(vo);
		dao.close();
		onFileOpen();
	}

	/**
	 * onFileOpen : 새로운 파일을 엽니다.
	 */
	public void onFileOpen(String path, String name) {
		fName = name;
		fPath = path;
		onFileOpen();
	}
	
	/**
	 * onFileOpen : 새로운 파일을 엽니다.
	 */
	public void onFileOpen() {
		// Opens whatever fPath and fName hold at this moment; servicePlayer must be bound.
		servicePlayer.onFileOpen(fPath, fName);
	}

	/**
	 * downloadFile : http로 넘어온 파일을 다운로드 합니다.
	 */
	private void downloadFile() {
		Log.i("hama", "파일 다운로드 시작");

		String save_Path = HooniUtils.getFolderPath(this, "downloads", true);
		if (fName != null) {
			// Keeps only the last name part, so "a/b.mp3" becomes "b.mp3".
			fName = new File(fName).getName();
		}
		String filePath = save_Path + "/" + fName;
		File f = new File(filePath);
		int suffix = 0;

		// 다운로드 디렉토리파일과이름이 겹침
		if (f.exists()) {
			String fName_part = "";
			String ext = "";
			// Splits at the first dot: "song.live.mp3" gives "song" and ".live.mp3", so the
			// renamed file is "song(1).live.mp3".
			int pos = fName.indexOf('.');
			if (pos == -1) {
				fName_part = fName;
			} else {
				fName_part = fName.substring(0, pos);
				ext = fName.substring(pos);
			}

			// Counts up until a name is unused: when a.mp3 and a(1).mp3 both exist, the new file
			// is a(2).mp3.
			do {
				fName = fName_part + "(" + (++suffix) + ")" + ext;
				filePath = save_Path + "/" + fName;
				f = new File(filePath);
			} while (f.exists());
		}

		// Names that resolve outside the downloads folder, such as "..", are refused and nothing
		// is downloaded.
		if (!isInsideFolder(save_Path, f)) {
			Log.e("hama", "download path outside of folder: " + fName);
			return;
		}

		dThread = new FileDownloader(this, "http://" + openFileURL, save_Path
				+ "/" + fName, fName);
		dThread.start();
	}

	private static boolean isInsideFolder(String folder, File file) {
		try {
			String base = new File(folder).getCanonicalPath();
			String target = file.getCanonicalPath();
			// The separator is appended so a sibling such as "downloads2" is not counted as
			// inside, and neither is the folder itself. An IOException counts as outside.
			return target.startsWith(base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * placeItems : 파형 그래프의 높이를 계산해 다시 그리고 화면 항목을 동기화합니다.
	 */
	public void placeItems() {
		// Example: a 500 px container with a 60 px mini graph leaves 440 px, and 95% of that gives
		// 418 px.
		int miniGraphHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MINI_GRAPH_HEIGHT,
				getResources().getDisplayMetrics());
		int stdGraphHeight = ((LinearLayout) findViewById(R.id.waveform_container))
				.getHeight() - miniGraphHeight;

		stdGraphHeight = (int) (stdGraphHeight * 0.95);

		// Graphs are drawn only when peak data exists, but they draw from DecibelList.
		if (PeakDataList.getInstance().size() != 0) {
			miniGraph.DrawWaveForm(this, DecibelList.getInstance(),
					miniGraphHeight, MINI_GRAPH_SCALE);
			stdGraph.DrawWaveForm(this, DecibelList.getInstance(),
					stdGraphHeight, 1);
		}

		// Asks the service to push the current state through syncItems and the other callbacks.
		servicePlayer.syncAllItems();
	}

	@Override
	public void onRestart() {
		Log.e("hama", "restart");
		super.onRestart();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Re-applies preferences on every resume, so changes made on the settings screen take
		// effect.
		PrefToActivity();
		// The graphs are null until the service connects and createView runs.
		if (miniGraph != null && stdGraph != null) {
			miniGraph.setRendering(true);
			stdGraph.setRendering(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.e("hama", "stop");
		System.gc();
	}

	@Override
	protected void onPause() {
		// Rendering stops before the superclass pause and restarts in onResume.
		if (miniGraph != null && stdGraph != null) {
			miniGraph.setRendering(false);
			stdGraph.setRendering(false);
		}

		super.onPause();
	}

	/**
	 * onDestroy 프래그먼트와 렌더러를 정리하고, 설정에 따라 화면회전이 아닐 때 서비스를 종료합니다.
	 */
	@Override
	protected void onDestroy() {
		final LyricViewFragment lrcFragment = (LyricViewFragment) getFragmentManager()
				.findFragmentById(R.id.lrcView);
		// The fragment can be missing if the layout was never set.
		if (lrcFragment != null) {
			lrcFragment.destroy();
		}

		if (miniGraph != null) {
			miniGraph.destryRenderer();
		}
		if (stdGraph != null) {
			stdGraph.destryRenderer();
		}

		if (stopServiceWhenDestroy && configChanged == false) {
			Log.e("hama", "stop service");
			// Playback is paused before the service is stopped.
			pause();
			stopService(new Intent(PlayControllerActivity.this, SrvPlayer.class));
		}

		// Closes any wait dialog so it does not outlive the window.
		dismissProgress();
		// Null when the screen closes before the service has connected.
		if (servicePlayer != null) {
			servicePlayer.removeActivity();
		}
		// Matches the bindService call in onCreate, which runs for every instance.
		unbindService(mConnection);
		super.onDestroy();
	}

	@Override
	public void destroy() {
		// Exit button path: pauses and stops the service whatever the "non_back" preference says,
		// then finishes.
		pause();
		stopService(new Intent(PlayControllerActivity.this, SrvPlayer.class));
		finish();
	}

	// 배속
	private double mSpeed = 1.0;

	private void speedBTInit() {
		String pattern = "#.#";
		// "#.#" drops float noise and trailing zeros: 1.2000000000000002 shows as "1.2" and 1.0
		// shows as "1".
		DecimalFormat form = new DecimalFormat(pattern);

		TextView speedView = (TextView) findViewById(R.id.speed1);
		speedView.setText(form.format(mSpeed));
	}

	/**
	 * mMin/mSec hold the current position text written by onProgressChanged and used as the
	 * bookmark label; both are empty until the first update.
	 */
	int mMax = 0;
	int mCur = 0;
	int mLastSec = 0;
	String mMin = "";
	String mSec = "";
	TextView curDuration;
	SeekBar positionBar;

	@Override
	public void syncItems(boolean playing, boolean auto,
			int user_repeat, double speed) {

		if (playing) {
			((ImageButton) findViewById(R.id.PlayOrPause))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.pause));
		} else {
			((ImageButton) findViewById(R.id.PlayOrPause))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.play_nor));
		}

		// auto_loof is the id of the auto-repeat button.
		if (auto) {
			((ImageButton) findViewById(R.id.auto_loof))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.auto_repeat_ing));
		} else {
			((ImageButton) findViewById(R.id.auto_loof))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.auto_repeat));
		}

		// 0: 구간반복 꺼짐, 1: 구간 설정중, 2: 구간 반복중
		switch (user_repeat) {
		case 0:
			((ImageButton) findViewById(R.id.user_replay))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.user_replay));
			break;
		case 1:
			((ImageButton) findViewById(R.id.user_replay))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.user_replay_ing));
			break;
		case 2:
			((ImageButton) findViewById(R.id.user_replay))
					.setImageDrawable(getResources().getDrawable(
							R.drawable.user_replay_repeating));
			break;
		default:
			break;
		}

		// The speed label shows this activity's mSpeed.
		speedBTInit();
	}

	/**
	 * ButtonEvent : 플레이어 버튼들의 클릭 이벤트를 처리합니다.
	 */
	public void ButtonEvent(View v) {
		switch (v.getId()) {
		case R.id.btn_exit: {
			destroy();
			break;
		}
		case R.id.repeat_mode: {

			// Flips the stored flag and commits it synchronously, then updates the service and the
			// icon to match.
			boolean track_repeat_mode = sharedPref.getBoolean(
					"track_repeat_mode", false);

			if (track_repeat_mode) {
				track_repeat_mode = false;
			} else {
				track_repeat_mode = true;
			}

			SharedPreferences.Editor editSharedPref = sharedPref.edit();
			editSharedPref.putBoolean("track_repeat_mode", track_repeat_mode);
			editSharedPref.commit();

			servicePlayer.setOneTrackRepeat(track_repeat_mode);

			ImageButton repeatMode = (ImageButton) findViewById(R.id.repeat_mode);

			if (track_repeat_mode) {
				repeatMode.setImageResource(R.drawable.repeat_mode_ing);
				Toast.makeText(this, getResources().getString(R.string.repeat_one),
						Toast.LENGTH_SHORT).show();
			} else {
				repeatMode.setImageResource(R.drawable.repeat_mode);
				Toast.makeText(this, getResources().getString(R.string.repeat_all),
						Toast.LENGTH_SHORT).show();
			}

			break;
		}
		case R.id.bookmark: {
			BookmarkDao dao = new BookmarkDao(this);
			// Stores the service's current position with the last shown "mm:ss" text as its label.
			dao.insertBookmark(getFilePath(), (int) servicePlayer.getCurPos(),
					mMin + ":" + mSec);
			dao.close();
			Toast.makeText(this, mMin + ":" + mSec, Toast.LENGTH_LONG).show();
			break;
		}
		case R.id.show_text: {
			boolean show_lrc = sharedPref.getBoolean("show_lrc", true);
			if (show_lrc) {
				show_lrc = false;
			} else {
				show_lrc = true;
			}

			SharedPreferences.Editor editSharedPref = sharedPref.edit();
			editSharedPref.putBoolean("show_lrc", show_lrc);
			editSharedPref.commit();

			showLrcView(show_lrc);
			break;
		}
		case R.id.speedPlus: {
			// Steps of 0.1 in double arithmetic: from 1.0, five presses reach about 1.5 and five
			// minus presses reach about 0.5, after which the checks stop further changes.
			if (mSpeed < 1.5) {
				mSpeed += 0.1;
				servicePlayer.setSpeed(mSpeed);
			}
			break;
		}
		case R.id.speed1: {
			mSpeed = 1.0;
			servicePlayer.setSpeed(mSpeed);
			break;
		}
		case R.id.speedMinus: {
			if (mSpeed >= 0.6) {
				mSpeed -= 0.1;
				servicePlayer.setSpeed(mSpeed);
			}
			break;
		}
		case R.id.auto_loof: {
			servicePlayer.reverseAutoRepeat();
			break;
		}
		case R.id.go_this: {
			if (PeakDataList.getInstance() != null) {
				servicePlayer.moveToStart();
				// Refreshes the time label at once instead of waiting for the next progress
				// report.
				onProgressChanged(servicePlayer.getSeconds());
			}
			break;
		}
		case R.id.PlayOrPause: {
			// isActive decides whether this press pauses or plays.
			if (servicePlayer.isActive()) {
				servicePlayer.pause(true);
			} else {
				servicePlayer.play(true);
			}
			break;
		}
		case R.id.go_next: {
			if (PeakDataList.getInstance() != null) {
				servicePlayer.moveToNext();
				onProgressChanged(servicePlayer.getSeconds());
			}
			break;
		}
		case R.id.user_replay: {
			servicePlayer.userPeak();
			break;
		}
		}
	}

	/**
	 * Connection builds the whole screen through onBassServiceConnected; a disconnect only clears
	 * the reference.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			servicePlayer = ((SrvPlayer.BassServiceBinder) service)
					.getService();
			onBassServiceConnected();
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			servicePlayer = null;
		}
	};

	/**
	 * Set to this in onCreate and passed to the service through setActivity.
	 */
	private IPlayer hooniInterface;
	private SrvPlayer servicePlayer = null;

	/**
	 * Returns the service's pause result, which the seek bar uses to remember whether to resume;
	 * false when unbound.
	 */
	public boolean pause() {
		if (servicePlayer != null) {
			return servicePlayer.pause(true);
		} else {
			return false;
		}
	}

	public boolean play() {
		if (servicePlayer != null) {
			return servicePlayer.play(true);
		} else {
			return false;
		}
	}

	@Override
	public void onProgressChanged(double positionSec) {
		// Works in whole seconds and updates the views only when the second changes: 65.3 shows
		// "01:05".
		mCur = (int) positionSec;

		// 1 sec 뒤에만 반영합니다.
		if (mLastSec != mCur) {
			mLastSec = mCur;
			positionBar.setProgress(mCur);

			// 현재시간
			if (mCur / 60 < 10)
				mMin = "0" + mCur / 60;
			else
				mMin = "" + mCur / 60;
			if (mCur % 60 < 10)
				mSec = "0" + mCur % 60;
			else
				mSec = "" + mCur % 60;

			curDuration.setText(mMin + ":" + mSec);
		}
	}

	private void buildDrawer() {
		// drawerAdapter comes from the superclass and may not be built yet.
		if (drawerAdapter != null) {
			drawerAdapter.build();
		}
	}

	private void showProgress() {
		// A wait still showing from an earlier open is closed first.
		dismissProgress();
		// Opened on each analysis start; the earlier dismiss keeps only one dialog showing.
		dialog = new ProgressDialog(this, ProgressDialog.THEME_TRADITIONAL);
		dialog.setMessage(getResources().getString(R.string.wait));
		dialog.show();
	}

	private void dismissProgress() {
		// Errors from dismissing, for example after the window is gone, are ignored.
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
				return;
			}
		} catch (Exception e) {
		}
	}

	private void createView() {
		// The first point where sharedPref is assigned, so PrefToActivity only applies settings
		// from here on.
		sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		PrefToActivity();

		LinearLayout mainLayout = (LinearLayout) findViewById(R.id.playerLayout);
		mainLayout.setBackgroundResource(R.color.dark_base);

		miniGraph = (WfmView) findViewById(R.id.waveForm3);
		stdGraph = (WfmView) findViewById(R.id.waveForm4);

		miniGraph.setMillisPerFrame(200);
		stdGraph.setMillisPerFrame(33);

		// Each rendered frame scrolls the graph to the service's getPer value.
		miniGraph.setRenderingListener(new RenderingListener() {
			@Override
			public void onRendering() {
				miniGraph.scrollTo(servicePlayer.getPer());
			}
		});

		stdGraph.setRenderingListener(new RenderingListener() {
			@Override
			public void onRendering() {
				stdGraph.scrollTo(servicePlayer.getPer());
			}
		});

		miniGraph.setOnSurfaceChangedListener(this);
		stdGraph.setOnSurfaceChangedListener(this);

		WfmMotionEventListener motionListener = new WfmMotionEventListener() {
			@Override
			public boolean OnMotionDown() {
				// Touching a graph pauses first; the returned play state comes back later as
				// wasPlay.
				return servicePlayer.pause(true); // 원상태 리턴
			}

			@Override
			public void OnMotionUpTouch(boolean wasPlay) {
				switch (mTouchEvtCode) {
				case TOUCH_EVT_PLAYSTOP: {
					if (wasPlay) {
						servicePlayer.pause(true);
					} else {
						servicePlayer.play(true);
					}
					break;
				}
				// Moves to the start and resumes only if playback was running before the touch.
				case TOUCH_EVT_PREVPOS: {
					servicePlayer.moveToStart();
					if (wasPlay) {
						servicePlayer.play(true);
					}
					break;
				}
				}
			}

			@Override
			public void OnMotionDragEnd(boolean wasPlay, double position) {
				// Negative drag positions are clamped to 0; no upper bound is applied here.
				if (position < 0) {
					position = 0;
				}

				servicePlayer.seekTo(position);
				if (wasPlay) {
					servicePlayer.play(true);
				}
			}

			@Override
			public void onMove(double pos) {

			}
		};

		miniGraph.setOnWfmMotionEvent(motionListener);
		stdGraph.setOnWfmMotionEvent(motionListener);

		curDuration = (TextView) findViewById(R.id.curdurationTV);
		positionBar = (SeekBar) findViewById(R.id.position);

		positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			// Play state saved at drag start so playback resumes only if it was running.
			boolean plaied_before;

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (plaied_before)
					play();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				plaied_before = pause();
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Only user drags seek. setProgress from onProgressChanged also fires this with
				// fromUser false. Progress 30 of max 120 seeks to 0.25.
				if (fromUser) {
					servicePlayer
							.seekTo(progress / (double) seekBar.getMax());
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		this.getSupportMenuInflater().inflate(R.menu.player, menu);
		return true;
	}

	@Override
	public void onSurfaceChanged() {
		// Same height calculation as placeItems, but draws without the peak-data check and then
		// refreshes the time label.
		int miniGraphHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, MINI_GRAPH_HEIGHT,
				getResources().getDisplayMetrics());
		int stdGraphHeight = ((LinearLayout) findViewById(R.id.waveform_container))
				.getHeight() - miniGraphHeight;

		stdGraphHeight = (int) (stdGraphHeight * 0.95);

		miniGraph.DrawWaveForm(this, DecibelList.getInstance(),
				miniGraphHeight, MINI_GRAPH_SCALE);
		stdGraph.DrawWaveForm(this, DecibelList.getInstance(), stdGraphHeight,
				1);

		onProgressChanged(servicePlayer.getSeconds());
	}

	@Override
	protected LinearLayout getAdsLayout() {
		return (LinearLayout) findViewById(R.id.fickerAds);
	}

	private String getFilePath() {
		// The service's path is preferred; fPath is used before the service has a file.
		if (servicePlayer.getFilePath() != null) {
			return servicePlayer.getFilePath();
		} else {
			return fPath;
		}
	}

	private void showLrc() {
		boolean showLrcView = sharedPref.getBoolean("show_lrc", true);
		showLrcView(showLrcView);
	}

	@Override
	public void onStartAnalysis() {
		// Shows the wait dialog and rebuilds the drawer list when analysis starts.
		showProgress();
		buildDrawer();
	}

	@Override
	public void onFinishAnalysis(boolean success, String path, String name) {
		dismissProgress();

		// On success the analysed path and name are kept; on failure the service is stopped and
		// the name label shows the open-failure text.
		if (success) {
			fPath = path;
			fName = name;
		} else {
			stopService(new Intent(PlayControllerActivity.this, SrvPlayer.class));
			TextView fileNameTV = (TextView) findViewById(R.id.tv_filename);
			fileNameTV.setText(getResources().getString(R.string.open_fail));
		}
	}

	@Override
	public void onPlayStart() {
		showLrc();
		// Seeks to the intent's start position once; the reset keeps later starts from reusing it.
		servicePlayer.seekTo(startPos);
		startPos = 0;
	}
}
