/*
 * String constants for the games' titles and descriptions, and NO_TIME, a -1 value that marks a
 * time that was never saved.
 */
package com.selvofen.rmsistemas.cardsgames.core;

/**
 * Titles and descriptions the games show, and the empty saved time.
 */
public class Labels {
    public static final String klondikeName = "Klondike";
    public static final String klondikeDescription = "Build the foundations up by suit from ace to king.";
    public static final String TIMED_TITLE = "Timed Solitaire";
    public static final String TIMED_DESCRIPTION = "Klondike against the clock.";
    public static final String EIGHT_COLUMN_LAYOUT_TITLE = "Eight Column Layout";
    public static final String EIGHT_COLUMN_LAYOUT_DESCRIPTION = "Two decks, runs of one suit.";
    public static final String PYRAMID_TITLE = "Pyramid";
    public static final String PYRAMID_DESCRIPTION = "Remove pairs that add up to 13.";
    public static final long NO_TIME = -1L;
}
