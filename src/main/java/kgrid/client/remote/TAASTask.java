/*
 * Runs one tool search on the TAAS grid service and hands its textual result back to a waiting
 * caller. The constructor converts the JDOM query element into query strings through a RAEMS call,
 * creates a TAAS resource, subscribes this object to its notifications and delegates the default
 * credential to the TAAS host. invoke() only submits the search. The answer arrives later in
 * deliver(), which stores it and wakes the thread blocked in getResult(), so this object's monitor
 * is the state shared by the listener thread and the caller.
 */
package kgrid.client.remote;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.List;

import kgrid.client.gui.Settings;
import kgrid.client.gui.View;
import kgrid.taas.stubs.TAASFactory.CreateResource;
import kgrid.taas.stubs.TAASFactory.CreateResourceResponse;
import kgrid.taas.stubs.TAASFactory.TAASFactoryPortType;
import kgrid.taas.stubs.TAASFactory.service.TAASFactoryServiceAddressingLocator;
import kgrid.taas.stubs.TAASService.ArrayOfString;
import kgrid.taas.stubs.TAASService.TAASPortType;
import kgrid.taas.stubs.TAASService.service.TAASServiceAddressingLocator;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.globus.axis.util.Util;
import org.globus.delegation.DelegationUtil;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.GlobusCredential;
import org.globus.wsrf.NotificationConsumerManager;
import org.globus.wsrf.NotifyCallback;
import org.globus.wsrf.core.notification.ResourcePropertyValueChangeNotificationElementType;
import org.globus.wsrf.impl.security.authorization.Authorization;
import org.globus.wsrf.impl.security.authorization.HostAuthorization;
import org.globus.wsrf.impl.security.descriptor.ClientSecurityDescriptor;
import org.globus.wsrf.utils.AddressingUtils;
import org.jdom.Element;
import org.jdom.output.XMLOutputter;
import org.oasis.wsn.Subscribe;
import org.oasis.wsn.TopicExpressionType;
import org.oasis.wsrf.properties.ResourcePropertyValueChangeNotificationType;

public class TAASTask implements NotifyCallback, Consts
{
    private TAASPortType taasPT;
    private String factoryURI;
    /**
     * Query strings produced once in the constructor and sent by every invoke().
     */
    private ArrayOfString queryString;
    /**
     * Stays null until a notification carries a value; getResult() waits for this field to be set.
     */
    private String result;
    private View view;
    
    static
    {
        Util.registerTransport();
    }

	public TAASTask(Element queryElement, View view) throws Exception
	{
		String message = "Generating query...";
	    view.setStatus(message);
	    kgrid.client.gui.Utils.print(message);
	    
	    XMLOutputter outputter = new XMLOutputter();
	    String xml = outputter.outputString(queryElement);
	    System.out.println("xml = " + xml);
	    // The query is converted remotely before any TAAS setup, so a conversion failure aborts
	    // construction before a TAAS resource exists.
	    queryString = getQueryFromXML(xml);
	    this.view = view;
	    
	    for (String s: queryString.getX())
	    {
	    	System.out.println(s);
	    }

		message = "Initializing the TAAS service invocation...";
		view.setStatus(message);
    	kgrid.client.gui.Utils.print(message);
		
		TAASFactoryServiceAddressingLocator factoryLocator = new TAASFactoryServiceAddressingLocator();
        TAASServiceAddressingLocator instanceLocator = new TAASServiceAddressingLocator();
        
        // Get factory portType
        factoryURI = "https://" + Settings.getTAASAddress()
                     + ":" + Settings.getTAASPort()
                     + "/" + "wsrf/services/TAASFactoryService";
        message = "Getting TAAS Factory Port Type...";
        view.setStatus(message);
    	kgrid.client.gui.Utils.print(message);
    	
        EndpointReferenceType factoryEPR = new EndpointReferenceType();
        factoryEPR.setAddress(new Address(factoryURI));
        TAASFactoryPortType taasFactory = factoryLocator.getTAASFactoryPortTypePort(factoryEPR);

        // Create resource
        message = "Creating resource and getting endpoint reference of WS-Resource";
        view.setStatus(message);
        kgrid.client.gui.Utils.print(message);
        
        // Each task gets a new TAAS WS-Resource, whose instance port serves both the subscription
        // and searchTool().
        CreateResourceResponse createResponse = taasFactory.createResource(new CreateResource());
        EndpointReferenceType instanceEPR = createResponse .getEndpointReference();
        taasPT = instanceLocator.getTAASPortTypePort(instanceEPR);

        //subscribe to notifications from this TAAS instance
        subscribeToTAASModelTopic(taasPT);

        //delegate a credential to the new TAAS instance
        EndpointReferenceType epr = delegateCredential();
        // The delegated credential's reference is only logged here; it is neither stored nor sent
        // with the query.
        kgrid.client.gui.Utils.print("epr = " + epr.toString());
	}
	
