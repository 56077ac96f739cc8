package com.drabetor.simpledrumsrock.player;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.b.h;
import android.support.v4.c.a_2;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.drabetor.simpledrumsrock.callback.MenuActionListener;
import com.drabetor.simpledrumsrock.sound.PadNames;

public final class OptionsDialogFragment extends h implements android.view.View.OnClickListener
{

    private MenuActionListener listener;
    private int anchorWidth;
    private boolean animationSwitch;

    public OptionsDialogFragment()
    {
    }

    /**
     * The bundle keys must match those read back in a(Bundle).
     */
    public static OptionsDialogFragment newInstance(android.support.v7.app.c activity, int i, boolean flag)
    {

        Bundle bundle = new Bundle();
        bundle.putInt("AnchorWidth", i);
        bundle.putBoolean("AnimationSwitch", flag);
        OptionsDialogFragment fragment = new OptionsDialogFragment();
        // Arguments are attached only while n is negative; otherwise this throws before the tag
        // call.
        if(fragment.n >= 0)
        {
            throw new IllegalStateException("Fragment already active");
        } else
        {
            fragment.p = bundle;
            fragment.a(activity.c(), "OptionsDialog");
            return fragment;
        }
    }

    @Override
    public final View a(LayoutInflater layoutinflater, ViewGroup viewgroup)
    {
        View v = layoutinflater.inflate(com.laicheng.drums.rock.musicgam.R.layout.partial_layout_menu_buttons, viewgroup, false);
        Button button;
        f.requestWindowFeature(1);
        // Whatever g() returns must implement MenuActionListener, or this cast throws
        // ClassCastException.
        listener = (MenuActionListener)g();
        button = (Button)v.findViewById(com.laicheng.drums.rock.musicgam.R.id.button_play);
        button.setOnClickListener(this);
        button = (Button)v.findViewById(com.laicheng.drums.rock.musicgam.R.id.button_switch_hit_hat);
        button.setOnClickListener(this);
        button = (Button)v.findViewById(com.laicheng.drums.rock.musicgam.R.id.button_options_menu);
        button.setOnClickListener(this);
        button = (Button)v.findViewById(com.laicheng.drums.rock.musicgam.R.id.button_switch_anim);
        button.setOnClickListener(this);
        // The background follows the animation flag passed to newInstance.
        if (animationSwitch)
            button.setBackground(a_2.a(g(), com.facebook.R.attr.collapseContentDescription));
        else
            button.setBackground(a_2.a(g(), com.facebook.R.attr.closeItemLayout));
        button = (Button)v.findViewById(com.laicheng.drums.rock.musicgam.R.id.button_goto_main_menu);
        button.setOnClickListener(this);

        return v;

    }

    @Override
    public final void a(Bundle bundle)
    {
        super.a(bundle);
        if(p != null)
        {
            anchorWidth = p.getInt("AnchorWidth");
            animationSwitch = p.getBoolean("AnimationSwitch");
            int i;
            // Widths under 10 fall back to 40. The density value is added, not multiplied, then
            // truncated: 5 becomes 40, and with a scale of 2.625 the result is 42.
            if(anchorWidth < 10)
                anchorWidth = 40;
            i = anchorWidth;
            anchorWidth = (int)(i + PadNames.getDensityScale(g()));
        }
    }

    @Override
    public final void c()
    {
        super.c();
        if(f != null)
        {
            Dialog dialog = f;
            // With no window, positioning is skipped and the dialog keeps its default placement.
            if(dialog.getWindow() != null)
            {
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layoutparams = window.getAttributes();
                // bottom-start corner, shifted right by the anchor width
                layoutparams.gravity = 8388691;
                layoutparams.x = anchorWidth;
                window.setAttributes(layoutparams);
            }
        }
    }

    @Override
    public final void e()
    {
        super.e();
        // The listener is set when the view is built and cleared here, so clicks are served only
        // between those two points.
        listener = null;
    }

    public final void onClick(View v)
    {
        switch(v.getId())
        {
            case com.laicheng.drums.rock.musicgam.R.id.button_play:
                listener.onPlay();
                break;

            case com.laicheng.drums.rock.musicgam.R.id.button_switch_hit_hat:
                listener.onSwitchHitHat();
                break;

            case com.laicheng.drums.rock.musicgam.R.id.button_options_menu:
                listener.onOptionsMenu();
                break;

            case com.laicheng.drums.rock.musicgam.R.id.button_switch_anim:
                listener.onSwitchAnim();
                break;

            case com.laicheng.drums.rock.musicgam.R.id.button_goto_main_menu:
                listener.onGotoMainMenu();
                break;

            default:
                break;
        }
        // Runs for every click, including ids with no case above.
        a(false);
    }
}
