/*
 * Exercises the client against grid services on this machine. The tests cover the pass-phrase
 * dialog when no proxy exists, searches for datasets and tools from a selected node's parameters,
 * and runs of a workflow loaded from a test resource. Each test empties the shared board with
 * board() and presses toolbar buttons by name. search() and run() wait for their button to be
 * enabled before clicking, and idle() waits for the task service to empty before the result list
 * or node statuses are read. Failures arrive as message dialogs answered with OK.
 */
package kgrid.client.remote;

import static kgrid.client.Gui.answer;
import static kgrid.client.Gui.await;
import static kgrid.client.Gui.click;
import static kgrid.client.Gui.edt;
import static kgrid.client.Gui.find;
import static kgrid.client.Gui.mouse;
import static kgrid.client.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import kgrid.client.Gui;
import kgrid.client.gui.App;
import kgrid.client.gui.SettingsDialog;
import kgrid.client.gui.View;
import kgrid.client.workflow.Workflow;
import kgrid.client.workflow.WorkflowNode;

import org.globus.tools.proxy.GridProxyInit;
import org.junit.Test;

public class RemoteTest {

	/**
	 * Board points where the dataset and tool nodes are dropped.
	 */
	private static final Point D = new Point(100, 100), T = new Point(250, 100);

	private View view;

	private Workflow workflow;

	private void board() throws Exception {
		view = Gui.view();
		workflow = Gui.newWorkflow();
	}

	/** Adds a node in the given mode, selects it and fills a search parameter. */
	private void describe(String modeButton, Point at, int row, String value) throws Exception {
		// Two clicks are needed: one in the node's mode creates it, one in select mode selects it
		// so the properties panel shows its search table; row is the table row, column 1 its
		// value, and a null value leaves every parameter empty.
		click(view.getFrame(), modeButton);
		mouse(workflow, at, MouseEvent.BUTTON1);
		click(view.getFrame(), "jButtonSelect");
		mouse(workflow, at, MouseEvent.BUTTON1);
		if (value != null) {
			edt(() -> view.getPropertiesPanel().getSrcPrmTable().setValueAt(value, row, 1));
		}
	}

	private void search() throws Exception {
		JButton search = find(view.getFrame(), JButton.class, b -> "searchButton".equals(b.getName()));
		// The button can be disabled while a previous task runs, and clicking it then would do
		// nothing.
		waitFor(search::isEnabled);
		click(view.getFrame(), "searchButton");
	}

	/** Waits for the search or run task to end. */
	private static void idle() throws Exception {
		// An empty task list means the search or run has finished, whether it succeeded or failed.
		waitFor(() -> App.getApplication().getContext().getTaskService().getTasks().isEmpty());
	}

