package kgrid.client.workflow;

import java.util.LinkedHashMap;
import java.util.Map;

import org.jdesktop.application.ResourceMap;
import org.jdom.Element;
import org.jdom.JDOMException;

public class ToolNode extends WorkflowNode
{
  private static final long serialVersionUID = 1L;
  private static final String NAME = "Tool";
  private static final int TYPE = Consts.TOOL_TYPE;

  /**
   * Matches the six entries the constructor puts into properties.
   */
  public static final int NUM_DEFAULT_PROPERTIES = 6;

  /**
   * The KDS URL of the resource matched with the properties provided
   */
  private String matchedKDSURL = null;

  /**
   * The arguments/parameters for the tool execution
   */
  private LinkedHashMap<String, String> args = new LinkedHashMap<String, String>();

  public ToolNode(int ID, int posX, int posY, ResourceMap resourceMap, Workflow w)
  {
    super(ID, NAME, posX, posY, resourceMap, w);

    properties.put("KDS URL", "");
    properties.put("Name", "");
    properties.put("KindOfData", "");
    properties.put("KindOfSoftware", "");
    properties.put("HostName", "");
    // Stores the args object itself, so arguments added later through addArgs, setArgument or
    // addArgument also show in properties under "Args".
    properties.put("Args", args);
  }

  public void clearSearchParameters()
  {
    properties.put("Name", "");
    properties.put("KindOfData", "");
    properties.put("KindOfSoftware", "");
    properties.put("HostName", "");
  }

  public String getKDSURL()
  {
    return matchedKDSURL;
  }

  protected void setKDSURL(String kdsURL)
  {
    matchedKDSURL = kdsURL;
  }

  public void setProperties(Object toolXML) throws JDOMException
  {
    if (toolXML == null)
      return;

    Element tool = (Element) toolXML;
    if (tool.getName().equals("DataMiningSoftware"))
    {
      // href at tool level (DataMiningSoftware)
      String value = tool.getAttributeValue("href");
      if (value == null || value.isEmpty() || value.equals("kds://"))
      {
        if ((value = tool.getAttributeValue("name")) != null)
          properties.put("Name", value);
      }
      else
      {
        // KDS URL for the resource
        properties.put("KDS URL", value);
        // Also records the URL as the matched resource, the value returned by getKDSURL.
        matchedKDSURL = value;
      }

      // searching elements for Description or Usage
      for (Object childObj : tool.getChildren())
      {
        Element child = (Element) childObj;

        if (child.getName().equals("Description"))
        {
          // searching for all elements with KindOfData tag inside
          for (Object subChildObj : child.getChildren())
          {
            Element subChild = (Element) subChildObj;
            if (subChild.getName().equals("KindOfData"))
            {
              // Repeated KindOfData tags overwrite each other, so only the last one's text is
              // kept.
              properties.put("KindOfData", subChild.getText());
            }
            else
              throw new JDOMException("Tag <" + subChild.getName() + "> unknown");
          }
        }
        else if (child.getName().equals("Usage"))
        {
          // searching for all elements with KindOfSoftware, HostName or Args
          // tags inside
          for (Object subChildObj : child.getChildren())
          {
            Element subChild = (Element) subChildObj;
            if (subChild.getName().equals("KindOfSoftware"))
            {
              properties.put("KindOfSoftware", subChild.getText());
            }
            else if (subChild.getName().equals("HostName"))
            {
              properties.put("HostName", subChild.getText());
            }
            else if (subChild.getName().equals("Args"))
              addArgs(subChild);
            else
              throw new JDOMException("Tag <" + subChild.getName() + "> unknown");
          }
        }
        else
          throw new JDOMException("Tag <" + child.getName() + "> unknown");
      }
      // Runs only after every child was parsed; any unknown tag throws first and leaves the
      // entries already written in place.
      resetStatus();
    }
    else
      throw new JDOMException("Tag <" + tool.getName() + "> unknown");
  }

  public String toString()
  {
    String name = (String) properties.get("KDS URL");
    // Assumes "KDS URL" always holds a String, as the constructor sets it.
    if (name.isEmpty() || name.equals("kds://"))
    {
      name = (String) properties.get("Name");
    }
    else
    {
      // Keeps the last path segment and drops its extension; for example "a/b/miner.exe" gives
      // "miner", while "a/.cfg" keeps ".cfg" because the dot is at index 0.
      int i = name.lastIndexOf("/");
      i++;
      name = name.substring(i);
      int i2 = name.lastIndexOf(".");
      if (i2 > 0)
        name = name.substring(0, i2);
    }
    return name;
  }

  /**
   * Add the arguments for this tool
   * 
   * @param child
   * @throws JDOMException
   */
  private void addArgs(Element child) throws JDOMException
  {
    for (Object argObj : child.getChildren())
    {
      Element arg = (Element) argObj;
      if (arg.getName().equals("Arg"))
      {
        // Arguments with a repeated name overwrite the earlier value, and arguments from earlier
        // calls are kept because args is not cleared here.
        args.put(arg.getAttributeValue("name"), arg.getText());
      }
      else
        throw new JDOMException("Tag <" + arg.getName() + "> unknown");
    }
  }

