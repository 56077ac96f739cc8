/*
 * Single-method callback; OptionsAdapter binds it to notifyDataSetChanged.
 */
package com.drabetor.simpledrumsrock.callback;

public interface Refreshable {
   void refresh();
}
