// Stand-in for the RAEMS service's addressing locator (K-Grid service stubs, not served).
package kgrid.raems.stubs.RAEMSService.service;

import kgrid.raems.stubs.RAEMSService.RAEMSPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class RAEMSServiceAddressingLocator
{
    public RAEMSPortType getRAEMSPortTypePort(EndpointReferenceType epr)
    {
        return new RAEMSPortType(epr);
    }
}
