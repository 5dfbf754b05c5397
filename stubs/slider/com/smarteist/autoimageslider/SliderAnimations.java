// A small stand-in for the unserved image-slider library, written from this app's calls.
package com.smarteist.autoimageslider;

/** Page transition styles; the stand-in stores the choice but draws no animation. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