  public int getType()
  {
    return TYPE;
  }

  public boolean isEmpty()
  {
    if (properties.isEmpty())
      return true;
    // The node counts as empty only if all five text entries and the argument map are empty.
    if (((String) properties.get("KDS URL")).isEmpty() && ((String) properties.get("Name")).isEmpty() && ((String) properties.get("KindOfData")).isEmpty() && ((String) properties.get("KindOfSoftware")).isEmpty() && ((String) properties.get("HostName")).isEmpty() && args.isEmpty())
      return true;
    return false;
  }

  public void setProperty(int i, String property, String value)
  {
    properties.put(property, value);
    resetStatus();
  }

  public void setArgument(int i, String arg, String value)
  {
    args.put(arg, value);
    resetStatus();
  }

  public GraphElement getElement()
  {
    // Always emits the node id and a type entry with the value "algorithm"; the description block
    // is added only for non-empty nodes.
    GraphElement nodeE = new GraphElement("node", getIdName());
    nodeE.setAttribute("id", getIdName());
    Element typeE = new Element("data");
    typeE.setAttribute("key", "type");
    typeE.addContent("algorithm");
    nodeE.addContent(typeE);

    if (!isEmpty())
    {
      Element descriptionE = new Element("data");
      descriptionE.setAttribute("key", "description");
      Element dmSoftE = new Element("DataMiningSoftware");

      // KDS_URL
      String kdsURL = (String) properties.get("KDS URL");
      if (kdsURL.isEmpty() || kdsURL.equals("kds://"))
      {
        String name = (String) properties.get("Name");
        if (!name.isEmpty())
          dmSoftE.setAttribute("name", name);
      }
      else
      {
        // For "a/b/miner.exe" the name becomes "miner" and the title "miner.exe", while href keeps
        // the full URL.
        String name = kdsURL.substring(kdsURL.lastIndexOf("/") + 1);
        String title = name;
        int i = name.lastIndexOf(".");
        if (i > 0)
          name = name.substring(0, i);
        dmSoftE.setAttribute("name", name);
        dmSoftE.setAttribute("href", kdsURL);
        dmSoftE.setAttribute("title", title);
      }

      // KIND_DATA
      String kData = (String) properties.get("KindOfData");
      if (!kData.isEmpty())
      {
        Element descrE = new Element("Description");
        Element kDataE = new Element("KindOfData");
        kDataE.setText(kData);
        descrE.addContent(kDataE);
        dmSoftE.addContent(descrE);
      }

      // Usage
      String kSoft = (String) properties.get("KindOfSoftware");
      String host = (String) properties.get("HostName");
      // A Usage element is written only if at least one of its three parts has content, and each
      // empty part is left out.
      if (!kSoft.isEmpty() || !host.isEmpty() || !args.isEmpty())
      {
        Element usageE = new Element("Usage");

        if (!kSoft.isEmpty())
        {
          Element kSoftE = new Element("KindOfSoftware");
          kSoftE.setText(kSoft);
          usageE.addContent(kSoftE);
        }

        if (!host.isEmpty())
        {
          Element hostE = new Element("HostName");
          hostE.setText(host);
          usageE.addContent(hostE);
        }

        if (!args.isEmpty())
        {
          Element argsE = new Element("Args");
          // args is a LinkedHashMap, so Arg elements keep the order in which the arguments were
          // added.
          for (Map.Entry<String, String> arg : args.entrySet())
          {
            Element argE = new Element("Arg");
            argE.setAttribute("name", arg.getKey());
            argE.setText(arg.getValue());
            argsE.addContent(argE);
          }
          usageE.addContent(argsE);
        }
        dmSoftE.addContent(usageE);
      }

      descriptionE.addContent(dmSoftE);
      nodeE.addContent(descriptionE);
    }
    // Position entries come from the centre of the node's current bounds and are appended last.
    addPosition(nodeE);
    return nodeE;
  }

  public void resetStatus()
  {
    // Status goes to NOINFO when empty, to KDSURL_SET when a real URL is set, and otherwise to
    // SEARCHP_SET.
    if (isEmpty())
    {
      setStatus(Consts.NOINFO);
    }
    else
    {
      String kdsURL = (String) properties.get("KDS URL");
      if (kdsURL.isEmpty() || kdsURL.equals("kds://"))
        setStatus(Consts.SEARCHP_SET);
      else
        setStatus(Consts.KDSURL_SET);
    }

    // reset KDS URL
    if (((String) properties.get("KDS URL")).isEmpty())
      matchedKDSURL = null;
  }

  public void addArgument(String name) throws Exception
  {
    // Unlike setArgument, which overwrites, a duplicate name throws here, and a new argument
    // starts with an empty value.
    if (!args.containsKey(name))
      args.put(name, "");
    else
      throw new Exception("Argument already exists.");
  }

  public void delArgument(String key)
  {
    // Removing a name that is not present leaves the map unchanged.
    args.remove(key);
  }

}
