package com.drabetor.simpledrumsrock.model;

/**
 * One row of the "saved" table: a title and the values in1 to in11, as DatabaseHelper.getSavedItems
 * reads them.
 */
public final class SoundItem {
    public final String title;
    public final int in1;
    public final int in2;
    public final int in3;
    public final int in4;
    public final int in5;
    public final int in6;
    public final int in7;
    public final int in8;
    public final int in9;
    public final int in10;
    public final int in11;

    public SoundItem(String title, int in1, int in2, int in3, int in4, int in5, int in6, int in7, int in8, int in9, int in10, int in11) {
        this.title = title;
        this.in1 = in1;
        this.in2 = in2;
        this.in3 = in3;
        this.in4 = in4;
        this.in5 = in5;
        this.in6 = in6;
        this.in7 = in7;
        this.in8 = in8;
        this.in9 = in9;
        this.in10 = in10;
        this.in11 = in11;
    }
}
