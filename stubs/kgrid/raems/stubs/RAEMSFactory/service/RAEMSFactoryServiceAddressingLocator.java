// Stand-in for the RAEMS factory's addressing locator (K-Grid service stubs, not served).
package kgrid.raems.stubs.RAEMSFactory.service;

import kgrid.raems.stubs.RAEMSFactory.RAEMSFactoryPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class RAEMSFactoryServiceAddressingLocator
{
    public RAEMSFactoryPortType getRAEMSFactoryPortTypePort(EndpointReferenceType epr)
    {
        return new RAEMSFactoryPortType(epr);
    }
}
