/*
 * Opens a visible window with the given title, holding only a centred fixed label, sized to fit
 * it.
 */
package kgrid.client.gui;

import java.awt.BorderLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;

public class ResultsFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	public ResultsFrame(String title) {
		super(title);
		getContentPane().add(new JLabel("ciao"),BorderLayout.CENTER);
		pack();
		setVisible(true);
	}
}
