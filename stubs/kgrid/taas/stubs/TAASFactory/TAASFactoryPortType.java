// Stand-in for the TAAS factory's port type (K-Grid service stubs, not
// served): the factory runs in this process and creates TAAS resources.
package kgrid.taas.stubs.TAASFactory;

import java.rmi.RemoteException;

import kgrid.services.ServiceResource;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class TAASFactoryPortType
{
    private final EndpointReferenceType epr;

    public TAASFactoryPortType(EndpointReferenceType epr)
    {
        this.epr = epr;
    }

    public CreateResourceResponse createResource(CreateResource request) throws RemoteException
    {
        return new CreateResourceResponse(ServiceResource.create(epr));
    }
}
