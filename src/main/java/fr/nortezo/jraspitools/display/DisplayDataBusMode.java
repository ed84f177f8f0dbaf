package fr.nortezo.jraspitools.display;

/**
 * Data bus mode supported by display
 */
public enum DisplayDataBusMode {
    /**
     * Width of the parallel data bus to the display.
     */
    Mode8bits,
    Mode4bits
}
