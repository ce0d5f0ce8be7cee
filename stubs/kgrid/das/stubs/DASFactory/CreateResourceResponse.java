// Stand-in for the DAS factory's stub CreateResourceResponse (K-Grid service stubs, not served).
package kgrid.das.stubs.DASFactory;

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
