// Stand-in for the EPMS factory's addressing locator (K-Grid service stubs, not served).
package kgrid.epms.stubs.EPMSFactory.service;

import kgrid.epms.stubs.EPMSFactory.EPMSFactoryPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class EPMSFactoryServiceAddressingLocator
{
    public EPMSFactoryPortType getEPMSFactoryPortTypePort(EndpointReferenceType epr)
    {
        return new EPMSFactoryPortType(epr);
    }
}
