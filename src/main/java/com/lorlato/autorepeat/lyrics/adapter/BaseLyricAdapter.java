package com.lorlato.autorepeat.lyrics.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.adapter.BaseAdapter;
import com.lorlato.autorepeat.lyrics.builder.ILrcBuilder;
import com.lorlato.autorepeat.lyrics.listener.OnLrcRowClickListener;
import com.lorlato.autorepeat.lyrics.model.ILyric;
import com.lorlato.autorepeat.lyrics.sync.listener.OnSyncListener;
import com.lorlato.autorepeat.util.CharsetDetector;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.List;

/**
 * A common adapter for all types of lyrics
 * @param <T> an implementation of ILyric like LrcRowVo, TxtScriptVo etc
 */
public abstract class BaseLyricAdapter<T extends ILyric> extends BaseAdapter<T> {

	protected Context mContext;
	protected String filePath;
	private String extension;
	//current playback index.
	private int mCurIdx = -1;
    protected OnSyncListener syncListener;
	protected List<T> mListLrcRow;

    private BufferedReader bufReader;
	
	public BaseLyricAdapter(Context context, String filePath, String extension) {
		this.mContext = context;
		this.filePath = filePath;
		this.extension = extension;
	}
	
	public abstract int getLyricIdx(long time);

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = (convertView != null) ? convertView :
			LayoutInflater.from(mContext).inflate(getRowLayout(), parent, false);
		final T item = getItem(position);
		if (getLrcRowClickListener() != null) {
			// The listener is set on every bind, so a recycled view always reports the item and
			// position it currently shows.
			convertView.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					getLrcRowClickListener().onClick(item, position);
				}
				
			});
		}
		TextView txtView = (TextView) convertView.findViewById(R.id.main_tv);
		if (txtView != null) {
			// Both colours are set every time because a recycled view may still carry the
			// highlight from another row. An index of -1 highlights nothing.
			if (position == mCurIdx) {
				txtView.setTextColor(Color.RED);
			} else {
				txtView.setTextColor(Color.GRAY);
			}
			txtView.setText(item.getText());
		}
		return convertView;
	}

	@Override
	public void setItemArr() {
		if (filePath != null) {
			mListLrcRow = open(filePath);
			if (mListLrcRow != null) {
				for (T rw : mListLrcRow) {
					add(rw);
				}
			}
		}
	}
	
	/**
	 * Derives the lyric path from the media path, so playFilePath must contain a '.'. For example,
	 * "/music/song.mp3" with extension "lrc" gives "/music/song.lrc".
	 */
	private List<T> open(String playFilePath) {
		// lyric file sits next to the media file, with the lyric extension instead
		String path = playFilePath.substring(0, playFilePath.lastIndexOf('.')) + "." + extension;
		String rawData = getLrcData(path);
		ILrcBuilder<T> builder = getBuilder();
		return builder.getLrcRows(rawData);
	}
	
	protected abstract ILrcBuilder<T> getBuilder();
	
	protected int getRowLayout(){
		return R.layout.lrc_row;
	}

	public void updateCurLyric(int newIdx) {
		// Repaints only when the highlighted row changes, so repeated calls with the same index do
		// no work.
		if (newIdx != mCurIdx) {
			mCurIdx = newIdx;
			notifyDataSetChanged();
		}
	}

	protected String getLrcData(String path) {
        String rawData = "";
        String[] charsetsToBeTested = {"UTF-8", "windows-1253", "ISO-8859-7"};
        try {
            // OPENS UP FOR READING
        	CharsetDetector cd = new CharsetDetector();
			Charset charset = cd.detectCharset(path, charsetsToBeTested);
			// With no detected charset, or on any read error below, the result is "".
			// ScriptBuilder turns that into null, and setItemArr then adds nothing.
			if ( charset != null) {
	            // Connects readers with files
	            // instead of FileReader, use InputStreamReader and specifies charset.
	            this.bufReader = new BufferedReader(new InputStreamReader(
	            		new FileInputStream(path), charset));
	
	            String line;
	            // read line by line from the file.
	            while ((line = bufReader.readLine()) != null) {
	                // Blank lines are dropped and every kept line ends with CRLF, so builders
	                // never get empty rows from the file.
	                if (!line.trim().equals("")) {
	                	rawData += (line + "\r\n");
	                }
	            }
			}
        } catch (Exception e) {
        	rawData = "";
        } finally {
        	try {
        		if (bufReader != null) bufReader.close();
        	} catch (Exception e) {
        	}
        }
        return rawData;
    }
	/**
	 * An event handling for a player to synchronize its time to a lyric row position
	 * @return the row click listener, or null if rows are not clickable
	 */
	protected OnLrcRowClickListener<T> getLrcRowClickListener(){
		return null;
	}

    public void setSyncListener(OnSyncListener syncListener) {
        this.syncListener = syncListener;
    }

    public OnSyncListener getSyncListener() {
        return syncListener;
    }
}