	/** Types the EPMS host, which also serves the RAEMS, in the settings that the program reads. */
	private void epms(String host) throws Exception {
		// Sets the first field, EPMS, of every settings dialog window, shown or hidden, so the
		// next search uses that host without the dialog being opened.
		edt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof SettingsDialog) {
					find(w, JTextField.class, c -> true).setText(host);
				}
			}
		});
	}

	private List<Object> results() {
		// The first JList in the main window holds the search results.
		JList<?> list = find(view.getFrame(), JList.class, c -> true);
		List<Object> results = new ArrayList<Object>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			results.add(list.getModel().getElementAt(i));
		}
		return results;
	}

	@Test
	public void withoutAProxyTheGridProxyInitDialogAsksForThePassPhrase() throws Exception {
		board();
		Gui.identity();
		// Deleting the proxy file makes GridProxy.isValid false, so the search has to ask for a
		// pass phrase.
		new File(System.getProperty("X509_USER_PROXY")).delete();
		assertFalse(GridProxy.isValid());
		describe("jButtonDataset", D, 0, "iris");

		search();
		Gui.signIn("not the pass phrase");
		// A wrong pass phrase reports the failure and leaves the dialog open for another try;
		// Cancel then ends the attempt with the credentials message.
		assertTrue(((String) answer(JOptionPane.OK_OPTION).getMessage()).startsWith("Cannot create the proxy"));
		click(await(GridProxyInit.class), "Cancel");
		assertEquals("Cannot submit application: credentials expired.\nGrid Proxy certificate required.",
				answer(JOptionPane.OK_OPTION).getMessage());
		assertFalse(GridProxy.isValid());

		search();
		Gui.signIn(Gui.PASS_PHRASE);
		idle();
		assertEquals(List.of("kds://localhost/iris.xml"), results());
		long left = org.globus.gsi.GlobusCredential.getDefaultCredential().getTimeLeft();
		// left is in seconds: the new proxy must last more than 39600 and at most 43200, that is
		// between 11 and 12 hours.
		assertTrue(left > 11 * 3600 && left <= 12 * 3600);
	}

	@Test
	public void searchListsTheMatchingDatasetsAndTools() throws Exception {
		Gui.proxy();
		board();
		describe("jButtonDataset", D, 0, "iris");
		// Without GLOBUS_LOCATION the search fails before reaching the grid; the old value is kept
		// so it can be restored.
		String globus = System.clearProperty("GLOBUS_LOCATION");
		search();
		assertTrue(((String) answer(JOptionPane.OK_OPTION).getMessage()).startsWith(
				"Environment variable GLOBUS_LOCATION is not defined."));
		System.setProperty("GLOBUS_LOCATION", globus);
		search();
		idle();
		assertEquals(List.of("kds://localhost/iris.xml"), results());

		// The dataset node is still selected, so a row-0 value with no match yields no dataset and
		// empties the list.
		edt(() -> view.getPropertiesPanel().getSrcPrmTable().setValueAt("nothing", 0, 1));
		search();
		assertEquals("No dataset found matching the criteria.", answer(JOptionPane.OK_OPTION).getMessage());
		assertTrue(results().isEmpty());

		// For a tool node the search value goes in row 2.
		describe("jButtonProcess", T, 2, "classifier");
		search();
		idle();
		assertEquals(List.of("kds://localhost/J48.xml"), results());

		// a search that fails on the grid shows why, for a tool and for a dataset
		Gui.write(new File("broken/kds/localhost/broken.xml"), "<Dataset");
		// GLOBUS_LOCATION now points at a folder whose kds/localhost holds an unterminated XML
		// file, and both failure messages must name it.
		System.setProperty("GLOBUS_LOCATION", new File("broken").getAbsolutePath());
		search();
		assertTrue(((String) answer(JOptionPane.OK_OPTION).getMessage()).contains("broken.xml"));
		// Clicking D reselects the dataset node, so the second failing search is for a dataset
		// rather than the tool.
		mouse(workflow, D, MouseEvent.BUTTON1);
		search();
		assertTrue(((String) answer(JOptionPane.OK_OPTION).getMessage()).contains("broken.xml"));
		System.setProperty("GLOBUS_LOCATION", globus);
		// A host name with spaces makes the search fail with the path error asserted below;
		// localhost is put back afterwards.
		epms("no such host");
		search();
		assertTrue(((String) answer(JOptionPane.OK_OPTION).getMessage()).startsWith("Path contains invalid character"));
		epms("localhost");

		// A third dataset node at a new point, with every parameter left empty.
		describe("jButtonDataset", new Point(100, 250), 0, null);
		search();
		assertEquals("At least one search parameter must be filled in.", answer(JOptionPane.OK_OPTION).getMessage());
	}

	@Test
	public void runTurnsTheNodesDoneOrShowsTheFailure() throws Exception {
		Gui.proxy();
		String plan = new String(getClass().getResourceAsStream("/run.xml").readAllBytes());
		// A graph with no nodes is refused before any submission.
		run("<graphml><graph/></graphml>");
		assertEquals("Cannot submit application: the workflow is empty.", answer(JOptionPane.OK_OPTION).getMessage());

		run(plan);
		assertTrue(((String) answer(JOptionPane.OK_OPTION).getMessage()).matches(
				"The workflow \"run\" has successfully terminated in .*"));
		// After a successful run all three nodes report 50; Reset then returns each to its own
		// value, 8, 9 and 1.
		assertEquals(List.of(50, 50, 50), statuses());
		// Reset puts every node back to its own status
		click(view.getFrame(), "jResetButton");
		waitFor(() -> List.of(8, 9, 1).equals(statuses()));

		// A dataset absent from the KDS fails the run, and the first node's status becomes 40.
		run(plan.replace("iris.xml", "missing.xml"));
		assertEquals("FAILED: kds://localhost/missing.xml is not in the KDS", answer(JOptionPane.OK_OPTION).getMessage());
		assertEquals(40, (int) statuses().get(0));

		// no tool matching the search parameters ends the run
		run(plan.replace("J48", "nothing"));
		// No dialog is answered for this case, so the test polls until the second node reaches 10.
		waitFor(() -> statuses().get(1) == 10);
		assertEquals(List.of(8, 10, 1), statuses());
	}

	/**
	 * Writes the plan to run.xml in the working directory, loads it into an emptied board and
	 * marks it unchanged before pressing Run.
	 */
	private void run(String plan) throws Exception {
		board();
		File file = new File("run.xml").getAbsoluteFile();
		Gui.write(file, plan);
		edt(() -> {
			workflow.loadFromFile(file.getPath());
			workflow.setChanged(false);
		});
		JButton run = find(view.getFrame(), JButton.class, b -> "jRunButton".equals(b.getName()));
		waitFor(run::isEnabled);
		click(view.getFrame(), "jRunButton");
	}

	private List<Integer> statuses() {
		List<Integer> statuses = new ArrayList<Integer>();
		// getRoots returns edges as well, so only nodes are kept, in board order.
		for (Object cell : workflow.getRoots()) {
			if (cell instanceof WorkflowNode) {
				statuses.add(((WorkflowNode) cell).getStatus());
			}
		}
		return statuses;
	}
}
