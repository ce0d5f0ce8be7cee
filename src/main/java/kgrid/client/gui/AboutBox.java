/*
 * Builds a modal About dialog over the given frame. It fills four stacked labels from the
 * application's resource map and closes on a single button that is also the Enter default.
 */
package kgrid.client.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * The Help/About dialog: the application's title, version, vendor and
 * description.
 * 
 */
public class AboutBox extends JDialog {

	private static final long serialVersionUID = 1L;

	public AboutBox(JFrame parent) {
		// The true flag makes the dialog modal, so showing it blocks input to the parent frame
		// until Close is pressed.
		super(parent, true);
		// The map is looked up for AboutBox, so the Application.* keys read below come from the
		// resources the framework binds to this class.
		ResourceMap resourceMap = Application.getInstance(App.class)
				.getContext().getResourceMap(AboutBox.class);
		setTitle("About " + resourceMap.getString("Application.title"));
		setName("aboutBox");

		// Four rows, one per label added below; a fifth label would make GridLayout add a second
		// column.
		JPanel info = new JPanel(new GridLayout(4, 1, 5, 5));
		info.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		info.add(new JLabel(resourceMap.getString("Application.title")));
		info.add(new JLabel("Version: "
				+ resourceMap.getString("Application.version")));
		info.add(new JLabel("Vendor: "
				+ resourceMap.getString("Application.vendor")));
		info.add(new JLabel(resourceMap.getString("Application.description")));

		JButton closeButton = new JButton("Close");
		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(closeButton);

		getContentPane().add(info, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// Pressing Enter anywhere in the dialog activates Close.
		getRootPane().setDefaultButton(closeButton);
		pack();
	}
}
