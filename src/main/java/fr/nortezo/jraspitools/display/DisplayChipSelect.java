package fr.nortezo.jraspitools.display;

/**
 * ID of the CS to select
 */
public enum DisplayChipSelect {
    /**
     * CS1 drives screen columns 0–63, CS2 columns 64–127.
     */
    CS1,
    CS2
}
