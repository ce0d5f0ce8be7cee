package kgrid.client.gui;

import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

/**
 * This class handles the MouseWheel events, switching the editing status of
 * the client view.
 * 
 */
public class WheelHandler implements MouseWheelListener {

	private View clientView;

	/**
	 * Constructor
	 * 
	 * @param clientView
	 *            the client view
	 */
	public WheelHandler(View clientView) {
		this.clientView = clientView;
	}

	/* @see MouseWheelListener#mouseWheelMoved(MouseWheelEvent) */

	public void mouseWheelMoved(MouseWheelEvent e) {

		// A positive rotation (scrolling down) switches forward. Any other value, including zero,
		// switches back.
		if (e.getWheelRotation() > 0) {
			clientView.switchEditingStatus();
		} else
			clientView.switchBackEditingStatus();

	}

}
