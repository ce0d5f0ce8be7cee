// Part of the in-process stand-ins for the K-Grid services (not served): the
// Knowledge Directory Service catalog. Each resource is a metadata file
// <GLOBUS_LOCATION>/kds/<host>/<name>.xml, known as kds://<host>/<name>.xml.
package kgrid.services;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class KDS
{
    private static final String PREFIX = "kds://";

    private static File root()
    {
        return new File(System.getProperty("GLOBUS_LOCATION"), "kds");
    }

    /** Returns true if the catalog holds the resource of the given KDS URL. */
    public static boolean has(String kdsUrl)
    {
        return kdsUrl.startsWith(PREFIX) && new File(root(), kdsUrl.substring(PREFIX.length())).isFile();
    }

    /**
     * Returns the KDS URLs of the resources described by a tag of the given
     * name that hold every string of the query.
     */
    public static List<String> search(String[] query, String tag) throws Exception
    {
        List<String> urls = new ArrayList<String>();
        File[] hosts = root().listFiles();
        if (hosts == null)
            return urls;
        Arrays.sort(hosts);
        for (File host : hosts)
        {
            File[] files = host.listFiles();
            if (files == null)
                continue;
            Arrays.sort(files);
            for (File file : files)
            {
                Element resource = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file).getDocumentElement();
                if (resource.getTagName().equals(tag) && queries(resource).containsAll(Arrays.asList(query)))
                    urls.add(PREFIX + host.getName() + "/" + file.getName());
            }
        }
        return urls;
    }

    /**
     * Returns one query string for each filled field of a description:
     * Tag[attribute=value] for an attribute, Tag{Child=text} for a child
     * holding only text, and those of the children holding more.
     */
    public static List<String> queries(Element element)
    {
        List<String> query = new ArrayList<String>();
        NamedNodeMap attributes = element.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++)
        {
            Attr attribute = (Attr) attributes.item(i);
            if (!attribute.getValue().isEmpty())
                query.add(element.getTagName() + "[" + attribute.getName() + "=" + attribute.getValue() + "]");
        }
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling())
        {
            if (!(node instanceof Element) || node.getNodeName().equals("Args"))
                continue;
            Element child = (Element) node;
            String text = child.getTextContent().trim();
            if (child.hasAttributes() || child.getElementsByTagName("*").getLength() > 0)
                query.addAll(queries(child));
            else if (!text.isEmpty())
                query.add(element.getTagName() + "{" + child.getTagName() + "=" + text + "}");
        }
        return query;
    }
}
