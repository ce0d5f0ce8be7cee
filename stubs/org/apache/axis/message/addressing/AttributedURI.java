// Stand-in for the WS-Addressing library's AttributedURI (not served):
// a URI whose host and path come from org.apache.axis.types.URI.
package org.apache.axis.message.addressing;

import org.apache.axis.types.URI;

public class AttributedURI extends URI
{
    public AttributedURI(String uri) throws MalformedURIException
    {
        super(uri);
    }
}
