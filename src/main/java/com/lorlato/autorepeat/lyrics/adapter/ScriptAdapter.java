/*
 * Shows a plain-text script file, found next to the media file with a .txt extension, as lyric
 * rows, one per line, built by ScriptBuilder.
 */
package com.lorlato.autorepeat.lyrics.adapter;

import android.content.Context;

import com.lorlato.autorepeat.lyrics.builder.ILrcBuilder;
import com.lorlato.autorepeat.lyrics.builder.ScriptBuilder;
import com.lorlato.autorepeat.lyrics.model.TxtScriptVo;

public class ScriptAdapter extends BaseLyricAdapter<TxtScriptVo> {

    public ScriptAdapter(Context context, String filePath) {
        super(context, filePath, "txt");
    }

    @Override
    protected ILrcBuilder<TxtScriptVo> getBuilder() {
        return new ScriptBuilder();
    }

    @Override
    public int getLyricIdx(long time) {
        // Script rows carry no time, so every time maps to -1, which matches no row position in
        // getView.
        return -1;
    }

}
