/*
 * Drives the running client's main window through the shared Gui helper as a user would. The tests
 * check the menu bar, toolbar and design board at start, the About box, the Results menu built
 * from folders under the results path, the exit confirmations, and the settings dialog's save,
 * cancel and reload. Each test first calls Gui.view(), which starts the program once, so every
 * test shares one window and its state. Tests that need an empty board also call
 * Gui.newWorkflow().
 */
package kgrid.client.gui;

import static kgrid.client.Gui.answer;
import static kgrid.client.Gui.await;
import static kgrid.client.Gui.click;
import static kgrid.client.Gui.edt;
import static kgrid.client.Gui.find;
import static kgrid.client.Gui.menu;
import static kgrid.client.Gui.mouse;
import static kgrid.client.Gui.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import kgrid.client.Gui;
import kgrid.client.workflow.Workflow;

import org.junit.Test;

public class ViewTest {

	@Test
	public void startOpensTheMainWindow() throws Exception {
		View view = Gui.view();
		Gui.newWorkflow();
		List<String> menus = new ArrayList<String>();
		for (Component m : view.getMenuBar().getComponents()) {
			menus.add(((JMenu) m).getText());
		}
		// The order is that of the menu bar, so the results test can reach Results as component 2.
		assertEquals(List.of("File", "Options", "Results", "Help"), menus);
		assertEquals("Untitled", find(view.getFrame(), JTabbedPane.class, c -> true).getTitleAt(0));
		// Counts every direct child of the toolbar, whatever its kind, so adding any control
		// changes the expected number.
		assertEquals(10, find(view.getFrame(), JToolBar.class, c -> true).getComponentCount());
		assertNotNull(find(view.getFrame(), JButton.class, b -> "Search".equals(b.getText())));
		assertNotNull(find(view.getFrame(), Workflow.class, c -> c.isShowing()));
	}

	@Test
	public void aboutBoxShowsTheApplication() throws Exception {
		Gui.view();
		menu("About...");
		AboutBox about = await(AboutBox.class);
		assertNotNull(find(about, JLabel.class, l -> l.getText().equals("DIS3GNO")));
		assertNotNull(find(about, JLabel.class, l -> l.getText().equals("Version: 1.0")));
		click(about, "Close");
		waitFor(() -> !about.isShowing());
	}

	@Test
	public void resultsMenuListsTheResultFiles() throws Exception {
		View view = Gui.view();
		File res = new File(Consts.RES_PATH);
		// Removes each entry under the results folder and each file one level inside a folder, so
		// the menu starts from nothing; a folder holding a subfolder stays, since File.delete
		// fails on a non-empty directory.
		for (File dir : res.exists() ? res.listFiles() : new File[0]) {
			for (File f : dir.isDirectory() ? dir.listFiles() : new File[0]) {
				f.delete();
			}
			dir.delete();
		}
		JMenu results = (JMenu) view.getMenuBar().getComponent(2);
		// a plain file under res/ is no folder of results
		Gui.write(new File(res, "notes.txt"), "notes");
		// With only notes.txt present no folder qualifies, so the menu shows just the placeholder
		// item.
		assertEquals(List.of("No results available"), open(results));

		Gui.write(new File(res, "iris/model.txt"), "J48 pruned tree");
		assertEquals(List.of("iris"), open(results));
		// find descends into a JMenu's menu components, so this reaches model.txt inside the iris
		// submenu.
		click(results, "model.txt");
		JTextArea text = await(JTextArea.class);
		assertEquals("J48 pruned tree", text.getText());
		edt(() -> SwingUtilities.getWindowAncestor(text).dispose());
	}

	/**
	 * Toggles selection off then on, so any listener that fills the menu on selection runs as when
	 * a user opens it. It then reads the item texts and closes the menu, all on the event thread.
	 */
	private List<String> open(JMenu menu) throws Exception {
		List<String> items = new ArrayList<String>();
		edt(() -> {
			menu.setSelected(false);
			menu.setSelected(true);
			for (Component c : menu.getMenuComponents()) {
				items.add(((JMenuItem) c).getText());
			}
			menu.setSelected(false);
		});
		return items;
	}

	@Test
	public void exitAsksForConfirmationAndWarnsOfChanges() throws Exception {
		View view = Gui.view();
		Workflow workflow = Gui.newWorkflow();
		menu("Exit");
		JOptionPane pane = answer(JOptionPane.CANCEL_OPTION);
		assertEquals("Exit DIS3GNO?", pane.getMessage());
		assertEquals(JOptionPane.QUESTION_MESSAGE, pane.getMessageType());

		// Adding a dataset node at (100,100) marks the board changed, which turns the exit
		// question into the warning checked next.
		click(view.getFrame(), "jButtonDataset");
		mouse(workflow, new Point(100, 100), MouseEvent.BUTTON1);
		menu("Exit");
		pane = answer(JOptionPane.CANCEL_OPTION);
		assertEquals("Exit discarding the changes?", pane.getMessage());
		assertEquals(JOptionPane.WARNING_MESSAGE, pane.getMessageType());
		// closing the window asks too
		SwingUtilities.invokeLater(() -> view.getFrame().dispatchEvent(
				new WindowEvent(view.getFrame(), WindowEvent.WINDOW_CLOSING)));
		assertEquals("Exit discarding the changes?", answer(JOptionPane.CANCEL_OPTION).getMessage());
		// Cancel on both paths, menu and window closing, leaves the window showing.
		assertTrue(view.getFrame().isShowing());
	}

	@Test
	public void settingsAreSavedAndLoadedAgain() throws Exception {
		Gui.view();
		// EPMS carries port 8444, DAS none and TAAS 9000; the DAS port assertion below shows that
		// an address without a port reads as 8443.
		String[] addresses = { "localhost:8444", "localhost", "localhost:9000" };
		menu("Settings...");
		SettingsDialog dialog = await(SettingsDialog.class);
		edt(() -> {
			// Fields are addressed in layout order: 0 EPMS, 1 DAS, 2 TAAS.
			for (int i = 0; i < 3; i++) {
				field(dialog, i).setText(addresses[i]);
			}
		});
		click(dialog, "OK");
		waitFor(() -> !dialog.isShowing());
		assertEquals(8444, Settings.getEPMSPort());
		assertEquals("localhost", Settings.getDASAddress());
		assertEquals(8443, Settings.getDASPort());
		assertEquals("localhost", Settings.getTAASAddress());
		assertTrue(new String(Files.readAllBytes(new File("settings.xml").toPath())).contains("<epms>localhost:8444</epms>"));

		menu("Settings...");
		await(SettingsDialog.class);
		// Cancel must restore what the dialog showed when opened, so the EPMS host read afterwards
		// is still localhost.
		edt(() -> field(dialog, 0).setText("elsewhere"));
		click(dialog, "Cancel");
		waitFor(() -> !dialog.isShowing());
		assertEquals("localhost", Settings.getEPMSAddress());

		// the program loads the saved settings when it starts
		SettingsDialog[] started = new SettingsDialog[1];
		// A new dialog loads the file written by OK, so its first field shows the saved EPMS
		// address.
		edt(() -> started[0] = new SettingsDialog());
		assertEquals("localhost:8444", field(started[0], 0).getText());
		assertEquals(9000, Settings.getTAASPort());
	}

	/**
	 * The predicate counts every JTextField that find visits in depth-first order, so index 1
	 * yields the second field; this relies on find stopping at the first match.
	 */
	private static JTextField field(SettingsDialog dialog, int index) {
		int[] seen = { -1 };
		return find(dialog, JTextField.class, f -> ++seen[0] == index);
	}
}
