/*
 * Opens a read-only, scrollable text window showing a file's contents, titled with the dataset and
 * file name. A static map shared by all instances holds one open window per title, so a second
 * action for the same title brings the existing window to the front instead of opening another.
 * Closing the window removes it from the map, so the next action builds a fresh one.
 */
package kgrid.client.gui;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class ResultsActionListener implements ActionListener {
	private String filePath, title;
	private static HashMap<String,JFrame> frames = new HashMap<String,JFrame>();
	private JFrame mainFrame, frame;
	
	public ResultsActionListener(String path, String datasetName, String fileName, JFrame mainFrame) {
		filePath = path;
		title = datasetName + " " + fileName;
		this.mainFrame = mainFrame;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		frame = frames.get(title);
		if (frame == null) {		
			frame = new JFrame(title);
			frame.getContentPane().setLayout(new BorderLayout());
			JTextArea textArea = new JTextArea(30, 65);
			textArea.setEditable(false);
			textArea.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			// The file is read only when the window is built; an already open window is not
			// refreshed.
			textArea.setText(Utils.fileToString(filePath));
			textArea.setCaretPosition(0);
			JScrollPane jspane = new JScrollPane(textArea);
			jspane.setBorder(BorderFactory.createTitledBorder(title));
			frame.getContentPane().add(jspane,BorderLayout.CENTER);
			frame.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					frames.remove(title);
					frame.dispose();
					frame = null;
				}
			});
			frame.pack();
			frame.setLocationRelativeTo(mainFrame);
			frames.put(title,frame);
			frame.setVisible(true);
		} else {
			frame.toFront();
		}
	}
	
}
