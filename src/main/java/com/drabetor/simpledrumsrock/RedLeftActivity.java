package com.drabetor.simpledrumsrock;

import com.laicheng.drums.rock.musicgam.R;

/**
 * The red kit: its simple class name picks the pads in PadNames and keys its stored sliders.
 */
public class RedLeftActivity extends DrumPadActivity {
    @Override
    protected int getPadBackground() {
        return R.drawable.pad_red;
    }
}
