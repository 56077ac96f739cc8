package com.drabetor.simpledrumsrock;

import com.laicheng.drums.rock.musicgam.R;

/**
 * The white kit: its simple class name picks the pads in PadNames and keys its stored sliders.
 */
public class WhiteLeftActivity extends DrumPadActivity {
    @Override
    protected int getPadBackground() {
        return R.drawable.pad_white;
    }
}
