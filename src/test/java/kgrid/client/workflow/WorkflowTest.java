/*
 * Draws workflows on the design board with simulated clicks and checks what the board keeps. The
 * tests cover node kinds by editing mode, the pairs that may be connected and the labels their
 * edges get, and what the properties panel edits for a selected node or edge. They also check that
 * saving and reopening restore nodes, properties, edges and positions. Each test empties the
 * shared board with board() and places nodes at fixed points. node(at) reads back the cell under a
 * point, and edges() renders each edge as a plain string for comparison.
 */
package kgrid.client.workflow;

import static kgrid.client.Gui.answer;
import static kgrid.client.Gui.await;
import static kgrid.client.Gui.click;
import static kgrid.client.Gui.edt;
import static kgrid.client.Gui.find;
import static kgrid.client.Gui.menu;
import static kgrid.client.Gui.mouse;
import static kgrid.client.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import kgrid.client.Gui;
import kgrid.client.gui.PropertiesPanel;
import kgrid.client.gui.View;
import kgrid.client.gui.View.EditingStatusType;

import org.jgraph.graph.GraphConstants;
import org.junit.Test;

public class WorkflowTest {

	/**
	 * D, T and M are 150 pixels apart on one row; D2 sits below T.
	 */
	private static final Point D = new Point(100, 100), T = new Point(250, 100),
			M = new Point(400, 100), D2 = new Point(250, 250);

	private Workflow workflow;

	private View view;

	private Workflow board() throws Exception {
		view = Gui.view();
		workflow = Gui.newWorkflow();
		return workflow;
	}

	/**
	 * Picks the mode by its toolbar button and clicks once; with jButtonDelete the click removes
	 * the node at that point instead.
	 */
	private void add(String modeButton, Point at) throws Exception {
		click(view.getFrame(), modeButton);
		mouse(workflow, at, MouseEvent.BUTTON1);
	}

	/**
	 * Drags in edge mode from one node's point to another's, so the edge runs from the first to
	 * the second.
	 */
	private void connect(Point from, Point to) throws Exception {
		click(view.getFrame(), "jButtonEdge");
		mouse(workflow, from, to, MouseEvent.BUTTON1);
	}

	private void select(Point at) throws Exception {
		click(view.getFrame(), "jButtonSelect");
		mouse(workflow, at, MouseEvent.BUTTON1);
	}

	private WorkflowNode node(Point at) {
		// Returns whatever cell lies under the point, so the cast fails if that cell is an edge.
		return (WorkflowNode) workflow.getFirstCellForLocation(at.x, at.y);
	}

	private List<String> edges() {
		List<String> edges = new ArrayList<String>();
		for (Edge e : workflow.getEdges()) {
			// An edge labelled model from the first node to the second renders as n0-model->n1;
			// the middle part is the edge's toString.
			edges.add(e.getSourceNode().getIdName() + "-" + e + "->" + e.getTargetNode().getIdName());
		}
		return edges;
	}

	@Test
	public void drawingAddsNodesInTheirModeAndConnectsThem() throws Exception {
		board();
		add("jButtonDataset", D);
		// the right button and the mouse wheel cycle the modes
		mouse(workflow, new Point(600, 400), MouseEvent.BUTTON3);
		assertEquals(EditingStatusType.TOOL, View.getEditingStatus());
		mouse(workflow, T, MouseEvent.BUTTON1);
		edt(() -> workflow.dispatchEvent(new MouseWheelEvent(workflow, MouseEvent.MOUSE_WHEEL,
				0, 0, 10, 10, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1)));
		assertEquals(EditingStatusType.MODEL, View.getEditingStatus());
		mouse(workflow, M, MouseEvent.BUTTON1);
		assertTrue(node(D) instanceof DatasetNode);
		assertTrue(node(T) instanceof ToolNode);
		assertTrue(node(M) instanceof ModelNode);

		connect(D, T);
		connect(T, M);
		// The dataset-to-tool edge is not yet labelled, shown as ?, while the tool-to-model edge
		// gets model.
		assertEquals(List.of("n0-?->n1", "n1-model->n2"), edges());
		assertTrue(workflow.hasChanged());

		menu("Snap grid");
		// The first toggle enables the grid and shows it; the second disables it.
		waitFor(() -> workflow.isGridEnabled() && workflow.isGridVisible());
		menu("Snap grid");
		waitFor(() -> !workflow.isGridEnabled());

		add("jButtonDelete", T);
		// Deleting the tool also removes both of its edges, leaving the two other nodes as the
		// only roots.
		assertEquals(2, workflow.getRoots().length);
		assertTrue(edges().isEmpty());
	}

