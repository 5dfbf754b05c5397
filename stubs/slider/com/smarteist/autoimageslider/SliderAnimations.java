// A small stand-in for the unserved image-slider library, written from this app's calls.
package com.smarteist.autoimageslider;

/** Page transition styles; the stand-in ignores the choice and draws no animation. */
public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