	/**
	 * Returns as soon as searchTool() is accepted, and a remote failure is printed and rethrown.
	 * Call getResult() afterwards to block until the result notification arrives.
	 */
	public void invoke() throws RemoteException
    {
		String message = "Invoking the TAAS service...";
		view.setStatus(message);
    	kgrid.client.gui.Utils.print(message);

    	//Now invoke the TAAS service itself
    	try
    	{
			taasPT.searchTool(queryString);
			message = "TAAS service invoked, waiting for the results...";
			view.setStatus(message);
	    	kgrid.client.gui.Utils.print(message);	
    	}
    	catch (RemoteException e)
    	{
    		e.printStackTrace();
    		throw e;
    	}
    }

	/**
	 * Blocks until deliver() has set result. The loop re-checks the field after each wakeup, and
	 * it is skipped entirely if the notification arrived before this call. If the wait is
	 * interrupted, the exception is printed and the current value, possibly still null, is
	 * returned.
	 */
	public synchronized String getResult()
	{
		try
		{
			while (result == null) this.wait();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		String message = "Results received";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);
		
		return result;
	}

    private static EndpointReferenceType delegateCredential() throws Exception
    {
        String host = Settings.getTAASAddress();
        int port = Settings.getTAASPort();

        ClientSecurityDescriptor desc = getClientSecDesc();

        // Load default credentials
        GlobusCredential credential = GlobusCredential.getDefaultCredential();

        // Create the url for the delegation factory service
        String factoryUrl = "https://" + host + ":" + port + "/"
                            + "wsrf/services/DelegationFactoryService";

        int terminationTime = 60; // minutes
        // 60 minutes times 60 gives a delegated credential lifetime of 3600 seconds.
        int lifetime = terminationTime * 60;

        EndpointReferenceType delegEpr = AddressingUtils.createEndpointReference(factoryUrl, null);
        // Only the first certificate of the chain published by the TAAS delegation factory is
        // passed to delegate().
        X509Certificate[] certsToDelegateOn = DelegationUtil.getCertificateChainRP(delegEpr, desc);
        X509Certificate certToSign = certsToDelegateOn[0];
        return DelegationUtil.delegate(factoryUrl, credential, certToSign,
                                       lifetime, false, desc);
    }

    /**
     * Uses the same client settings as the EPMS task: GSI transport with signature protection and
     * host authorization.
     */
    private static ClientSecurityDescriptor getClientSecDesc()
    {
        ClientSecurityDescriptor desc = new ClientSecurityDescriptor();
        Authorization authzVal = HostAuthorization.getInstance();
        Integer authVal = GSIConstants.SIGNATURE;
        desc.setGSITransport(authVal);
        Util.registerTransport();
        desc.setAuthz(authzVal);
        return desc;
    }

	/**
	 * Called on the notification listener's thread. The first element of the new property value
	 * becomes result, so a later notification replaces an earlier one. A notification without a
	 * change element leaves result as it was but still wakes a waiter.
	 */
	public synchronized void deliver(List topicPath,EndpointReferenceType producer, Object message)
	{
		kgrid.client.gui.Utils.print("Notification delivered from TAAS service");
		
    	ResourcePropertyValueChangeNotificationElementType notifElem = (ResourcePropertyValueChangeNotificationElementType) message;
        ResourcePropertyValueChangeNotificationType notif = notifElem.getResourcePropertyValueChangeNotification();
        if (notif != null)
        {
        	result = notif.getNewValue().get_any()[0].getValue();
        }
        //every notification is logged
        Utils.print("Notification received", producer.getAddress());
        
    	// The method already holds this monitor, so the nested block re-enters it; notify() wakes
    	// one thread waiting in getResult().
    	synchronized (this)
		{
			this.notify();
		}
	}

	/**
	 * Starts the shared listener and registers this object as the consumer, so notifications reach
	 * deliver(). It then subscribes to TAAS_QNAME on the given instance in the simple topic
	 * dialect.
	 */
	public void subscribeToTAASModelTopic(TAASPortType taasPT) throws Exception
    {
        NotificationConsumerManager consumer = null;
        consumer = NotificationConsumerManager.getInstance();
        consumer.startListening();
        EndpointReferenceType consumerEPR = consumer
                .createNotificationConsumer(this);

        Subscribe request = new Subscribe();
        request.setUseNotify(Boolean.TRUE);
        request.setConsumerReference(consumerEPR);
        TopicExpressionType topicExpression = new TopicExpressionType();
        topicExpression.setDialect("http://docs.oasis-open.org/wsn/2004/06/TopicExpression/Simple");
        topicExpression.setValue(TAAS_QNAME);
        request.setTopicExpression(topicExpression);

        taasPT.subscribe(request);
    }

	/**
	 * The RAEMS stubs and the TAAS stubs each define their own ArrayOfString type, so the strings
	 * are copied from one into the other.
	 */
	private static ArrayOfString getQueryFromXML(String xml) throws RemoteException
    {
		return new ArrayOfString(Utils.getRAEMSQueryAOS(xml).getX());
    }
}
