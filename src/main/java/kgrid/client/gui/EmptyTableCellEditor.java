package kgrid.client.gui;

import javax.swing.DefaultCellEditor;
import javax.swing.JTextField;

import java.util.EventObject;

/**
 * A cell editor that never edits: the names of the properties cannot be
 * changed.
 * 
 */
public class EmptyTableCellEditor extends DefaultCellEditor {

	private static final long serialVersionUID = 1L;

	public EmptyTableCellEditor() {
		super(new JTextField());
	}

	/* @see DefaultCellEditor#isCellEditable(EventObject) */

	@Override
	public boolean isCellEditable(EventObject e) {
		// False for every event, null included, so a table using this editor never starts an edit,
		// whether by click, key or F2.
		return false;
	}
}
