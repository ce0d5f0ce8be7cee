package kgrid.client.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.SwingUtilities;

import kgrid.client.gui.View.EditingStatusType;
import kgrid.client.workflow.Edge;
import kgrid.client.workflow.Workflow;

import org.jgraph.graph.BasicMarqueeHandler;
import org.jgraph.graph.GraphConstants;
import org.jgraph.graph.Port;
import org.jgraph.graph.PortView;

/**
 * The mouse listener for the workflow panel. It overrides the behaviour of
 * BasicMarqueeHandler in many mouse actions.
 * 
 */
public class MarqueeHandler extends BasicMarqueeHandler
{

    /** Global pointer to work on offset of points */
    protected Ports p;
    /** The client's workflow */
    private Workflow workflow;
    /** The GUI manager */
    private View clientView;

    /**
     * 
     * @param cv
     *            Reference to the GUI manager
     * @param w
     *            Reference to the JGraph object
     * @param p
     *            The shared ports state
     */
    public MarqueeHandler(View cv, Workflow w, Ports p)
    {
        clientView = cv;
        workflow = w;
        this.p = p;
    }

    /**
     * Determine the current cell at the event specified location.
     */
    private Object getCurrentCell(MouseEvent e)
    {
        return workflow.getFirstCellForLocation(e.getX(), e.getY());
    }

    /**
     * Forces the marquee handling on right clicks and when over a port of the
     * workflow (if ports are visible); never when shift is down.
     * 
     * @see org.jgraph.graph.BasicMarqueeHandler#isForceMarqueeEvent(java.awt.event.MouseEvent)
     */
    public boolean isForceMarqueeEvent(MouseEvent e)
    {
        if (e.isShiftDown())
        {
            return false;
        }

        if (SwingUtilities.isRightMouseButton(e))
        {
            return true;
        }

        // Side effect: records the port under the mouse in the shared Ports. mousePressed later
        // reads it, so shift clicks and right clicks leave it unchanged.
        p.setPort(getSourcePortAt(e.getPoint()));

        if (p.getPort() != null && workflow.isPortsVisible())
        {
            return true;
        }

        return super.isForceMarqueeEvent(e);
    }

    /**
     * The right button switches the editing status; the left button on an
     * empty location adds a node when in DATASET, TOOL or MODEL mode.
     * 
     * @see org.jgraph.graph.BasicMarqueeHandler#mousePressed(java.awt.event.MouseEvent)
     */
    public void mousePressed(MouseEvent e)
    {
        // The right button only switches the editing status and consumes the event, so it never
        // starts a marquee or an edge.
        if (SwingUtilities.isRightMouseButton(e))
        {
            clientView.switchEditingStatus();
            workflow.setCursor(KGCursor
                    .getCursor(EditingStatusType.DRAG_PRESSED));
            e.consume();
        }
        else if (SwingUtilities.isLeftMouseButton(e))
        {
            if (getCurrentCell(e) == null
                    && (View.getEditingStatus() == EditingStatusType.DATASET
                            || View.getEditingStatus() == EditingStatusType.TOOL || View
                            .getEditingStatus() == EditingStatusType.MODEL))
            {
                // A node is added only on an empty spot, so a press on an existing cell never
                // stacks a second node on it.
                workflow.addNode(e.getPoint());
                
                // Select the node just added so that it can be dragged
                workflow.setSelectionCell(getCurrentCell(e));
            }
        }
        // If we are over a port (and the workflow ports are visible) we set a
        // "start point" for the new edge to be created
        else if (p.getPort() != null && workflow.isPortsVisible())
        {
            // Reached only for presses that are neither left nor right button. Start is stored in
            // screen coordinates to match the XOR feedback drawing.
            p.setStart(workflow.toScreen(p.getPort().getLocation()));
            p.setFirstPort(p.getPort());
        }
        else
        {
            super.mousePressed(e);
        }
    }

