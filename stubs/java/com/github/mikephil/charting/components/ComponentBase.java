// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.ComponentBase; the chart
// also hands it out as its description and legend, which are not drawn here.
package com.github.mikephil.charting.components;

public class ComponentBase {

    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
