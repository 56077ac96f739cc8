/*
 * Lists the host activity's pad names, one row each, with a label and a SeekBar for the pad. Each
 * SeekBar value is saved in PreferenceStore under a key built from the activity's local class name
 * and the pad name. Dragging row 0 sets userProgress and hasCustomProgress, so every row bound
 * afterwards shows that value. When row 0 is released, the adapter stores it, refreshes the list,
 * and a background task writes the same value for rows 1 onward before clearing the flag.
 * Releasing any other row stores only that row.
 */
package com.drabetor.simpledrumsrock.adapter;

import android.app.Activity;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.laicheng.drums.rock.musicgam.R;
import com.drabetor.simpledrumsrock.callback.Refreshable;
import com.drabetor.simpledrumsrock.sound.PadNames;
import com.drabetor.simpledrumsrock.sound.PreferenceStore;

import java.util.List;

public final class OptionsAdapter extends RecyclerView.Adapter {
   Activity activity;
   List<String> items;
   /**
    * Maximum of every SeekBar, and the starting value for a pad with nothing stored.
    */
   private int maxProgress;
   /**
    * Last value dragged on row 0; hasCustomProgress stays true from that drag until the background
    * write finishes.
    */
   int userProgress;
   boolean hasCustomProgress;
   private Refreshable refreshable;


   public OptionsAdapter(Activity activity, final int maxProgress) {
      this.activity = activity;
      this.maxProgress = maxProgress;

      this.items = PadNames.getPadNames(activity.getClass().getSimpleName());
      // Called after row 0 is released so that every visible row is bound again.
      this.refreshable = this::notifyDataSetChanged;
   }

   @Override
   public final int getItemCount() {
      return items.size();
   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
      final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_options_menu, parent, false);
      return new ItemHolder(view);
   }

   /**
    * For example, local class name "DrumActivity" and pad "Snare" give
    * "DrumActivity_SeekBar_Snare". onBindViewHolder reads this key and ProgressListener writes it.
    */
   String getSeekBarKey(int position) {
      return activity.getLocalClassName()+"_SeekBar_"+items.get(position);
   }



   @Override
   public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
      final ItemHolder itemHolder = (ItemHolder) holder;
      itemHolder.soundTypeText.setText(items.get(position));
      itemHolder.seekBar.setMax(maxProgress);
      // A fresh listener for this position replaces the one a recycled holder had for its old row.
      // It is attached before setProgress, but that change arrives with fromUser false, so it is
      // ignored.
      itemHolder.seekBar.setOnSeekBarChangeListener(new ProgressListener(activity, position));


      // After row 0 has been dragged, every row bound shows that value instead of its stored one
      // until the value is stored for all rows. A pad with nothing stored starts at maxProgress.
      if (!hasCustomProgress) {
         itemHolder.seekBar.setProgress(PreferenceStore.getInstance(activity).getInt(getSeekBarKey(position), maxProgress));
      } else {
         itemHolder.seekBar.setProgress(userProgress);
      }


   }

   final class ItemHolder extends RecyclerView.ViewHolder {
      private SeekBar seekBar;
      private TextView soundTypeText;

      ItemHolder(final View view) {
         super(view);
         this.seekBar = (SeekBar) view.findViewById(R.id.seekBar);
         this.soundTypeText = (TextView) view.findViewById(R.id.text_soundType);
      }
   }

   private final class ProgressListener implements SeekBar.OnSeekBarChangeListener {

      private int position;
      private Activity activity;
      ProgressListener(Activity activity, int position) {
         this.position = position;
         this.activity = activity;
      }

      @Override
      public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
         // Only drags by the user on row 0 count; progress set while binding is skipped.
         if (position == 0 && fromUser) {
            hasCustomProgress = true;
            userProgress = progress;
         }
      }

      @Override
      public final void onStartTrackingTouch(final SeekBar seekBar) {
      }

      @Override
      public final void onStopTrackingTouch(final SeekBar seekBar) {
         // Row 0 is saved here, which is why the background loop starts at 1.
         PreferenceStore.getInstance(activity).putInt(getSeekBarKey(position), seekBar.getProgress());

         // The first slider sets the value of all the other sliders
         if (position == 0) {
            // The refresh runs while hasCustomProgress is still true, so rows bound now show
            // userProgress even before their stored values are written.
            refreshable.refresh();
            AsyncTask.execute(new Runnable() {
               @Override
               public void run() {
                  for (int i=1; i < items.size(); i++) {
                     PreferenceStore.getInstance(OptionsAdapter.this.activity).putInt(getSeekBarKey(i), userProgress);
                  }
                  // Cleared only after every row is stored, so later binds read stored values that
                  // now match.
                  hasCustomProgress = false;
               }
            });
         }
      }
   }
}
