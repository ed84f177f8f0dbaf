package fr.nortezo.jraspitools.gpio;

/**
 * Direction des GPPIO
 *
 */
public enum GPIODirection {
    
    /**
     * Names stay lowercase because setDirection writes toString() straight to the direction file.
     */
    in,
    out
    
}
