/*
 * Stand-in for IndicatorSeekBar (not served here): a plain SeekBar, with the library's listener
 * under the short names this app uses.
 */
package com.warkiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class IndicatorSeekBar extends SeekBar {

    /** b: progress changed; c: touch started; a: touch ended; d: a tick's section chosen. */
    public interface c {
        void b(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        void a(IndicatorSeekBar seekBar, int progress);

        void c(IndicatorSeekBar seekBar);

        void d(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSeekChangeListener(c listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.b(IndicatorSeekBar.this, progress, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.c(IndicatorSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.a(IndicatorSeekBar.this, getProgress());
            }
        });
    }
}
