// Stand-in for the EPMS factory's port type (K-Grid service stubs, not
// served): the factory runs in this process and creates EPMS resources.
package kgrid.epms.stubs.EPMSFactory;

import java.rmi.RemoteException;

import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class EPMSFactoryPortType
{
    private final EndpointReferenceType epr;

    public EPMSFactoryPortType(EndpointReferenceType epr)
    {
        this.epr = epr;
    }

    public CreateResourceResponse createResource(CreateResource request) throws RemoteException
    {
        return new CreateResourceResponse(ServiceResource.create(epr));
    }
}
