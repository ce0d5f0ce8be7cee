package kgrid.client;

import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import kgrid.client.gui.App;
import kgrid.client.gui.View;
import kgrid.client.remote.GridProxy;
import kgrid.client.workflow.Workflow;

import org.globus.tools.proxy.GridProxyInit;

/**
 * Starts the program once for all the tests and acts on its window as a user
 * does: clicks, menus, dialogs.
 */
public class Gui {

	/**
	 * Protects the test identity made by identity() and is typed into GridProxyInit by proxy().
	 */
	public static final String PASS_PHRASE = "test pass phrase";

	private static View view;

	/** Starts the program, with every service on this machine, and returns its window. */
	public static synchronized View view() throws Exception {
		// The program starts once per JVM; later tests reuse its window, so each test resets what
		// it needs, e.g. with newWorkflow().
		if (view == null) {
			// Written before App.main, so the program reads localhost for all three services when
			// it starts.
			try (FileWriter out = new FileWriter("settings.xml")) {
				out.write("<settings><epms>localhost</epms><das>localhost</das>"
						+ "<taas>localhost</taas></settings>");
			}
			App.main(new String[0]);
			// App.main returns before the window shows, so this waits for a showing frame named
			// "mainFrame" before asking for the main view.
			waitFor(() -> {
				for (Frame frame : Frame.getFrames()) {
					if (frame.isShowing() && "mainFrame".equals(frame.getName())) {
						return true;
					}
				}
				return false;
			});
			view = (View) App.getApplication().getMainView();
		}
		return view;
	}

	/** Returns the design board, emptied as File/New does. */
	public static Workflow newWorkflow() throws Exception {
		Workflow workflow = find(view().getFrame(), Workflow.class, c -> true);
		// The changed flag is cleared after the board is emptied, so a fresh board counts as
		// unchanged and Exit asks only the plain confirmation.
		edt(() -> {
			workflow.clear();
			workflow.setChanged(false);
		});
		return workflow;
	}

	/** Makes a test grid identity, once, where jglobus looks for it, without a proxy. */
	public static synchronized void identity() throws Exception {
		File dir = new File("grid").getAbsoluteFile();
		// The identity is made only when the "grid" folder is missing; deleting that folder makes
		// the next call remake it.
		if (!dir.isDirectory()) {
			Process make = new ProcessBuilder("sh", System.getProperty("basedir")
					+ "/stubs/make-identity.sh", PASS_PHRASE, dir.getPath()).inheritIO().start();
			if (make.waitFor() != 0) {
				fail("make-identity.sh failed");
			}
		}
		// Set on every call, so a test that deletes the proxy file can find its path here.
		System.setProperty("X509_USER_CERT", dir + "/usercert.pem");
		System.setProperty("X509_USER_KEY", dir + "/userkey.pem");
		System.setProperty("X509_CERT_DIR", dir + "/certificates");
		System.setProperty("X509_USER_PROXY", dir + "/proxy.pem");
	}

	/** Answers the GridProxyInit dialog that the program opens with the pass phrase. */
	public static void signIn(String passPhrase) throws Exception {
		GridProxyInit dialog = await(GridProxyInit.class);
		edt(() -> find(dialog, JPasswordField.class, c -> true).setText(passPhrase));
		click(dialog, "Create");
	}

	/** Makes a valid proxy as the program does when there is none. */
	public static void proxy() throws Exception {
		identity();
		if (!GridProxy.isValid()) {
			// GridProxy.init blocks in the modal GridProxyInit dialog, so it runs on its own
			// thread while signIn answers the dialog from this one. The join gives it up to 20 s.
			Thread init = new Thread(GridProxy::init);
			init.start();
			signIn(PASS_PHRASE);
			init.join(20000);
		}
	}

	public static void edt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	/** Clicks the button or menu item of the given text or name, as a user does. */
	public static void click(Container root, String textOrName) throws Exception {
		AbstractButton button = find(root, AbstractButton.class,
				b -> textOrName.equals(b.getText()) || textOrName.equals(b.getName()));
		// Posted rather than run with invokeAndWait, so a click that opens a modal dialog cannot
		// block this thread. The empty invokeAndWait returns once the click has run, or once a
		// modal dialog's own event loop is dispatching.
		SwingUtilities.invokeLater(button::doClick);
		edt(() -> {
		});
	}

