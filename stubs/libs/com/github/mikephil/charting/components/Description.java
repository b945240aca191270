package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (com.github.mikephil.charting),
 * which no reachable registry serves; plain renderer stand-in. Kept, not drawn.
 */
public class Description extends ComponentBase {
}
