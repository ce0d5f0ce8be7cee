// Stand-in for Globus Java WS Core's NotificationConsumerManager (not
// served): consumers are kept in this process under the address of their
// endpoint reference, where the services stand-ins deliver to them.
package org.globus.wsrf;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.utils.AddressingUtils;

public class NotificationConsumerManager
{
    private static final NotificationConsumerManager INSTANCE = new NotificationConsumerManager();
    private final Map<String, NotifyCallback> consumers = new ConcurrentHashMap<String, NotifyCallback>();
    private final AtomicInteger count = new AtomicInteger();

    public static NotificationConsumerManager getInstance()
    {
        return INSTANCE;
    }

    /**
     * Empty here, unlike Globus, where this starts an embedded container to receive notifications.
     */
    public void startListening()
    {
    }

    public EndpointReferenceType createNotificationConsumer(NotifyCallback callback) throws Exception
    {
        EndpointReferenceType epr = AddressingUtils.createEndpointReference(
                "http://localhost/wsrf/services/NotificationConsumerService/" + count.incrementAndGet(), null);
        consumers.put(epr.getAddress().toString(), callback);
        return epr;
    }

    /** Returns the consumer listening at the given endpoint reference, or null. */
    public NotifyCallback getConsumer(EndpointReferenceType consumer)
    {
        return consumers.get(consumer.getAddress().toString());
    }
}
