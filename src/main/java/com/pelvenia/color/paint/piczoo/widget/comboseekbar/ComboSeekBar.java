package com.pelvenia.color.paint.piczoo.widget.comboseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Seek bar over a list of labelled steps. The item click listener gets the step index once the
 * user lets go of the thumb; setSelection moves the thumb without calling it.
 */
public class ComboSeekBar extends AppCompatSeekBar implements SeekBar.OnSeekBarChangeListener {

    public List<String> items = new ArrayList<>();
    public AdapterView.OnItemClickListener onItemClickListener;

    public ComboSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnSeekBarChangeListener(this);
    }

    public void setAdapter(List<String> items) {
        this.items = items;
        setMax(items.size() - 1);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setSelection(int index) {
        setProgress(index);
    }

    public int getAdapterSize() {
        return items.size();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(null, this, getProgress(), getProgress());
        }
    }
}
