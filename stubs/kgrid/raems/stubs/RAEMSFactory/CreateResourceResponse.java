// Stand-in for the RAEMS factory's stub CreateResourceResponse (K-Grid service stubs, not served).
package kgrid.raems.stubs.RAEMSFactory;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class CreateResourceResponse
{
    private final EndpointReferenceType endpointReference;

    public CreateResourceResponse(EndpointReferenceType endpointReference)
    {
        this.endpointReference = endpointReference;
    }

    public EndpointReferenceType getEndpointReference()
    {
        return endpointReference;
    }
}
