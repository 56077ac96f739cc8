/*
 * Actions the options dialog calls on its host, one per button.
 */
package com.drabetor.simpledrumsrock.callback;

public interface MenuActionListener {
      void onPlay();
      void onSwitchHitHat();
      void onOptionsMenu();
      void onSwitchAnim();
      void onGotoMainMenu();
}
