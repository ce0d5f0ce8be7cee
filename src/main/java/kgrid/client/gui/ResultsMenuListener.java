/*
 * Rebuilds the results menu every time its state changes, from the folders under Consts.RES_PATH.
 * Each subfolder becomes a submenu, and each entry inside it becomes an item whose
 * ResultsActionListener gets the entry's full path, the folder name, the entry name and the main
 * frame.
 */
package kgrid.client.gui;

import java.io.File;
import java.util.Arrays;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Listener for the "Results" menu.
 * 
 */
public class ResultsMenuListener implements ChangeListener {

	/** the menu */
	private JMenu menu;

	/** the MainFrame of the program */
	private JFrame mainFrame;

	/**
	 * Constructor
	 * 
	 * @param menu
	 *            the results menu
	 * @param frame
	 *            the main frame of the program
	 */

	public ResultsMenuListener(JMenu menu, JFrame frame) {
		this.menu = menu;
		mainFrame = frame;
	}

	/* @see ChangeListener#stateChanged(ChangeEvent) */

	public void stateChanged(ChangeEvent e) {
		// Clearing first keeps entries from piling up, since the whole menu is rebuilt on each
		// change event.
		menu.removeAll();
		File f = new File(Consts.RES_PATH);
		if (!f.exists())
			f.mkdir();
		// Only directories are kept; list returns null when the path cannot be listed, a case the
		// next branch reports.
		String[] children = f.list((dir, name) -> new File(dir, name).isDirectory());
		if (children == null) {
			System.err
					.println("Either dir does not exist or is not a directory");
		} else {
			// Sorting gives alphabetical submenu order, since the platform's listing order is
			// unspecified.
			Arrays.sort(children);
			if (children.length == 0) {
				menu.add(new JMenuItem("No results available"));
			} else {
				for (String child : children) {
					JMenu submenu = new JMenu(child);
					menu.add(submenu);
					File folder = new File(Consts.RES_PATH + File.separator
							+ child);
					String[] files = folder.list();
					Arrays.sort(files);
					for (String file : files) {
						JMenuItem item = new JMenuItem(file);
						item.addActionListener(new ResultsActionListener(folder
								+ File.separator + file, child, file, mainFrame));
						submenu.add(item);
					}
				}
			}
		}
	}
}
