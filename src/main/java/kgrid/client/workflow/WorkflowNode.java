package kgrid.client.workflow;

import java.awt.geom.Rectangle2D;
import java.util.LinkedHashMap;

import org.jdesktop.application.ResourceMap;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jgraph.graph.DefaultGraphCell;
import org.jgraph.graph.DefaultPort;
import org.jgraph.graph.GraphConstants;

/**
 * Abstract class to represent a node of a workflow graph
 */
public abstract class WorkflowNode extends DefaultGraphCell implements Consts
{
  private static final long serialVersionUID = 1L;
  private ResourceMap resourceMap;
  private Workflow workflow;

  /** name of the object */
  private String name;

  /** unique ID (scope: instance) of the node */
  protected int id;

  /** status of the node */
  protected int status = NOINFO;

  /** map to store all the properties/attributes related with the node */
  protected LinkedHashMap<String, Object> properties = new LinkedHashMap<String, Object>();

  /**
   * Constructor for superclass
   * 
   */
  public WorkflowNode(int ID, String name, int posX, int posY, ResourceMap resourceMap, Workflow w)
  {
    super();
    this.resourceMap = resourceMap;
    this.name = name;
    id = ID;
    workflow = w;
    // Node sizes itself to the icon, which depends on name and status.
    add(new DefaultPort());

    // Needs resourceMap and name, so it must stay after those assignments.
    updateIcon();

    // GraphConstants
    GraphConstants.setBounds(this.getAttributes(), new Rectangle2D.Double(posX - BOUND_SIZE / 2, posY - BOUND_SIZE / 2, BOUND_SIZE, BOUND_SIZE));
    GraphConstants.setInset(this.getAttributes(), 4);
    GraphConstants.setAutoSize(this.getAttributes(), true);

  }

  /**
   * Get the name of the node
   * 
   * @return String name of the node
   */
  public String getName()
  {
    return name;
  }

  /**
   * Get the ID name of the node (e.g. n32)
   * 
   * @return String ID name of the node
   */
  public String getIdName()
  {
    return "n" + id;
  }

  /**
   * Get the ID number of the node (e.g. 32)
   * 
   * @return int ID number of the node
   */
  public int getIdNumber()
  {
    return id;
  }

  public void setId(String id)
  {
    // Reverses getIdName: "n32" gives 32. The first character is dropped without checking it, and
    // a non-numeric rest throws NumberFormatException.
    this.id = Integer.valueOf(id.substring(1));
  }

  /**
   * Get the status of the node
   * 
   * @return String with the status related with the node
   */
  public String getStatusString()
  {
    switch (status)
    {
      case NOINFO:
        return "No information provided";

      case LOCATION_SET:
        return "Location set";

      case UNAVAILABLE:
        return "Resource unavailable";

      case SEARCHP_SET:
        return "Search parameters set";

      case NOT_FOUND:
        return "Resource not found in the Knowledge Grid";

      case KDSURL_SET:
        return "KDS URL set";

      case MATCHED:
        return "Matching resource found...";

      case RUNNING:
        return "Running...";

      case FAILED:
        return "Execution failed";

      case DONE:
        return "Task completed successfully";

      // Any status outside these constants gives null.
      default:
        return null;
    }
  }

  /**
   * Get the status value of the node
   * 
   * @return int status value
   */
  public int getStatus()
  {
    return status;
  }

  /**
   * Method to get the node type
   * 
   * @return int type of the node
   */
  public abstract int getType();

  /**
   * Set the status of the node
   * 
   * @param n
   *          status value
   */
  public void setStatus(int n)
  {
    status = n;
    updateIcon();
  }

  protected abstract void setKDSURL(String kdsURL);

