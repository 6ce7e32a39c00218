/*
 * Supplies the rows of the lyric-file picker: the current folder's subfolders, followed by its
 * .lrc and .txt files. setItemArr reads the folder from filepath, filters and sorts the names, and
 * appends them through the base adapter's addAll. getView renders each FileVo as its name in a
 * reused row. Callers change the folder with setFilepath before the listing is rebuilt.
 */
package com.lorlato.autorepeat.lyrics.select.adpater;

import android.content.Context;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlato.autorepeat.R;
import com.lorlato.autorepeat.common.list.adapter.BaseAdapter;
import com.lorlato.autorepeat.common.list.model.FileVo;

import java.io.File;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class LycSelectAdapter extends BaseAdapter<FileVo> {

	private File filepath;
	private String[] filelist;

	private Context mContext;

	public LycSelectAdapter(final Context context, String filePath) {
		this.mContext = context;

		// Lists the folder that holds the given file. A null path leaves filepath null, and
		// setItemArr later replaces it with external storage.
		if (null != filePath)
			this.filepath = new File(filePath).getParentFile();

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (null == convertView){
			LayoutInflater inflater = LayoutInflater.from(mContext);
			convertView = inflater.inflate(getRowLayout(), parent, false);
		}

		FileVo rowData = getItem(position);
		TextView main = (TextView) convertView.findViewById(R.id.main_tv);
		main.setText(rowData.getName());
		return convertView;
	}

	
	
	protected int getRowLayout() {
		return R.layout.list_row;
	}

	// sdcard에 있는파일 리스트를 읽어온다
	public void setItemArr() {
		if (null == filepath) {
			filepath = Environment.getExternalStorageDirectory();
		}

		// list() returns null when the path is unreadable or not a folder; an empty array keeps
		// the rest of the method working.
		String[] arr = filepath.list();
		if (null == arr) {
			arr = new String[0];
		}

		// Every folder except the root "/" gets a leading ".." entry for going up.
		if (!filepath.getPath().equals("/")) {
			String[] thelist = new String[arr.length + 1];
			thelist[0] = "..";
			System.arraycopy(arr, 0, thelist, 1, arr.length);
			this.filelist = thelist;
		} else {
			this.filelist = arr;
		}

		ArrayList<FileVo> _folderArr = new ArrayList<FileVo>();
		ArrayList<FileVo> _fileArr = new ArrayList<FileVo>();

		int i = 0;
		if (filelist.length > 0 && "..".equals(filelist[0])) {
			_folderArr.add(new FileVo(filelist[0], filepath.getPath(), FileVo.FOLDER));
			i++;
		}

		// Example: in /sdcard/music holding "b.lrc", folder "A", "c.mp3" and ".cache", the rows
		// become "..", "A" and "b.lrc". Names starting with '.' are skipped, and extensions are
		// matched case-sensitively.
		for (; i < filelist.length; i++) {
			// 히든 폴더가 아닐때
			if (filelist[i].charAt(0) != '.') {
				// 폴더라면
				if (new File(filepath, filelist[i]).isDirectory()) {
					_folderArr.add(new FileVo(filelist[i], filepath.getPath(), FileVo.FOLDER));
				} else {
					String ext = filelist[i].substring(filelist[i].lastIndexOf('.') + 1, filelist[i].length());
					if ("lrc".equals(ext) || "txt".equals(ext)) {
						_fileArr.add(new FileVo(filelist[i], filepath.getPath(), FileVo.MUSIC));
					}
				}
			}
		}

		// 순서대로 정렬
		final Comparator<FileVo> myComparator = new Comparator<FileVo>() {
			private final Collator collator = Collator.getInstance();

			public int compare(FileVo file1, FileVo file2) {
				return collator.compare(file1.getName(), file2.getName());
			}
		};
		// Folders and files are sorted separately with a locale-aware Collator, and the folders
		// are added first. The ".." entry belongs to the folder list and is sorted along with it.
		Collections.sort(_folderArr, myComparator);
		Collections.sort(_fileArr, myComparator);

		addAll(_folderArr);
		addAll(_fileArr);
	}

	public File getFilepath() {
		return filepath;
	}

	public void setFilepath(File filepath) {
		this.filepath = filepath;
	}

	public String[] getFilelist() {
		return filelist;
	}

	public void setFilelist(String[] filelist) {
		this.filelist = filelist;
	}

	public Context getmContext() {
		return mContext;
	}

	public void setmContext(Context mContext) {
		this.mContext = mContext;
	}

}
