// Stand-in for PageIndicatorView's animation types.
package com.rd.animation.type;

/**
 * Only two of the library's animation types exist here.
 */
public enum AnimationType {
    NONE, SLIDE
}