	@Test
	public void connectionsFollowTheAllowedPairsAndTheirLabels() throws Exception {
		board();
		add("jButtonDataset", D);
		add("jButtonDataset", D2);
		add("jButtonProcess", T);
		add("jButtonModel", M);

		connect(D, M);
		// The refused pair only shows a message; no edge is added.
		JOptionPane refused = answer(JOptionPane.OK_OPTION);
		assertEquals("Connection from a Dataset to a Model is not allowed.", refused.getMessage());

		connect(D, D2);
		connect(D2, D);
		// D2 to D after D to D2 counts as a duplicate, so the check ignores direction.
		assertEquals(" A connection from the two nodes already exists.", answer(JOptionPane.OK_OPTION).getMessage());

		// the outputs of a tool are numbered once there are more than one
		connect(T, D);
		// Ids follow creation order: n0 is D, n1 is D2, n2 is T, n3 is M.
		assertEquals(List.of("n0-transfer->n1", "n2-dataset->n0"), edges());
		connect(T, D2);
		// A second output numbers both labels; deleting D2 then puts the remaining edge back to
		// the plain label.
		assertEquals(List.of("n0-transfer->n1", "n2-dataset1->n0", "n2-dataset2->n1"), edges());
		add("jButtonDelete", D2);
		assertEquals(List.of("n2-dataset->n0"), edges());
	}

	@Test
	public void thePropertyPanelDescribesTheSelectedNode() throws Exception {
		board();
		add("jButtonDataset", D);
		add("jButtonProcess", T);
		add("jButtonModel", M);
		connect(D, T);
		PropertiesPanel panel = view.getPropertiesPanel();

		select(D);
		assertEquals(PropertiesPanel.NODE_PANEL, panel.getType());
		edt(() -> panel.getSrcPrmTable().setValueAt("iris", 0, 1));
		// A value typed in row 0, column 1 of the search table is stored on the node under
		// Consts.PNAME.
		assertEquals("iris", node(D).getProperties().get(Consts.PNAME));
		assertEquals("Search parameters set", workflow.getToolTipText(
				new MouseEvent(workflow, MouseEvent.MOUSE_MOVED, 0, 0, D.x, D.y, 0, false)));
		// a right click adds an attribute
		mouse(panel.getSrcPrmTable(), new Point(5, 5), MouseEvent.BUTTON3);
		// The popup opened by the right click offers Add Attribute, which appends one attribute to
		// the dataset node.
		click(await(javax.swing.JPopupMenu.class), "Add Attribute");
		waitFor(() -> ((DatasetNode) node(D)).getAttrList().size() == 1);

		// KDS URL shows a text field; posting its action sets the URL, moves the node to
		// KDSURL_SET and empties the search name.
		click(panel, "KDS URL");
		edt(() -> {
			JTextField url = find(panel, JTextField.class, JTextField::isShowing);
			url.setText("kds://localhost/iris.xml");
			url.postActionEvent();
		});
		assertEquals(Consts.KDSURL_SET, node(D).getStatus());
		assertEquals("", node(D).getProperties().get(Consts.PNAME));

		select(T);
		// The + button asks for an argument name in an input dialog; the name becomes a key of the
		// PARGS map, and row 0 of the argument table sets its value.
		click(panel, "+");
		JOptionPane input = await(JOptionPane.class);
		edt(() -> input.setInputValue("maxDepth"));
		answer(JOptionPane.OK_OPTION);
		edt(() -> panel.getArgTable().setValueAt("5", 0, 1));
		assertEquals("5", ((java.util.Map<?, ?>) node(T).getProperties().get(Consts.PARGS)).get("maxDepth"));

		select(M);
		assertEquals(PropertiesPanel.MODEL_PANEL, panel.getType());
		edt(() -> {
			JTextField location = find(panel, JTextField.class, JTextField::isShowing);
			location.setText("localhost");
			location.postActionEvent();
		});
		assertEquals(Consts.LOCATION_SET, node(M).getStatus());

		// Clicking the centre of the first edge's bounds selects it and switches the panel to edge
		// properties.
		Rectangle2D edge = workflow.getCellBounds(workflow.getEdges().get(0));
		select(new Point((int) edge.getCenterX(), (int) edge.getCenterY()));
		assertEquals(PropertiesPanel.EDGE_PANEL, panel.getType());
		click(panel, "train");
		assertEquals("train", workflow.getEdges().get(0).getType());
	}

