// Stand-in for the EPMS service's addressing locator (K-Grid service stubs, not served).
package kgrid.epms.stubs.EPMSService.service;

import kgrid.epms.stubs.EPMSService.EPMSPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class EPMSServiceAddressingLocator
{
    public EPMSPortType getEPMSPortTypePort(EndpointReferenceType epr)
    {
        return new EPMSPortType(epr);
    }
}