    /**
     * Updates the feedback of the edge being created.
     * 
     * @see org.jgraph.graph.BasicMarqueeHandler#mouseDragged(java.awt.event.MouseEvent)
     */
    public void mouseDragged(MouseEvent e)
    {
        // If the starting point of the new edge is not null
        if (p.getStart() != null)
        {
            Graphics g = workflow.getGraphics();
            PortView newPort = getTargetPortAt(e.getPoint());
            // If newPort is not the same object as the current port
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
        super.mouseDragged(e);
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
            // The finally restores default port jumping even if the lookup throws, so other JGraph
            // lookups keep their usual behaviour.
            workflow.setJumpToDefaultPort(true);
        }

        return result;
    }

    /**
     * Returns the port at point if point is in a highlighted region.
     */
    protected PortView getTargetPortAt(Point2D point)
    {
        return workflow.getPortViewAt(point.getX(), point.getY());
    }

    /**
     * @see org.jgraph.graph.BasicMarqueeHandler#mouseReleased(java.awt.event.MouseEvent)
     */
    public void mouseReleased(MouseEvent e)
    {
        // && binds tighter than ||, so the right button clears the properties only in DATASET
        // mode. EDGE and DELETE clear them on any release.
        if ( View.getEditingStatus() == EditingStatusType.EDGE
                || View.getEditingStatus() == EditingStatusType.DELETE
                || SwingUtilities.isRightMouseButton(e)
                   && View.getEditingStatus() == EditingStatusType.DATASET)
        {
            clientView.setNodeProperties(null);
        }

        // If released over a port other than the starting one, connect them
        if (e != null && p.getPort() != null && p.getFirstPort() != null
                && p.getFirstPort() != p.getPort())
        {
            workflow.connect((Port) p.getFirstPort().getCell(), (Port) p
                    .getPort().getCell(), null);
            e.consume();
            
        } 
        else
        {
            workflow.repaint();
        }
        
        // The state is reset after either branch, so the next press starts with no edge in
        // progress.
        p.resetAll();

        super.mouseReleased(e);
    }

    /**
     * @see org.jgraph.graph.BasicMarqueeHandler#mouseMoved(java.awt.event.MouseEvent)
     */
    public void mouseMoved(MouseEvent e)
    {
        Object cell = getCurrentCell(e);

        // If we are over a cell that is not an edge and we are neither in edge
        // nor in delete mode we use the drag_hover cursor.
        if (e != null
                && cell != null
                && cell.getClass() != Edge.class
                && (View.getEditingStatus() != EditingStatusType.EDGE && View
                        .getEditingStatus() != EditingStatusType.DELETE))
        {
            workflow.setCursor(KGCursor
                    .getCursor(EditingStatusType.DRAG_HOVER));
            e.consume();
        }
        // Otherwise, if we are over a port and the workflow ports are
        // visible, we use the hand cursor and consume the event
        else if (e != null && getSourcePortAt(e.getPoint()) != null
                && workflow.isPortsVisible())
        {
            workflow.setCursor(new Cursor(Cursor.HAND_CURSOR));
            e.consume();
        }
        else
        {
            super.mouseMoved(e);
        }
    }

    /**
     * Paints the new connected edge
     * 
     * @param fg
     * @param bg
     * @param g
     */
    protected void paintConnector(Color fg, Color bg, Graphics g)
    {
        g.setColor(fg);
        // In XOR mode, drawing the same shapes twice restores the pixels underneath. mouseDragged
        // relies on this to erase.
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
     * Paints the ports
     * 
     * @param g
     */
    protected void paintPort(Graphics g)
    {
        if (p.getPort() != null)
        {
            // When the port has an offset, its own bounds are highlighted. Otherwise the bounds of
            // the parent cell are used.
            boolean o = (GraphConstants.getOffset(p.getPort()
                    .getAllAttributes()) != null);
            Rectangle2D r = (o) ? p.getPort().getBounds() : p.getPort()
                    .getParentView().getBounds();
            r = workflow.toScreen((Rectangle2D) r.clone());
            // Grows the screen rectangle by 3 pixels on each side, e.g. a 10x10 box at (5,5)
            // becomes 16x16 at (2,2).
            r.setFrame(r.getX() - 3, r.getY() - 3, r.getWidth() + 6,
                    r.getHeight() + 6);

            workflow.getUI().paintCell(g, p.getPort(), r, true);
        }
    }
}
