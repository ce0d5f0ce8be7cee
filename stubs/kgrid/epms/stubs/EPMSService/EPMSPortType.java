// Stand-in for the EPMS port type (K-Grid service stubs, not served). The
// Execution Plan Management Service commands other machines: this plain
// stand-in runs in this process and runs nothing. It resolves each node
// against the KDS catalog and notifies "#STATE:<node id>$<state>": a node
// given by search parameters gets "<kds url> matched" or, when nothing
// matches, "available resources=" that ends the run; a node whose KDS URL
// the catalog lacks gets "FAILED: ..."; then each node in the order of the
// edges gets "ACTIVE" and "DONE".
package kgrid.epms.stubs.EPMSService;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;

import kgrid.services.KDS;
import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EPMSPortType extends ServiceResource
{
    public EPMSPortType(EndpointReferenceType epr)
    {
        super(epr);
    }

    public ExecutionParameters submitKApplication(Parameters parameters) throws RemoteException
    {
        Document plan = parameters.getWorkflow();
        NodeList nodes = plan.getElementsByTagName("node");
        List<String> states = new ArrayList<String>();
        boolean ended = false;
        try
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                Element node = (Element) nodes.item(i);
                String id = node.getAttribute("id");
                Element description = getDescription(node);
                if (description == null)
                    continue;
                String href = description.getAttribute("href");
                if (!href.isEmpty() && !KDS.has(href))
                {
                    states.add(state(id, "FAILED: " + href + " is not in the KDS"));
                    ended = true;
                    break;
                }
                if (href.isEmpty())
                {
                    List<String> query = KDS.queries(description);
                    List<String> found = KDS.search(query.toArray(new String[query.size()]), description.getTagName());
                    states.add(state(id, found.isEmpty() ? "available resources=" : found.get(0) + " matched"));
                    ended = found.isEmpty();
                    if (ended)
                        break;
                }
            }
        }
        catch (Exception e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
        if (!ended)
        {
            for (String id : getExecutionOrder(plan))
            {
                states.add(state(id, "ACTIVE"));
                states.add(state(id, "DONE"));
            }
        }
        publish(states.toArray(new String[states.size()]));
        return new ExecutionParameters(plan);
    }

    private static String state(String id, String state)
    {
        return "#STATE:" + id + "$" + state;
    }

    private static Element getDescription(Element node)
    {
        NodeList data = node.getElementsByTagName("data");
        for (int i = 0; i < data.getLength(); i++)
        {
            Element e = (Element) data.item(i);
            if (e.getAttribute("key").equals("description"))
                for (Node child = e.getFirstChild(); child != null; child = child.getNextSibling())
                    if (child instanceof Element)
                        return (Element) child;
        }
        return null;
    }

    /** Returns the node ids, each after the sources of its incoming edges (cycles last, in document order). */
    private static List<String> getExecutionOrder(Document plan)
    {
        NodeList nodes = plan.getElementsByTagName("node");
        NodeList edges = plan.getElementsByTagName("edge");
        List<String> order = new ArrayList<String>();
        for (int pass = 0; pass <= nodes.getLength(); pass++)
        {
            for (int i = 0; i < nodes.getLength(); i++)
            {
                String id = ((Element) nodes.item(i)).getAttribute("id");
                boolean ready = !order.contains(id);
                for (int j = 0; j < edges.getLength() && ready && pass < nodes.getLength(); j++)
                {
                    Element edge = (Element) edges.item(j);
                    if (edge.getAttribute("target").equals(id) && !order.contains(edge.getAttribute("source")))
                        ready = false;
                }
                if (ready)
                    order.add(id);
            }
        }
        return order;
    }
}
