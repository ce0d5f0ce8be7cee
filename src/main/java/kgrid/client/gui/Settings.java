package kgrid.client.gui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * This is a simple class used to handle the program settings. It is responsible
 * of loading and saving settings from and to the XML file.
 * 
 */
public class Settings {

	/**
	 * Port used when the text field has no ":" in it.
	 */
	private static final int DEFAULT_PORT = 8443;

	/**
	 * These fields are static, so every static getter reads the text fields passed to the most
	 * recently built Settings.
	 */
	private static JTextField epmsTextField;

	private static JTextField dasTextField;

	private static JTextField taasTextField;

	/**
	 * Relative name, resolved against the working directory.
	 */
	final private static String FILE = "settings.xml";

	private static String epmsHostname;

	private static String dasHostname;

	private static String taasHostname;

	private static int epmsPort;

	private static int dasPort;

	private static int taasPort;

	/**
	 * Constructor.
	 * 
	 * @param epmsTextField
	 *            EPMS textfield in the Settings panel
	 * @param dasTextField
	 *            DAS textfield in the Settings panel
	 * @param taasTextField
	 *            TAAS textfield in the Settings panel
	 */
	public Settings(JTextField epmsTextField, JTextField dasTextField,
			JTextField taasTextField) {

		Settings.epmsTextField = epmsTextField;
		Settings.dasTextField = dasTextField;
		Settings.taasTextField = taasTextField;

		// When the file exists, loading replaces the text fields' content with the stored values.
		loadFromFile();
	}

	/**
	 * Saves settings to file
	 */
	public void saveToFile() {

		Document doc = new Document();

		Element settings = new Element("settings");

		Element epmsE = new Element("epms");
		epmsE.setText(epmsTextField.getText());
		settings.addContent(epmsE);

		Element dasE = new Element("das");
		dasE.setText(dasTextField.getText());
		settings.addContent(dasE);

		Element taasE = new Element("taas");
		taasE.setText(taasTextField.getText());
		settings.addContent(taasE);

		doc.addContent(settings);

		XMLOutputter outp = new XMLOutputter();
		outp.setFormat(Format.getPrettyFormat());

		try (FileOutputStream out = new FileOutputStream(FILE)) {
			outp.output(doc, out);
		} catch (FileNotFoundException e) {
			JOptionPane.showMessageDialog(null, e, "FileNotFoundException",
					JOptionPane.ERROR_MESSAGE);
		} catch (java.io.IOException e) {
			JOptionPane.showMessageDialog(null, e, "IOException",
					JOptionPane.ERROR_MESSAGE);
		}
	}

	/** @return EPMS address */
	public static String getEPMSAddress() {
		// Every getter parses the text field again, so it reflects edits that were never saved. It
		// also refreshes the cached value.
		epmsHostname = getAddress(epmsTextField);
		return epmsHostname;
	}

	/** @return EPMS port */
	public static int getEPMSPort() {
		epmsPort = getPort(epmsTextField);
		return epmsPort;
	}

	/** @return DAS address */
	public static String getDASAddress() {
		dasHostname = getAddress(dasTextField);
		return dasHostname;
	}

	/** @return DAS port */
	public static int getDASPort() {
		dasPort = getPort(dasTextField);
		return dasPort;
	}

	/** @return TAAS address */
	public static String getTAASAddress() {
		taasHostname = getAddress(taasTextField);
		return taasHostname;
	}

	/** @return TAAS port */
	public static int getTAASPort() {
		taasPort = getPort(taasTextField);
		return taasPort;
	}

	/**
	 * Loads settings from the XML file.
	 */
	@SuppressWarnings({ "deprecation", "unchecked" })
	private void loadFromFile() {

		File file = new File(FILE);

		if (file.exists()) {

			SAXBuilder builder = new SAXBuilder();
			Document doc;

			try {
				doc = builder.build(FILE);

				Element settingsE = doc.getRootElement();

				// A root other than <settings> shows the same error dialog as a parse failure, and
				// the fields keep their current text.
				if (!settingsE.getName().equals("settings"))
					throw new JDOMException("Tag <" + settingsE.getName()
							+ "> unknown");

				List<Element> nodes = settingsE.getChildren();

				// An unknown child tag throws and stops the loop. Children before it stay applied,
				// and the ones after it are ignored.
				for (Element e : nodes) {
					String text = e.getText();
					if (text != null) {
						String eName = e.getName();

						if (eName.equals("epms")) {
							epmsTextField.setText(text);
						} else if (eName.equals("das")) {
							dasTextField.setText(text);
						} else if (eName.equals("taas")) {
							taasTextField.setText(text);
						} else {
							throw new JDOMException("Tag <" + eName
									+ "> unknown");
						}
					}
				}
			} catch (JDOMException e) {
				JOptionPane.showMessageDialog(null, e, "JDOMException",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			} catch (IOException e) {
				JOptionPane.showMessageDialog(null, e, "IOException",
						JOptionPane.ERROR_MESSAGE);
				e.printStackTrace();
			}
		}

		// This runs even when the file is missing or failed to load, using whatever the fields
		// hold. A bad port makes getPort throw NumberFormatException out of the constructor.
		parseAddresses();
	}

	/**
	 * It simply fills epmsHostname, epmsPort, dasHostname, dasPort, ...<br>
	 * It's useful for further use (because a simple call to the publics
	 * getters).
	 * 
	 */
	private void parseAddresses() {
		epmsHostname = getAddress(epmsTextField);
		epmsPort = getPort(epmsTextField);

		dasHostname = getAddress(dasTextField);
		dasPort = getPort(dasTextField);

		taasHostname = getAddress(taasTextField);
		taasPort = getPort(taasTextField);
	}

	/**
	 * Parses the textfield content and returns the address.
	 * 
	 * @param textField
	 * @return the hostname
	 */
	private static String getAddress(JTextField textField) {
		String hostname = textField.getText();
		// Keeps the text before the first colon: "host:9000" gives "host", and "host" stays
		// unchanged.
		if (hostname.contains(":"))
			hostname = hostname.substring(0, hostname.indexOf(":"));
		return hostname;
	}

	/**
	 * Parses the textfield content and returns the port.
	 * 
	 * @param textField
	 * @return the port
	 */
	private static int getPort(JTextField textField) {
		String hostname = textField.getText();
		if (hostname.contains(":")) {
			// Takes the text after the first colon: "host:9000" gives 9000. "host:" or "host:abc"
			// throws NumberFormatException.
			String portString = hostname.substring(hostname.indexOf(":") + 1);
			try {
				return Integer.parseInt(portString);
			} catch (NumberFormatException e) {
				throw new NumberFormatException("The port number " + portString
						+ "is not valid");
			}

		}
		return DEFAULT_PORT;
	}

}
