package android.support.constraint.solver.widgets;

import java.util.Arrays;

public class Helper_2 extends ConstraintWidget {
    protected ConstraintWidget[] mWidgets = new ConstraintWidget[4];
    protected int mWidgetsCount = 0;

    public void add(ConstraintWidget widget) {
        // Grows by doubling when the next slot would overflow, so a full array of 4 becomes 8,
        // then 16.
        if (this.mWidgetsCount + 1 > this.mWidgets.length) {
            this.mWidgets = Arrays.copyOf(this.mWidgets, this.mWidgets.length * 2);
        }
        this.mWidgets[this.mWidgetsCount] = widget;
        this.mWidgetsCount++;
    }

    public void removeAllIds() {
        // Only resets the count; old references stay in the array until overwritten by later adds.
        this.mWidgetsCount = 0;
    }
}
