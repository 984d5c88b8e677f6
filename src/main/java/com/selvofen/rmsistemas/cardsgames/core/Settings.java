package com.selvofen.rmsistemas.cardsgames.core;

/**
 * Fixed settings: how many moves the undo and run histories keep.
 */
public class Settings {
    public static final int historySize = 100;
}
