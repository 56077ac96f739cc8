/*
 * Shows five menu buttons in a dialog placed at the bottom-start of the screen and shifted right
 * by an anchor width. Each click calls the matching MenuActionListener method on the host activity
 * and then dismisses the dialog. newInstance stores the width and the animation state as arguments
 * and shows the fragment. onCreate reads the arguments back and adjusts the width, onCreateView
 * wires the buttons, and onStart positions the window.
 */
package com.drabetor.simpledrumsrock.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.laicheng.drums.rock.musicgam.R;
import com.drabetor.simpledrumsrock.callback.MenuActionListener;
import com.drabetor.simpledrumsrock.sound.PadNames;

public final class OptionsDialogFragment extends DialogFragment implements View.OnClickListener
{

    /**
     * Set from the host activity in onCreateView; null after onDetach.
     */
    private MenuActionListener listener;
    /**
     * Horizontal window offset in pixels, after the adjustment in onCreate.
     */
    private int anchorWidth;
    private boolean animationSwitch;

    /**
     * The framework recreates fragments through this empty constructor, so all state arrives as
     * arguments.
     */
    public OptionsDialogFragment()
    {
    }

    /**
     * The bundle keys must match those read back in onCreate(Bundle).
     */
    public static OptionsDialogFragment newInstance(AppCompatActivity activity, int anchorWidth, boolean animationSwitch)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("AnchorWidth", anchorWidth);
        bundle.putBoolean("AnimationSwitch", animationSwitch);
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        // Arguments are attached before the fragment is shown under the tag "OptionsDialog".
        fragment.setArguments(bundle);
        fragment.show(activity.getSupportFragmentManager(), "OptionsDialog");
        return fragment;
    }

    @Override
    public final View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle savedInstanceState)
    {
        View v = layoutinflater.inflate(R.layout.partial_layout_menu_buttons, viewgroup, false);
        Button button;
        // Requested before the dialog sets its content view, which is when window features must be
        // requested.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Whatever getActivity() returns must implement MenuActionListener, or this cast throws
        // ClassCastException.
        listener = (MenuActionListener)getActivity();
        button = (Button)v.findViewById(R.id.button_play);
        button.setOnClickListener(this);
        button = (Button)v.findViewById(R.id.button_switch_hit_hat);
        button.setOnClickListener(this);
        button = (Button)v.findViewById(R.id.button_options_menu);
        button.setOnClickListener(this);
        button = (Button)v.findViewById(R.id.button_switch_anim);
        button.setOnClickListener(this);
        // Chosen once from the animationSwitch argument; clicking only informs the listener and
        // closes the dialog.
        if (animationSwitch)
            button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.switch_anim_on));
        else
            button.setBackground(ContextCompat.getDrawable(getActivity(), R.drawable.switch_anim_off));
        button = (Button)v.findViewById(R.id.button_goto_main_menu);
        button.setOnClickListener(this);

        return v;

    }

    @Override
    public final void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        // Without arguments, anchorWidth stays 0 and animationSwitch stays false.
        if(getArguments() != null)
        {
            anchorWidth = getArguments().getInt("AnchorWidth");
            animationSwitch = getArguments().getBoolean("AnimationSwitch");
            // Widths under 10, including 0 for a missing key, become 40. The density scale is then
            // added and the result truncated, so 8 with a scale of 1.5 gives 40 + 1.5, which
            // becomes 41.
            if(anchorWidth < 10)
                anchorWidth = 40;
            anchorWidth = (int)(anchorWidth + PadNames.getDensityScale(getActivity()));
        }
    }

    @Override
    public final void onStart()
    {
        super.onStart();
        // If there is no dialog or window, the dialog keeps its default position.
        if(getDialog() != null)
        {
            Dialog dialog = getDialog();
            if(dialog.getWindow() != null)
            {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layoutparams = window.getAttributes();
                // bottom-start corner, shifted right by the anchor width
                layoutparams.gravity = Gravity.BOTTOM | Gravity.START;
                layoutparams.x = anchorWidth;
                window.setAttributes(layoutparams);
            }
        }
    }

    @Override
    public final void onDetach()
    {
        super.onDetach();
        listener = null;
    }

    /**
     * Every click, including an id not listed, calls the listener first and then dismiss().
     */
    public final void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.button_play:
                listener.onPlay();
                break;

            case R.id.button_switch_hit_hat:
                listener.onSwitchHitHat();
                break;

            case R.id.button_options_menu:
                listener.onOptionsMenu();
                break;

            case R.id.button_switch_anim:
                listener.onSwitchAnim();
                break;

            case R.id.button_goto_main_menu:
                listener.onGotoMainMenu();
                break;

            default:
                break;
        }
        dismiss();
    }
}
