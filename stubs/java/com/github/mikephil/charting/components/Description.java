// Stand-in for MPAndroidChart's Description: the app only switches it off, and the stand-in's
// description has no text, so it never draws anything.
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
