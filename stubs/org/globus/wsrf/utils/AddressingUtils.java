// Stand-in for Globus Java WS Core's AddressingUtils (not served).
package org.globus.wsrf.utils;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;

public class AddressingUtils
{
    /**
     * The key is ignored here, unlike Globus, which adds a non-null key to the reference
     * properties.
     */
    public static EndpointReferenceType createEndpointReference(String address, Object key) throws Exception
    {
        EndpointReferenceType epr = new EndpointReferenceType();
        epr.setAddress(new Address(address));
        return epr;
    }
}
