/*
 * Stand-in for AndroidAutoSize's CustomAdapt (me.jessyan.autosize.internal), which no reachable
 * registry serves: an activity's own design size. Nothing reads it, since scaling is not rebuilt.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
