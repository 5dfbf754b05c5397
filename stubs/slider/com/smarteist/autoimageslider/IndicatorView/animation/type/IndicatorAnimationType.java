// A small stand-in for the unserved image-slider library, written from this app's calls.
package com.smarteist.autoimageslider.IndicatorView.animation.type;

/** Page indicator styles; the stand-in ignores the choice and draws no indicator. */
public enum IndicatorAnimationType {
    WORM
}
