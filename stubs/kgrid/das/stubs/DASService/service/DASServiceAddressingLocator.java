// Stand-in for the DAS service's addressing locator (K-Grid service stubs, not served).
package kgrid.das.stubs.DASService.service;

import kgrid.das.stubs.DASService.DASPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class DASServiceAddressingLocator
{
    public DASPortType getDASPortTypePort(EndpointReferenceType epr)
    {
        return new DASPortType(epr);
    }
}
