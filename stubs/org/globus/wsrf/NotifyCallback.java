// Stand-in for Globus Java WS Core's NotifyCallback (not served).
package org.globus.wsrf;

import java.util.List;

import org.apache.axis.message.addressing.EndpointReferenceType;

public interface NotifyCallback
{
    void deliver(List topicPath, EndpointReferenceType producer, Object message);
}
