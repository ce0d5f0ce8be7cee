// Stand-in for the WS-Addressing library's Address (not served).
package org.apache.axis.message.addressing;

public class Address extends AttributedURI
{
    public Address(String uri) throws MalformedURIException
    {
        super(uri);
    }
}
