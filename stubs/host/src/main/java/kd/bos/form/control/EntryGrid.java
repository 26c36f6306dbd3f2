// Stand-in for the host platform (kd.bos): the grid of an entry; tells its listeners of cell clicks.
package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.events.CellClickEvent;
import kd.bos.form.control.events.CellClickListener;

public class EntryGrid extends Control {
    private final List<CellClickListener> cellClickListeners = new ArrayList<>();

    public EntryGrid(String key) {
        super(key);
    }

    public void addCellClickListener(CellClickListener listener) {
        cellClickListeners.add(listener);
    }

    /** The user clicks the cell of this field in this row. */
    public void fireCellClick(String fieldKey, int row) {
        CellClickEvent event = new CellClickEvent(this, fieldKey, row);
        cellClickListeners.forEach(l -> l.cellClick(event));
    }
}
