// Stand-in for the DAS factory's addressing locator (K-Grid service stubs, not served).
package kgrid.das.stubs.DASFactory.service;

import kgrid.das.stubs.DASFactory.DASFactoryPortType;

import org.apache.axis.message.addressing.EndpointReferenceType;

public class DASFactoryServiceAddressingLocator
{
    public DASFactoryPortType getDASFactoryPortTypePort(EndpointReferenceType epr)
    {
        return new DASFactoryPortType(epr);
    }
}
