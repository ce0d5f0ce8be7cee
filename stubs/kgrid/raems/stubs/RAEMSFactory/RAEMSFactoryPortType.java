// Stand-in for the RAEMS factory's port type (K-Grid service stubs, not
// served): the factory runs in this process and creates RAEMS resources.
package kgrid.raems.stubs.RAEMSFactory;

import java.rmi.RemoteException;

import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class RAEMSFactoryPortType
{
    private final EndpointReferenceType epr;

    public RAEMSFactoryPortType(EndpointReferenceType epr)
    {
        this.epr = epr;
    }

    public CreateResourceResponse createResource(CreateResource request) throws RemoteException
    {
        return new CreateResourceResponse(ServiceResource.create(epr));
    }
}
