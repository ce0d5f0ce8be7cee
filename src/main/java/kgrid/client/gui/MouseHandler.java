package kgrid.client.gui;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractAction;
import javax.swing.SwingUtilities;

import kgrid.client.gui.View.EditingStatusType;
import kgrid.client.workflow.DatasetNode;
import kgrid.client.workflow.Edge;
import kgrid.client.workflow.ToolNode;
import kgrid.client.workflow.Workflow;
import kgrid.client.workflow.WorkflowNode;

import org.jgraph.JGraph;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.PortView;

/**
 * 
 * A custom MouseListener that handles the mouse actions on a JGraph instance.
 * 
 */
public class MouseHandler implements MouseListener
{
	/** Global pointer to work on offset of points */
    protected Ports p;
	
    /** The client's workflow */
	private Workflow workflow;
	/** The GUI manager */
	private View view;

	/** 
	 * Remove the selected elements from the workflow.
	 */
	protected AbstractAction remove = new AbstractAction("")
	{
            private static final long serialVersionUID = 1L;
            
            public void actionPerformed(ActionEvent e)
			{
				// Does nothing when the selection is empty. It removes every selected cell, not
				// only the one under the mouse, and it ignores its event, which callers pass as
				// null.
				if (!workflow.isSelectionEmpty())
				{
                    workflow.removeSelectedCells();
                }
			}
	};

	/**
	 * Construct a new mouse handler with the references.
	 * 
	 * @param v
	 *            Reference to the GUI manager
	 * @param g
	 *            Reference to the JGraph object
	 * @param p
	 *            The shared ports state
	 */
	public MouseHandler(View v, JGraph g, Ports p)
	{
		view = v;
		workflow = (Workflow) g;
        this.p = p;
	}

