// Stand-in for the TAAS port type (K-Grid service stubs, not served): the
// Tools and Algorithms Access Service runs in this process and notifies the
// KDS URLs of the catalog's tools that match a query, separated by spaces.
package kgrid.taas.stubs.TAASService;

import java.rmi.RemoteException;

import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class TAASPortType extends ServiceResource
{
    public TAASPortType(EndpointReferenceType epr)
    {
        super(epr);
    }

    public void searchTool(ArrayOfString query) throws RemoteException
    {
        publishMatches(query.getX(), "DataMiningSoftware");
    }
}