	@Test
	public void aSavedWorkflowOpensAgainAsItWas() throws Exception {
		board();
		add("jButtonDataset", D);
		add("jButtonProcess", T);
		add("jButtonModel", M);
		connect(D, T);
		connect(T, M);
		edt(() -> {
			// addAttribute comes before the rows 7 and 8 set next, which belong to the added
			// attribute.
			node(D).setProperty(0, Consts.PNAME, "iris");
			((DatasetNode) node(D)).addAttribute();
			node(D).setProperty(7, Consts.ATTRNAME, "class");
			node(D).setProperty(8, Consts.PTYPE, "nominal");
			node(T).setProperty(0, Consts.PKDS, "kds://localhost/J48.xml");
			node(M).setProperty(0, Consts.LOCATION, "localhost");
			workflow.getEdges().get(0).setType("test");
		});
		// Captured so the reopened workflow can be compared with it.
		List<String> before = describe();
		Rectangle2D[] places = { place(D), place(T), place(M) };

		// a save that fails leaves the workflow changed
		menu("Save As...");
		// Saving into a folder that does not exist shows an error dialog and leaves hasChanged
		// true.
		choose(new File("no-such-folder/saved-workflow"));
		answer(JOptionPane.OK_OPTION);
		assertTrue(workflow.hasChanged());

		File file = new File("saved-workflow.xml").getAbsoluteFile();
		file.delete();
		menu("Save As...");
		// The chooser gets the path without .xml, and the test then waits for the .xml file, so
		// saving adds the suffix.
		choose(new File(file.getPath().replace(".xml", "")));
		waitFor(file::isFile);
		waitFor(() -> !workflow.hasChanged());
		menu("New");
		waitFor(() -> workflow.isEmpty());
		menu("Open...");
		choose(file);
		// Five roots means all three nodes and both edges have been loaded.
		waitFor(() -> workflow.getRoots().length == 5);
		assertEquals(before, describe());
		assertFalse(workflow.hasChanged());
		// a node's labels may resize it, around the same place
		for (Rectangle2D place : places) {
			// Looks the node up by its old centre, then allows 15 pixels of drift for the new
			// centre.
			Rectangle2D now = place(new Point((int) place.getCenterX(), (int) place.getCenterY()));
			assertEquals(place.getCenterX(), now.getCenterX(), 15);
			assertEquals(place.getCenterY(), now.getCenterY(), 15);
		}
	}

	private Rectangle2D place(Point at) {
		return GraphConstants.getBounds(node(at).getAttributes());
	}

	private void choose(File file) throws Exception {
		JFileChooser chooser = await(JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(file);
			// approveSelection closes the chooser as its approve button would.
			chooser.approveSelection();
		});
	}

	private List<String> describe() {
		List<String> description = new ArrayList<String>();
		for (Object cell : workflow.getRoots()) {
			if (cell instanceof WorkflowNode) {
				WorkflowNode n = (WorkflowNode) cell;
				description.add(n.getIdName() + n.getClass().getSimpleName() + n.getStatus()
						+ n.getProperties());
			}
		}
		// Nodes are sorted so their load order does not matter; edges are then appended in board
		// order.
		description.sort(null);
		description.addAll(edges());
		return description;
	}
}