	/**
	 * Sets the properties panel of the cell under the mouse, if the left
	 * button is pressed and the selection is not empty.
	 * 
	 * @param e
	 *            The mouse event
	 */
	public void showProperties(MouseEvent e)
	{
		if (SwingUtilities.isLeftMouseButton(e))
		{
			if (!workflow.isSelectionEmpty())
            {
                // When no cell is under the mouse, getCurrentCell returns null and the properties
                // panel receives null.
                view.setNodeProperties((WorkflowNode) getCurrentCell(e));
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e)
	{
	}

	/**
	 * Paint the ports.
	 * 
	 * @param g
	 *            Graphics context
	 */
    protected void paintPort(Graphics g)
    {
        if (p.getPort() != null)
        {
            boolean o = (GraphConstants.getOffset(p.getPort().getAllAttributes()) != null);
            Rectangle2D r = (o) ? p.getPort().getBounds() : p.getPort()
                    .getParentView().getBounds();
            r = workflow.toScreen((Rectangle2D) r.clone());
            // Grows the screen rectangle by 3 pixels on each side, e.g. 10x10 at (5,5) becomes
            // 16x16 at (2,2).
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6, r
                    .getHeight() + 6);

            workflow.getUI().paintCell(g, p.getPort(), r, true);
        }
    }

	/**
	 * 
	 * @param fg
	 * @param bg
	 * @param g
	 */
	protected void paintConnector(Color fg, Color bg, Graphics g)
	{
        g.setColor(fg);
        g.setXORMode(bg);

        Graphics portGraphics = workflow.getGraphics();
        paintPort(portGraphics);
        portGraphics.dispose();

        if (p.getFirstPort() != null && p.getStart() != null
                && p.getCurrent() != null)
        {
            g.drawLine((int) p.getStart().getX(), (int) p.getStart().getY(),
                    (int) p.getCurrent().getX(), (int) p.getCurrent().getY());
        }
    }

	/**
	 * Return a port at point
	 * 
	 * @param point
	 * @return the found port
	 */
    protected PortView getTargetPortAt(Point2D point)
    {
        return workflow.getPortViewAt(point.getX(), point.getY());
    }

    /**
     * Called when the mouse is being dragged. Here we have the handling of
     * the edge creation.
     */
    public void mouseDragged(MouseEvent e)
    {
        // If the starting point of the new edge is not null
        if (p.getStart() != null)
        {
            Graphics g = workflow.getGraphics();
            PortView newPort = getTargetPortAt(e.getPoint());
            // The connector is repainted with XOR: first erased with the old port and point, then
            // redrawn with the new ones.
            if (newPort == null || newPort != p.getPort())
            {
                // Erase Old Port Feedback
                paintConnector(Color.black, workflow.getBackground(), g); 
                p.setPort(newPort);
                if (p.getPort() != null)
                    p.setCurrent(workflow.toScreen(p.getPort().getLocation()));
                else
                    p.setCurrent(workflow.snap(e.getPoint()));
                // Add New Port Feedback
                paintConnector(workflow.getBackground(), Color.black, g); 
            }
            // getGraphics returns a new context each time, and it is released after every drag.
            g.dispose();
        }
    }

    /**
     * Depending on the editing status, starts a new edge, removes the
     * selection or shows the properties of the pressed cell.
     * 
     * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e)
    {
        Object cell = getCurrentCell(e);
        if (e != null && cell != null
                && SwingUtilities.isLeftMouseButton(e))
        {
            if (cell.getClass() != Edge.class)
            {
                // EDGE records the starting port of a new edge, DELETE removes the whole
                // selection, and every other status shows the properties of the pressed node.
                switch (View.getEditingStatus())
                {
                    case EDGE:
                        // Start and firstPort are set only when a port is found, so a press on a
                        // node body in EDGE mode starts no edge.
                        p.setPort(getSourcePortAt(e.getPoint()));
                        if (p.getPort() != null)
                        {
                            p.setStart(workflow.toScreen(p.getPort().getLocation()));
                            p.setFirstPort(p.getPort());
                        }
                        break;
                    case DELETE:
                        remove.actionPerformed(null);
                        break;
                    default:
                        showProperties(e);
                        workflow.setCursor(KGCursor.getCursor(EditingStatusType.DRAG_PRESSED));
                        // Every non-edge cell is cast to WorkflowNode here. Any other cell type
                        // throws ClassCastException.
                        WorkflowNode node = (WorkflowNode) getCurrentCell(e);
                        String kdsURL = node.getKDSURL();
                        // A node without a URL clears the status text instead of leaving the
                        // previous node's URL shown.
                        if (kdsURL != null)
                            view.setStatus(kdsURL);
                        else 
                            view.setStatus("");
                        e.consume();
                }
            }
            else if (View.getEditingStatus() == EditingStatusType.DELETE)
            {
                remove.actionPerformed(null);
                e.consume();
            }
            else if (cell instanceof Edge)
            {
                // Disable the Search Button
                view.setSearchButtonEnabled(false);
                Edge edge = (Edge) cell;
                // Only edges with an editable label are selected and open the edge properties
                // panel. Other edges clear the properties panel.
                if (edge.isLabelEditable())
                {
                    view.setEdgeProperties(edge);
                    workflow.setSelectionCell(getCurrentCell(e));
                    e.consume();
                }
                else
                {
                    view.setNodeProperties(null);
                }
            }
        }
        else if (SwingUtilities.isRightMouseButton(e))
        {
            workflow.setCursor(KGCursor.getCursor());
            e.consume();
        }
        else
        {
            e.consume();
        }
	}

	/**
	 * Returns the port at point without jumping to the default port.
	 */
	public PortView getSourcePortAt(Point2D point)
	{
		// Disable jumping
		workflow.setJumpToDefaultPort(false);
		PortView result;
		try
		{
			// Find a Port View in Model Coordinates and Remember
		    result = workflow.getPortViewAt(point.getX(), point.getY());
		}
		finally
		{
			workflow.setJumpToDefaultPort(true);
		}
		return result;
	}

	/**
	 * Clears the properties panel when needed and, on a left release over a
	 * node, enables or disables the search button and updates the cursor.
	 * 
	 * @param e
	 *            The mouse event
	 */
    public void mouseReleased(MouseEvent e)
    {        
        Object cell = getCurrentCell(e);
        
        if (SwingUtilities.isRightMouseButton(e)
                || (View.getEditingStatus() == EditingStatusType.EDGE
                        && (e == null || cell == null || !(cell instanceof Edge)))
                || View.getEditingStatus() == EditingStatusType.DELETE)
        {
            view.setNodeProperties(null);        	
        }
 
        // Left button released over a cell that is not an edge
        if (e != null && cell != null
                && cell.getClass() != Edge.class
                && SwingUtilities.isLeftMouseButton(e))
        {
           // The search button is enabled only for dataset and tool nodes, and only while the
           // panel type string matches exactly.
           if ((cell instanceof DatasetNode || cell instanceof ToolNode)
                  && view.getPropertiesPanel().getType().equals("Node properties panel"))
           {
               view.setSearchButtonEnabled(true);
           }
           else 
           {
               view.setSearchButtonEnabled(false);
           }
           // In EDGE or DELETE mode the current cursor is kept even over a
           // cell of the workflow
           if (View.getEditingStatus() != EditingStatusType.EDGE
                    && View.getEditingStatus() != EditingStatusType.DELETE )
            {
                workflow.setCursor(KGCursor.getCursor(EditingStatusType.DRAG_HOVER));
            }
           e.consume();
        }
    }

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e)
	{
        // Entering the graph resets the cursor to the one for the current editing status.
        workflow.setCursor(KGCursor.getCursor());
        e.consume();        
	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e)
	{
	}

	/**
	 * Returns the cell under the mouse cursor.
	 * 
	 * @param e
	 *            The mouse event
	 * @return the cell under the mouse cursor
	 */
	private Object getCurrentCell(MouseEvent e)
	{
		return workflow.getFirstCellForLocation(e.getX(), e.getY());
	}

}
