// Stand-in for MPAndroidChart's Legend: when enabled, the stand-in LineChart draws each line's
// label after a square of its colour along the bottom-left.
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