	/** Clicks an item of the main window's menus, as a user does. */
	public static void menu(String text) throws Exception {
		for (Component m : view().getMenuBar().getComponents()) {
			for (Component item : ((JMenu) m).getMenuComponents()) {
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText())) {
					// Unlike click, this does not wait for the item to run; callers await the
					// window it opens or poll its effect.
					SwingUtilities.invokeLater(((JMenuItem) item)::doClick);
					return;
				}
			}
		}
		fail("no menu item " + text);
	}

	/** Presses and releases a mouse button at a point of a component. */
	public static void mouse(Component c, Point at, int button) throws Exception {
		mouse(c, at, at, button);
	}

	/** Presses a mouse button at a point, drags to another and releases it there. */
	public static void mouse(Component c, Point from, Point to, int button) throws Exception {
		// For BUTTON1 the mask is BUTTON1_DOWN_MASK. Press and drag events carry it; release and
		// click carry 0, since no button is down by then.
		int mask = InputEvent.getMaskForButton(button);
		SwingUtilities.invokeLater(() -> {
			long now = System.currentTimeMillis();
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, now, mask, from.x, from.y, 1, false, button));
			// A drag passes through the midpoint: (100,100) to (250,100) drags at (175,100), then
			// at (250,100). A click event is sent only when the press and the release are at the
			// same point.
			if (!from.equals(to)) {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, now, mask,
						(from.x + to.x) / 2, (from.y + to.y) / 2, 1, false, button));
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_DRAGGED, now, mask, to.x, to.y, 1, false, button));
			}
			c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, now, 0, to.x, to.y, 1, false, button));
			if (from.equals(to)) {
				c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, now, 0, to.x, to.y, 1, false, button));
			}
		});
		edt(() -> {
		});
	}

	/** Waits for the message dialog that the program shows and answers it. */
	public static JOptionPane answer(Object value) throws Exception {
		JOptionPane pane = await(JOptionPane.class);
		// Setting the value closes the option pane's dialog. Waiting until it is hidden keeps the
		// next await from finding this same pane again.
		edt(() -> pane.setValue(value));
		waitFor(() -> !pane.isShowing());
		return pane;
	}

	/**
	 * Waits for a window holding a component of the given type to show, and
	 * for the thread that shows it to wait in it: a modal dialog hidden before
	 * that leaves its thread waiting forever.
	 */
	public static <T extends Component> T await(Class<T> type) throws Exception {
		Object[] found = new Object[1];
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w.isShowing()) {
					found[0] = find(w, type, c -> true);
					if (found[0] != null) {
						return settled();
					}
				}
			}
			return false;
		});
		return type.cast(found[0]);
	}

	/**
	 * Returns false while any thread is inside Dialog.show but not yet in
	 * WaitDispatchSupport.enter, that is, after it began showing a modal dialog but before it
	 * blocks in that dialog.
	 */
	private static boolean settled() {
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			boolean showing = false, waiting = false;
			for (StackTraceElement frame : stack) {
				showing |= frame.getClassName().equals("java.awt.Dialog") && frame.getMethodName().equals("show");
				waiting |= frame.getClassName().equals("java.awt.WaitDispatchSupport") && frame.getMethodName().equals("enter");
			}
			if (showing && !waiting) {
				return false;
			}
		}
		return true;
	}

	/** Returns the first component of the given type that passes the test. */
	public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		// Depth-first in component order, with the root itself tested first.
		if (type.isInstance(root) && test.test(type.cast(root))) {
			return type.cast(root);
		}
		if (root instanceof Container) {
			// A JMenu's items live in its popup, not among its own components, so
			// getMenuComponents is used for a JMenu.
			Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
					: ((Container) root).getComponents();
			for (Component child : children) {
				T found = find(child, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		// The deadline is 20 s. The condition is checked on the event thread every 50 ms, and once
		// more before the test fails with "timed out".
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			boolean[] met = new boolean[1];
			edt(() -> met[0] = condition.getAsBoolean());
			if (met[0]) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(50);
		}
	}

	public static void write(File file, String text) throws IOException {
		// The path must name a parent folder: getParentFile() is null for a bare file name.
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write(text);
		}
	}
}
