package com.drabetor.simpledrumsrock;

import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.GridLayout;

import com.laicheng.drums.rock.musicgam.R;
import com.drabetor.simpledrumsrock.adapter.OptionsAdapter;
import com.drabetor.simpledrumsrock.callback.MenuActionListener;
import com.drabetor.simpledrumsrock.callback.Refreshable;
import com.drabetor.simpledrumsrock.player.OptionsDialogFragment;
import com.drabetor.simpledrumsrock.sound.LoadingOverlay;
import com.drabetor.simpledrumsrock.sound.LoopPlayer;
import com.drabetor.simpledrumsrock.sound.PadNames;
import com.drabetor.simpledrumsrock.sound.PreferenceStore;
import com.drabetor.simpledrumsrock.sound.SoundPlayer;

import java.util.List;
import java.util.Locale;

/**
 * Drum screen: one pad per name of the kit that the simple class name picks in PadNames, without
 * row 0 ("Main/Reset", the master slider only), and a menu button. The kit screens subclass it.
 */
public class DrumPadActivity extends AppCompatActivity implements MenuActionListener {
    List<String> padNames;
    // SoundPool sample ids by pad position; index 0 is unused.
    int[] sounds;
    int hiHatOpenSound;
    int hiHatOpenSound2;
    int maxVolume;
    boolean animationSwitch = true;
    SoundPlayer soundPlayer;
    LoopPlayer loopPlayer;

    /**
     * The pads' placeholder art; the kit screens give their own colour.
     */
    protected int getPadBackground() {
        return R.drawable.pad_light_blue;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.activity_drum_pad);
        this.padNames = PadNames.getPadNames(getClass().getSimpleName());
        // The music stream is the one SoundPlayer scales by; its maximum is also the sliders'.
        this.maxVolume = ((AudioManager) getSystemService(AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        LoadingOverlay overlay = new LoadingOverlay(this);
        overlay.show();
        // One sound per pad (row 0 has none) plus the second open hi-hat: padNames.size() in all.
        this.soundPlayer = new SoundPlayer(this, padNames.size(), new OverlayHider(this, overlay));
        this.sounds = new int[padNames.size()];
        ViewGroup pads = (ViewGroup) findViewById(R.id.pad_grid);
        for (int i = 1; i < padNames.size(); i++) {
            // The raw sound is named from the pad: "Tom 1" plays raw/tom_1.
            String soundName = padNames.get(i).toLowerCase(Locale.US).replaceAll("[^a-z0-9]", "_");
            sounds[i] = soundPlayer.loadSound(getResources().getIdentifier(soundName, "raw", getPackageName()));
            Button pad = new Button(this);
            pad.setText(padNames.get(i));
            // Dark text stays readable on every kit's pad colour.
            pad.setTextColor(Color.BLACK);
            pad.setTag(i);
            pad.setBackgroundResource(getPadBackground());
            pad.setOnClickListener(padListener);
            // Every row and column takes an equal share of the grid, so all pads fit the screen.
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(GridLayout.spec(GridLayout.UNDEFINED, 1f), GridLayout.spec(GridLayout.UNDEFINED, 1f));
            params.width = 0;
            params.height = 0;
            params.setMargins(4, 4, 4, 4);
            pads.addView(pad, params);
        }
        this.hiHatOpenSound = sounds[padNames.indexOf("HiHat Open")];
        this.hiHatOpenSound2 = soundPlayer.loadSound(R.raw.hihat_open_2);
        findViewById(R.id.button_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                OptionsDialogFragment.newInstance(DrumPadActivity.this, view.getWidth(), animationSwitch);
            }
        });
    }

    private final View.OnClickListener padListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            int i = (Integer) view.getTag();
            if (animationSwitch) {
                view.startAnimation(AnimationUtils.loadAnimation(DrumPadActivity.this, android.R.anim.fade_in));
            }
            // The key OptionsAdapter stores this pad's slider under; nothing stored plays at the maximum.
            String key = getLocalClassName() + "_SeekBar_" + padNames.get(i);
            soundPlayer.playSound(sounds[i], PreferenceStore.getInstance(DrumPadActivity.this).getInt(key, maxVolume));
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // LoopPlayer's players are static and would play on after the screen: stop them as onPlay does.
        if (loopPlayer != null && LoopPlayer.isPlaying()) {
            onPlay();
        }
        soundPlayer.release();
    }

    @Override
    public void onPlay() {
        // LoopPlayer.isPlaying throws until a loop has been created.
        if (loopPlayer != null && LoopPlayer.isPlaying()) {
            LoopPlayer.stop();
            LoopPlayer.release();
            loopPlayer = null;
        } else {
            loopPlayer = LoopPlayer.create(this, R.raw.loop);
        }
    }

    @Override
    public void onSwitchHitHat() {
        int pad = padNames.indexOf("HiHat Open");
        sounds[pad] = sounds[pad] == hiHatOpenSound ? hiHatOpenSound2 : hiHatOpenSound;
    }

    @Override
    public void onOptionsMenu() {
        RecyclerView list = (RecyclerView) getLayoutInflater().inflate(R.layout.layout_options_list, null);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(new OptionsAdapter(this, maxVolume));
        new AlertDialog.Builder(this).setView(list).show();
    }

    @Override
    public void onSwitchAnim() {
        animationSwitch = !animationSwitch;
    }

    @Override
    public void onGotoMainMenu() {
        finish();
    }

    /**
     * Refreshable that hides the loading overlay. hide() posts to the UI thread, so refresh may be
     * called from any thread.
     */
    static final class OverlayHider implements Refreshable {
        final DrumPadActivity activity;
        final LoadingOverlay overlay;

        OverlayHider(DrumPadActivity activity, LoadingOverlay overlay) {
            this.activity = activity;
            this.overlay = overlay;
        }

        @Override
        public final void refresh() {
            this.overlay.hide();
        }
    }
}
