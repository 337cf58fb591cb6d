// Stand-in for hellocharts' Column (lecho.lib.hellocharts): the bars drawn side by side in one slot
// of a column chart, and whether their values are written above them.
package lecho.lib.hellocharts.model;

import java.util.ArrayList;
import java.util.List;

public class Column {
    private final List<SubcolumnValue> values;
    private boolean hasLabels, hasLabelsOnlyForSelected;

    public Column(List<SubcolumnValue> values) {
        this.values = values != null ? values : new ArrayList<SubcolumnValue>();
    }

    public List<SubcolumnValue> getValues() {
        return values;
    }

    public boolean hasLabels() {
        return hasLabels;
    }

    public Column setHasLabels(boolean hasLabels) {
        this.hasLabels = hasLabels;
        return this;
    }

    public boolean hasLabelsOnlyForSelected() {
        return hasLabelsOnlyForSelected;
    }

    public Column setHasLabelsOnlyForSelected(boolean only) {
        this.hasLabelsOnlyForSelected = only;
        return this;
    }
}
