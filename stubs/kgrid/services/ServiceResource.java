// Part of the in-process stand-ins for the K-Grid services (not served): a
// WS-Resource created by a factory, whose subscribers get its notifications
// on a thread of its own, a moment apart, after the call that caused them
// has returned.
package kgrid.services;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.namespace.QName;
import javax.xml.soap.SOAPException;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.wsrf.NotificationConsumerManager;
import org.globus.wsrf.NotifyCallback;
import org.globus.wsrf.core.notification.ResourcePropertyValueChangeNotificationElementType;
import org.globus.wsrf.utils.AddressingUtils;
import org.oasis.wsn.Subscribe;
import org.oasis.wsrf.properties.ResourcePropertyValueChangeNotificationType;

public class ServiceResource
{
    private static final long DELAY = 100;

    private final EndpointReferenceType epr;
    private final List<Subscribe> subscriptions = new ArrayList<Subscribe>();

    public ServiceResource(EndpointReferenceType epr)
    {
        this.epr = epr;
    }

    /** Returns the reference of a new resource of the service that the factory at the given reference creates. */
    public static EndpointReferenceType create(EndpointReferenceType factory) throws RemoteException
    {
        try
        {
            return AddressingUtils.createEndpointReference(factory.getAddress().toString().replace("FactoryService", "Service"), null);
        }
        catch (Exception e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    public synchronized void subscribe(Subscribe request)
    {
        subscriptions.add(request);
    }

    /**
     * Notifies the KDS URLs of the catalog's resources described by a tag of
     * the given name that match the query, separated by spaces.
     */
    protected void publishMatches(String[] query, String tag) throws RemoteException
    {
        try
        {
            publish(String.join(" ", KDS.search(query, tag)));
        }
        catch (Exception e)
        {
            throw new RemoteException(e.getMessage(), e);
        }
    }

    /** Notifies each value in turn to the subscribers, from another thread. */
    protected void publish(String... values)
    {
        final List<String> list = Arrays.asList(values);
        final List<Subscribe> targets;
        synchronized (this)
        {
            targets = new ArrayList<Subscribe>(subscriptions);
        }
        new Thread(epr.getAddress().getPath())
        {
            public void run()
            {
                try
                {
                    for (String value : list)
                    {
                        Thread.sleep(DELAY);
                        for (Subscribe s : targets)
                        {
                            NotifyCallback consumer = NotificationConsumerManager.getInstance().getConsumer(s.getConsumerReference());
                            if (consumer != null)
                                consumer.deliver(Arrays.asList((Object) s.getTopicExpression().getValue()), epr, message(value));
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private static ResourcePropertyValueChangeNotificationElementType message(String value) throws SOAPException
    {
        MessageElement element = new MessageElement(new QName("", "value"));
        element.addTextNode(value);
        return new ResourcePropertyValueChangeNotificationElementType(
                new ResourcePropertyValueChangeNotificationType(new MessageElement[] { element }));
    }
}