  /**
   * Set the status of the node taking a textual status response
   * 
   * @param statusText
   *          textual status
   * @throws JDOMException
   */
  public void setStatus(String statusText) throws JDOMException
  {
    // A null text counts as "noinfo".
    if (statusText == null || statusText.equals("noinfo"))
    {
      setStatus(NOINFO);
    }
    else if (statusText.equals("done") || statusText.equals("DONE"))
    {
      setStatus(DONE);
    }
    else if (statusText.equals("unavailable"))
    {
      setStatus(UNAVAILABLE);
    }
    else if (statusText.equals("error") || statusText.startsWith("FAILED") || statusText.startsWith("ERROR"))
    {
      // FAILED, NOT_FOUND, MATCHED and RUNNING only move status to a higher value, never lower it.
      // Noinfo, done, unavailable and ready set it unconditionally.
      if (FAILED > status)
        setStatus(FAILED);
    }
    else if (statusText.equals("ready"))
    {
      setStatus(LOCATION_SET);
    }
    else if (statusText.startsWith("available resources"))
    {
      // empty list after "=" => no resources found
      if (NOT_FOUND > status && statusText.substring(statusText.indexOf("=") + 1).isEmpty())
        setStatus(NOT_FOUND);
    }
    else if (statusText.startsWith("kds"))
    {
      // The URL is the text before the first space; a text without a space throws
      // StringIndexOutOfBoundsException. The URL is stored even when status is not raised.
      setKDSURL(statusText.substring(0, statusText.indexOf(" ")));
      if (MATCHED > status)
        setStatus(MATCHED);
    }
    else if (statusText.equals("running") || statusText.equals("ACTIVE"))
    {
      if (RUNNING > status)
        setStatus(RUNNING);
    }
    else if (statusText.equals("DESTROYED") || statusText.equals("CREATED"))
    {
      // do nothing
    }
    else
      throw new JDOMException("Status \"" + statusText + "\" unknown");
  }

  /**
   * Get all the properties and values related with the specific node
   * 
   * @return LinkedHashMap<String,Object> with the properties and values
   */
  public LinkedHashMap<String, Object> getProperties()
  {
    return properties;
  }

  /**
   * Set the node properties from an XML description
   * 
   * @param description
   *          XML description of the node
   * @throws JDOMException
   */
  public abstract void setProperties(Object description) throws JDOMException;

  public boolean isConnectableWith(WorkflowNode node)
  {
    // Both types are used as indices into the table, so they must lie within its bounds.
    return Consts.CONNECTION_ALLOWED[this.getType()][node.getType()];
  }

  protected void addPosition(Element node)
  {
    Rectangle2D rect = GraphConstants.getBounds(this.getAttributes());
    Element posXE = new Element("data");
    posXE.setAttribute("key", "position_X");
    // The centre is truncated to an int, e.g. 12.7 becomes 12.
    posXE.addContent(Integer.toString((int) rect.getCenterX()));
    node.addContent(posXE);
    Element posYE = new Element("data");
    posYE.setAttribute("key", "position_Y");
    posYE.addContent(Integer.toString((int) rect.getCenterY()));
    node.addContent(posYE);
  }

  public abstract void setProperty(int i, String property, String value);

  /**
   * Set the icon matching the node name and its current status
   */
  public void updateIcon()
  {
    // Icon key is the name followed by the numeric status, e.g. "Tool" with status 3 looks up
    // "Tool3.icon".
    GraphConstants.setIcon(this.getAttributes(), resourceMap.getIcon(name + status + ".icon"));
  }

  public abstract GraphElement getElement();

  public abstract boolean isEmpty();

  public abstract String getKDSURL();

  public abstract void resetStatus();

  public abstract void clearSearchParameters();

  public boolean isRoot()
  {
    // Scans every edge on each call; a node with no edges is both root and leaf.
    for (Object edge : workflow.getEdges())
    {
      Edge e = (Edge) edge;
      if (e.getTargetNode().equals(this))
        return false;
    }
    return true;
  }

  public boolean isLeaf()
  {
    for (Object edge : workflow.getEdges())
    {
      Edge e = (Edge) edge;
      if (e.getSourceNode().equals(this))
        return false;
    }
    return true;
  }

}
