// Stand-in for the WS-Addressing library's EndpointReferenceType (not
// served): the address of a service or of a notification consumer.
package org.apache.axis.message.addressing;

public class EndpointReferenceType
{
    private Address address;

    public Address getAddress()
    {
        return address;
    }

    public void setAddress(Address address)
    {
        this.address = address;
    }

    public String toString()
    {
        return "EndpointReference[" + address + "]";
    }
}
