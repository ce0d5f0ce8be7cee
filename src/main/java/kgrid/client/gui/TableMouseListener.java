/*
 * Handles clicks on the properties panel tables for the node currently selected in the workflow. A
 * right click stores that node in a field and offers a popup. Dataset nodes get an action that
 * adds an attribute. Tool nodes get an action that deletes an argument, but only when an argument
 * row is selected. The popup is shown only when it holds an item. A left click on a model node
 * opens the result file named by the selected row's folder and file name, columns 0 and 1, through
 * a ResultsActionListener, or warns when that file is missing.
 */
package kgrid.client.gui;

import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import kgrid.client.workflow.DatasetNode;
import kgrid.client.workflow.ModelNode;
import kgrid.client.workflow.ToolNode;
import kgrid.client.workflow.Workflow;
import kgrid.client.workflow.WorkflowNode;

/**
 * 
 * This class is responsible of handling mouse events on the elements of the
 * model tables (argument and attributes table).
 * 
 */
public class TableMouseListener extends MouseAdapter {

	private PropertiesPanel panel;

	private Workflow workflow;

	/**
	 * Set on every click on a node; both actions read it later, so they act on the node that was
	 * selected when the popup opened.
	 */
	private WorkflowNode node;

	/**
	 * Constructor.
	 * 
	 * @param workflow
	 *            the workflow
	 * @param propertiesPanel
	 *            the properties panel
	 */

	public TableMouseListener(Workflow workflow, PropertiesPanel propertiesPanel) {
		this.workflow = workflow;
		panel = propertiesPanel;
	}

	/* @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent) */

	public void mouseClicked(MouseEvent e) {

		if (SwingUtilities.isRightMouseButton(e)) {

			Object cell = workflow.getSelectedCell();

			if (cell instanceof WorkflowNode) {
				this.node = (WorkflowNode) cell;

				JPopupMenu popup = new JPopupMenu();
				JMenuItem add = null;
				JMenuItem delete = null;

				if (node instanceof DatasetNode) {
					add = new JMenuItem(addAttrAction);
				} else if (node instanceof ToolNode
						&& panel.getArgTable().getSelectedRow() != -1) {
					delete = new JMenuItem(delArgAction);
				}

				if (add != null)
					popup.add(add);
				if (delete != null)
					popup.add(delete);

				if (add != null || delete != null)
					popup.show(e.getComponent(), e.getX(), e.getY());

			}

		} else if (SwingUtilities.isLeftMouseButton(e)) {
			Object cell = workflow.getSelectedCell();

			if (cell instanceof WorkflowNode) {
				this.node = (WorkflowNode) cell;
				if (node instanceof ModelNode) {

					int row = panel.getSrcPrmTable().getSelectedRow();
					if (row >= 0) {
						String dir = (String) panel.getSrcPrmTable().getModel()
								.getValueAt(row, 0);
						String fileName = (String) panel.getSrcPrmTable()
								.getModel().getValueAt(row, 1);

						String filePath = Consts.RES_PATH + File.separator
								+ dir + File.separator + fileName;

						if (new File(filePath).exists()) {
							// Calling actionPerformed directly with a null event opens the file at
							// once; the frame passed is null.
							ResultsActionListener ral = new ResultsActionListener(
									filePath, dir, fileName, null);
							ral.actionPerformed(null);
						} else
							JOptionPane.showMessageDialog(panel, "File '" + dir
									+ File.separator + fileName
									+ "' does not exist.");

					}
				}

			}
		}
	}

	/** Action to add an attribute to the selected dataset node */
	@SuppressWarnings("serial")
	private Action addAttrAction = new AbstractAction("Add Attribute") {

		/* @see AbstractAction#actionPerformed(ActionEvent) */

		public void actionPerformed(ActionEvent e) {

			((DatasetNode) node).addAttribute();
			panel.changeTable(node);

		}

	};

	/** Act. to delete the selected argument from the argument table */
	@SuppressWarnings("serial")
	private Action delArgAction = new AbstractAction(
			"Delete selected argument") {

		/* @see AbstractAction#actionPerformed(ActionEvent) */

		public void actionPerformed(ActionEvent e) {

			// Column 0 of the selected argument row holds the name that is passed to delArgument.
			String argument = (String) panel.getArgTable().getModel()
					.getValueAt(panel.getArgTable().getSelectedRow(), 0);

			int answer = JOptionPane.showConfirmDialog(panel,
					"Are you sure you want to delete '" + argument
							+ "' argument?", "Delete confirmation",
					JOptionPane.YES_NO_OPTION);

			if (answer == JOptionPane.YES_OPTION) {

				((ToolNode) node).delArgument(argument);
				// The table is refreshed only after a confirmed delete, so it then shows the
				// node's remaining arguments.
				panel.updateArgTable(node);
			}

		}

	};

}
