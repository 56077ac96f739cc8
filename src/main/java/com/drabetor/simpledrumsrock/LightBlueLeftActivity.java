package com.drabetor.simpledrumsrock;

/**
 * The light blue kit: its simple class name picks the pads in PadNames and keys its stored
 * sliders. Its pads keep DrumPadActivity's light blue art.
 */
public class LightBlueLeftActivity extends DrumPadActivity {
}
