// Stand-in for the DAS port type (K-Grid service stubs, not served): the
// Data Access Service runs in this process and notifies the KDS URLs of the
// catalog's datasets that match a query, separated by spaces.
package kgrid.das.stubs.DASService;

import java.rmi.RemoteException;

import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class DASPortType extends ServiceResource
{
    public DASPortType(EndpointReferenceType epr)
    {
        super(epr);
    }

    public void searchResource(ArrayOfString query) throws RemoteException
    {
        publishMatches(query.getX(), "Dataset");
    }
}
