// Stand-in for the TAAS factory's addressing locator (K-Grid service stubs, not served).
package kgrid.taas.stubs.TAASFactory.service;

import kgrid.taas.stubs.TAASFactory.TAASFactoryPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class TAASFactoryServiceAddressingLocator
{
    public TAASFactoryPortType getTAASFactoryPortTypePort(EndpointReferenceType epr)
    {
        return new TAASFactoryPortType(epr);
    }
}
