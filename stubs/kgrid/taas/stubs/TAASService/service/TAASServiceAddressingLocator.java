// Stand-in for the TAAS service's addressing locator (K-Grid service stubs, not served).
package kgrid.taas.stubs.TAASService.service;

import kgrid.taas.stubs.TAASService.TAASPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class TAASServiceAddressingLocator
{
    public TAASPortType getTAASPortTypePort(EndpointReferenceType epr)
    {
        return new TAASPortType(epr);
    }
}
