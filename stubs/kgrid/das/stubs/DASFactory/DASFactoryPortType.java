// Stand-in for the DAS factory's port type (K-Grid service stubs, not
// served): the factory runs in this process and creates DAS resources.
package kgrid.das.stubs.DASFactory;

import java.rmi.RemoteException;

import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class DASFactoryPortType
{
    private final EndpointReferenceType epr;

    public DASFactoryPortType(EndpointReferenceType epr)
    {
        this.epr = epr;
    }

    public CreateResourceResponse createResource(CreateResource request) throws RemoteException
    {
        return new CreateResourceResponse(ServiceResource.create(epr));
    }
}
