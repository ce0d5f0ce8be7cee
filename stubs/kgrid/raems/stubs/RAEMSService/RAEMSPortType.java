// Stand-in for the RAEMS port type (K-Grid service stubs, not served): it
// runs in this process and turns a node description into a query, one string
// for each filled field.
package kgrid.raems.stubs.RAEMSService;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import kgrid.services.KDS;
import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class RAEMSPortType extends ServiceResource
{
    public RAEMSPortType(EndpointReferenceType epr)
    {
        super(epr);
    }

    public ArrayOfString getQueryFromXML(String xml) throws RemoteException
    {
        try
        {
            List<String> query = KDS.queries(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(xml.getBytes("UTF-8"))).getDocumentElement());
            return new ArrayOfString(query.toArray(new String[query.size()]));
        }
        catch (Exception e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }
}
