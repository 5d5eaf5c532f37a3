package com.prisanix.common;

import java.util.ArrayList;

/**
 * The rounding choices, as OptionAdapter shows them; a tap finishes the rounding screen.
 */
public class Option1Adapter extends OptionAdapter {
    public Option1Adapter(TimeClockRoundingActivity activity, ArrayList<String> options) {
        super(options, activity::finishActiviy);
    }
}
