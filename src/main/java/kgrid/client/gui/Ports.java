/*
 * Holds the edge-drawing state shared by MarqueeHandler and MouseHandler. It keeps the port where
 * a drag began, the port under the pointer, and the screen points where the rubber-band line
 * starts and currently ends.
 */
package kgrid.client.gui;

import java.awt.geom.Point2D;

import org.jgraph.graph.PortView;

/** 
 * Class that manages the "ports" that allows to create/modify edges.
 * 
 */
public class Ports
{
    protected Point2D start;
    protected Point2D current;
    protected PortView port;
    protected PortView firstPort;

    
    public Point2D getStart()
    {
        return start;
    }

    public void setStart(Point2D start)
    {
        this.start = start;
    }

    public Point2D getCurrent()
    {
        return current;
    }

    public void setCurrent(Point2D current)
    {
        this.current = current;
    }

    public PortView getPort()
    {
        return port;
    }

    public void setPort(PortView port)
    {
        this.port = port;
    }    

    public PortView getFirstPort()
    {
        return firstPort;
    }

    public void setFirstPort(PortView firstPort)
    {
        this.firstPort = firstPort;
    }
    
    /**
     * MarqueeHandler calls this on each release, so the next press starts with no stale first port
     * or line.
     */
    public void resetAll()
    {
        this.firstPort = null;
        this.port = null;
        this.current = null;
        this.start  = null;
    }
}
