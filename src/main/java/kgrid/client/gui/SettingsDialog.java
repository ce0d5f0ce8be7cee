package kgrid.client.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The Options/Settings dialog: the EPMS, DAS and TAAS host[:port] addresses,
 * loaded from and saved to the settings file.
 * 
 */
public class SettingsDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	private JTextField epmsTextField = new JTextField(25);

	private JTextField dasTextField = new JTextField(25);

	private JTextField taasTextField = new JTextField(25);

	/**
	 * Field initializers run in declaration order, so the three text fields exist before Settings
	 * receives them; moving this line above them would hand Settings nulls.
	 */
	private Settings settings = new Settings(epmsTextField, dasTextField,
			taasTextField);

	/** the addresses shown when the dialog was opened */
	private String[] shown;

	/**
	 * Constructor.
	 */
	public SettingsDialog() {
		// Modal, so setVisible(true) in showDialog blocks until OK or Cancel hides the dialog.
		setModal(true);
		JPanel fields = new JPanel(new GridLayout(3, 2, 5, 5));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		fields.add(new JLabel("EPMS host[:port]"));
		fields.add(epmsTextField);
		fields.add(new JLabel("DAS host[:port]"));
		fields.add(dasTextField);
		fields.add(new JLabel("TAAS host[:port]"));
		fields.add(taasTextField);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		for (String text : new String[] { "OK", "Cancel" }) {
			JButton button = new JButton(text);
			button.addActionListener(this);
			buttons.add(button);
		}
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				// Closing the window counts as Cancel: the null event takes the else branch and
				// restores the shown addresses.
				actionPerformed(null);
			}
		});
		pack();
	}

	/**
	 * Shows the dialog until OK or Cancel is pressed.
	 * 
	 * @param parent
	 *            the component the dialog is shown over
	 * @param title
	 *            the dialog title
	 */
	public void showDialog(Component parent, String title) {
		setTitle(title);
		// The snapshot is taken at every opening, before setVisible blocks, so Cancel restores
		// what this opening showed and not an earlier one.
		shown = new String[] { epmsTextField.getText(), dasTextField.getText(),
				taasTextField.getText() };
		setLocationRelativeTo(parent);
		setVisible(true);
	}

	/**
	 * OK saves the settings; Cancel puts back the addresses shown.
	 * 
	 * @see ActionListener#actionPerformed(ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		// The null check must come first, because closing the window passes null. The action
		// command is the button text, "OK" or "Cancel".
		if (e != null && e.getActionCommand().equals("OK")) {
			settings.saveToFile();
		} else {
			epmsTextField.setText(shown[0]);
			dasTextField.setText(shown[1]);
			taasTextField.setText(shown[2]);
		}
		// Hidden, not disposed, so the same dialog and its field text serve the next showDialog.
		setVisible(false);
	}
}
