package com.lorlato.autorepeat.player.waveform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.lorlato.autorepeat.analysis.data.DecibelList;
import com.lorlato.autorepeat.analysis.data.peak.PeakData;
import com.lorlato.autorepeat.analysis.data.peak.PeakDataList;
import com.lorlato.autorepeat.player.waveform.listener.RenderingListener;
import com.lorlato.autorepeat.player.waveform.listener.SurfaceChangedListener;
import com.lorlato.autorepeat.player.waveform.listener.WfmMotionEventListener;

/**
 * Waveform of the level list, scale levels to a pixel column, with the play position kept at the
 * middle column. The analysed sections are tinted bands behind it, the user A-B range one over it.
 * A render loop on the main thread asks its RenderingListener for the position every frame.
 */
public class WfmView extends View {
	private static final int SECTION_COLOR = 0x8000B0FF;
	private static final int USER_COLOR = 0x88FFA000;
	private static final int WAVE_COLOR = 0xFF8BC34A;
	private static final int PLAY_COLOR = 0xFFFF4040;
	private static final int DRAG_COLOR = 0xFFFFFFFF;

	private DecibelList levels;
	private int graphHeight, scale = 1, maxLevel = 1, millisPerFrame;
	private double per;
	private final Paint paint = new Paint();

	private RenderingListener renderingListener;
	private SurfaceChangedListener surfaceChangedListener;
	private WfmMotionEventListener motionListener;

	private final int touchSlop;
	private float downX, dragX;
	private boolean dragging, wasPlay;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			if (renderingListener != null) {
				renderingListener.onRendering();
			}
			postDelayed(this, millisPerFrame);
		}
	};

	public WfmView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Keeps the list to draw; height is the graph's height in pixels, the loudest level filling it.
	 */
	public void DrawWaveForm(Context context, DecibelList list, int height, int scale) {
		levels = list;
		graphHeight = height;
		this.scale = scale;
		maxLevel = 1;
		for (int i = 0; i < list.size(); i++) {
			maxLevel = Math.max(maxLevel, list.get(i));
		}
		invalidate();
	}

	/**
	 * Sets the time between frames and starts the render loop.
	 */
	public void setMillisPerFrame(int millis) {
		millisPerFrame = millis;
		setRendering(true);
	}

	public void setRendering(boolean rendering) {
		removeCallbacks(frame);
		if (rendering) {
			post(frame);
		}
	}

	public void destryRenderer() {
		removeCallbacks(frame);
	}

	public void setRenderingListener(RenderingListener listener) {
		renderingListener = listener;
	}

	public void setOnSurfaceChangedListener(SurfaceChangedListener listener) {
		surfaceChangedListener = listener;
	}

	public void setOnWfmMotionEvent(WfmMotionEventListener listener) {
		motionListener = listener;
	}

	/**
	 * Puts the fraction per of the track at the middle column and redraws.
	 */
	public void scrollTo(double per) {
		// Before a file is open the player's fraction is NaN or Infinity.
		this.per = Double.isNaN(per) || Double.isInfinite(per) ? 0 : per;
		invalidate();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		if (surfaceChangedListener != null) {
			surfaceChangedListener.onSurfaceChanged();
		}
	}

	/**
	 * The level shown at column 0, negative near the track's start.
	 */
	private int firstLevel() {
		return (int) (per * levels.size()) - getWidth() / 2 * scale;
	}

	/**
	 * The fraction of the track shown at column x.
	 */
	private double perAt(float x) {
		return levels == null ? 0 : (firstLevel() + x * scale) / levels.size();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (levels == null || levels.size() == 0) {
			return;
		}
		int w = getWidth(), mid = getHeight() / 2, first = firstLevel();
		for (PeakData s : PeakDataList.getInstance().getDrawSection(first, first + w * scale)) {
			band(canvas, s.getStartPos(), s.getEndPos(), first, SECTION_COLOR);
		}
		paint.setColor(WAVE_COLOR);
		for (int x = 0; x < w; x++) {
			int top = 0;
			for (int i = Math.max(first + x * scale, 0); i < first + (x + 1) * scale
					&& i < levels.size(); i++) {
				top = Math.max(top, levels.get(i));
			}
			float half = (float) top / maxLevel * graphHeight / 2;
			canvas.drawRect(x, mid - half, x + 1, mid + half, paint);
		}
		PeakDataList user = PeakDataList.getUser();
		if (user != null) {
			// Drawn over the wave. An end of 0 means only the start is set: a one-column band
			// marks it.
			PeakData u = user.get(0);
			int end = u.getEndPos() == 0 ? u.getStartPos() + scale : u.getEndPos();
			band(canvas, u.getStartPos(), end, first, USER_COLOR);
		}
		paint.setColor(PLAY_COLOR);
		canvas.drawRect(w / 2, 0, w / 2 + 2, getHeight(), paint);
		if (dragging) {
			paint.setColor(DRAG_COLOR);
			canvas.drawRect(dragX, 0, dragX + 2, getHeight(), paint);
		}
	}

	private void band(Canvas canvas, int start, int end, int first, int color) {
		paint.setColor(color);
		canvas.drawRect((start - first) / (float) scale, 0, (end - first) / (float) scale,
				getHeight(), paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (motionListener == null) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			dragging = false;
			wasPlay = motionListener.OnMotionDown();
			break;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				dragX = event.getX();
				motionListener.onMove(perAt(dragX));
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				dragging = false;
				motionListener.OnMotionDragEnd(wasPlay, perAt(event.getX()));
			} else {
				motionListener.OnMotionUpTouch(wasPlay);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A touch taken away by a parent stays where it was and plays on if it played.
			dragging = false;
			motionListener.OnMotionDragEnd(wasPlay, per);
			invalidate();
			break;
		}
		return true;
	}
}
