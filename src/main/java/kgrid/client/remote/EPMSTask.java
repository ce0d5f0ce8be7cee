/*
 * Drives one remote execution of a workflow on the EPMS grid service and relays its progress back
 * to the client. The constructor does all setup in a fixed order: it asks the EPMS factory for a
 * new resource, subscribes this object as the notification consumer for that resource, delegates
 * the default proxy credential to the host's delegation service, and packs the saved workflow
 * document with the delegated credential's endpoint reference into the submission parameters.
 * invoke() then submits them. State changes come back asynchronously through deliver(), which
 * updates the workflow and raises error dialogs.
 */
package kgrid.client.remote;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kgrid.client.gui.Settings;
import kgrid.client.workflow.Workflow;
import kgrid.epms.stubs.EPMSFactory.CreateResource;
import kgrid.epms.stubs.EPMSFactory.CreateResourceResponse;
import kgrid.epms.stubs.EPMSFactory.EPMSFactoryPortType;
import kgrid.epms.stubs.EPMSFactory.service.EPMSFactoryServiceAddressingLocator;
import kgrid.epms.stubs.EPMSService.EPMSPortType;
import kgrid.epms.stubs.EPMSService.ExecutionParameters;
import kgrid.epms.stubs.EPMSService.Parameters;
import kgrid.epms.stubs.EPMSService.service.EPMSServiceAddressingLocator;

import org.apache.axis.message.MessageElement;
import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.apache.xml.serialize.DOMSerializer;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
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
import org.oasis.wsn.Subscribe;
import org.oasis.wsn.TopicExpressionType;
import org.oasis.wsrf.properties.ResourcePropertyValueChangeNotificationType;
import org.w3c.dom.Document;

public class EPMSTask implements NotifyCallback, Consts
{
    /**
     * Submission payload built once in the constructor and sent unchanged by invoke(), so calling
     * invoke() again resubmits the same workflow snapshot.
     */
    private Parameters param;
    private EPMSPortType portType;
    private String factoryURI;
    private Workflow workflow;
    /**
     * Reference to the credential delegated to the EPMS host; it travels inside param and is also
     * returned by getEPR().
     */
    private EndpointReferenceType endPointReference;

    static
    {
        // Registers the Globus secure transport with Axis once per class load, before any https
        // endpoint below is contacted.
        Util.registerTransport();
    }
    
    /**
     * Writes the document to standard output as indented UTF-8 XML; the writer is not closed, so
     * System.out stays open.
     */
    public static void printDocument(Document doc)
	{
		try
		{
			PrintWriter pw = new PrintWriter(System.out);
	    	DOMSerializer ser = new XMLSerializer(pw, new OutputFormat(doc, "UTF-8", true));
	    	ser.serialize(doc);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Nothing is returned. A null reply becomes an exception, an ExecutionParameters reply only
	 * has the class of its plan document logged, and any other reply type is just logged. Workflow
	 * progress arrives separately through deliver().
	 */
	public void invoke() throws Exception
    {
    	kgrid.client.gui.Utils.print("Invoking the EPMS service");

    	//Now invoke the epms service itself
		Object response = portType.submitKApplication(param);
			
		if (response == null)
		{
			String message = "The EPMS has returned a null object";
			kgrid.client.gui.Utils.print(message);
			throw new Exception(message);
		}
			
		if (response instanceof ExecutionParameters)
		{
			//The result is an ExecutionResults object
			ExecutionParameters ris = (ExecutionParameters) response;
			kgrid.client.gui.Utils.print("The result is an ExecutionResults object");
			//Here is the document object that we have to show
			Object planDoc = ris.getExecutionPlanDoc();
			if (planDoc instanceof Document) kgrid.client.gui.Utils.print("Obtaining a Document object from the ExecutionResults object");
			else if (planDoc != null) kgrid.client.gui.Utils.print("Obtaining a " + planDoc.getClass().getName() + " object from the ExecutionResults object");
		}
		else
		{	
			kgrid.client.gui.Utils.print("The result is a " + response.getClass().getName() +" object");
		}
    }

	public EPMSTask(Workflow w) throws Exception
	{
		workflow = w;
		EPMSFactoryServiceAddressingLocator factoryLocator = new EPMSFactoryServiceAddressingLocator();
        EPMSServiceAddressingLocator instanceLocator = new EPMSServiceAddressingLocator();

        // Get factory portType
        factoryURI = "https://" + Settings.getEPMSAddress()
                     + ":" + Settings.getEPMSPort()
                     + "/" + "wsrf/services/EPMSFactoryService";
        EndpointReferenceType factoryEPR = new EndpointReferenceType();
        factoryEPR.setAddress(new Address(factoryURI));
        EPMSFactoryPortType epmsFactory = factoryLocator
                .getEPMSFactoryPortTypePort(factoryEPR);

        // Create resource
        kgrid.client.gui.Utils.print("Creating resource and getting endpoint reference of WS-Resource");
        
        // Each EPMSTask asks the factory for a fresh WS-Resource, so every run gets its own
        // instance endpoint.
        CreateResourceResponse createResponse = epmsFactory.createResource(new CreateResource());
        EndpointReferenceType instanceEPR = createResponse .getEndpointReference();
        // This instance port is used first for the subscription and later for the submission.
        // Subscribing in the constructor puts the consumer in place before invoke() lets the
        // service start sending state notifications.
        portType = instanceLocator.getEPMSPortTypePort(instanceEPR);

        //subscribe to notifications from this EPMS instance
        subscribeToEPMSModelTopic(portType);

        //delegate a credential to the new EPMS instance
        endPointReference = delegateCredential();
        
		//Workflow to KGrid
		String fileName = workflow.saveToTempFile();
		// The workflow is written to a temporary file and parsed back into a DOM document, the
		// form that Parameters carries alongside the delegated credential reference.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = dbf.newDocumentBuilder();
        Document document = builder.parse(new File(fileName));
		param = new Parameters(document, endPointReference);	
	}

    private static EndpointReferenceType delegateCredential() throws Exception
    {
        String host = Settings.getEPMSAddress();
        int port = Settings.getEPMSPort();

        ClientSecurityDescriptor desc = getClientSecDesc();

        // Load default credentials
        GlobusCredential credential = GlobusCredential.getDefaultCredential();

        // Create the url for the delegation factory service
        String factoryUrl = "https://" + host + ":" + port + "/"
                            + "wsrf/services/DelegationFactoryService";
        System.out.println("factoryUrl = " + factoryUrl);

        int terminationTime = 60; // minutes
        // 60 minutes times 60 gives 3600, a one-hour lifetime for the delegated credential
        // expressed in seconds.
        int lifetime = terminationTime * 60;

        EndpointReferenceType delegEpr = AddressingUtils.createEndpointReference(factoryUrl, null);
        // The delegation factory is asked for its certificate chain using the same security
        // descriptor, and only the first certificate of that chain is passed to delegate().
        X509Certificate[] certsToDelegateOn = DelegationUtil.getCertificateChainRP(delegEpr, desc);
        X509Certificate certToSign = certsToDelegateOn[0];
        // Returns the endpoint reference of the delegated credential resource created on the EPMS
        // host.
        return DelegationUtil.delegate(factoryUrl, credential, certToSign,
                                       lifetime, false, desc);
    }

    /**
     * Builds the client settings shared by the delegation calls: GSI transport with signature
     * protection, plus host authorization, which checks that the server's identity matches the
     * host contacted.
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
     * Runs on the notification listener's thread for each value change on the subscribed EPMS
     * topic, and handles every element of the new value as a text message. A #STATE message
     * updates one workflow node and may raise a dialog. A #ERROR message raises a dialog with its
     * first seven characters dropped, so "#ERROR:disk full" shows "disk full". All messages are
     * logged with the producer's address.
     */
    public synchronized void deliver(List topicPath,EndpointReferenceType producer, Object message)
	{
    	ResourcePropertyValueChangeNotificationElementType notifElem = (ResourcePropertyValueChangeNotificationElementType) message;
        ResourcePropertyValueChangeNotificationType notif = notifElem
                .getResourcePropertyValueChangeNotification();
        if (notif != null)
        {
            for (MessageElement me : notif.getNewValue().get_any())
            {
            	String notifMessage = me.getValue();
            	//special notifications
            	if (notifMessage.startsWith("#STATE"))
            	{
            		// For "#STATE:12$FAILED timeout" the id is the text between the first ':' and
            		// the first '$', "12", and the state is everything after that '$', "FAILED
            		// timeout".
            		String id = notifMessage.substring(notifMessage.indexOf(":")+1,notifMessage.indexOf("$"));
            		String state = notifMessage.substring(notifMessage.indexOf("$")+1);
            		
            		// The node is updated for every state, and only states starting with FAILED or
            		// ERROR also raise a dialog.
            		workflow.update(id, state);
            		//show a dialog
            		if (state.startsWith("FAILED"))
            		{
            			Utils.showDialog("Failed operation on " + workflow.getNodeType(id) + " node " + id, state, JOptionPane.ERROR_MESSAGE);
            		}
            		else if (state.startsWith("ERROR"))
            		{
            			Utils.showDialog("Error on " + workflow.getNodeType(id) + " node " + id, state, JOptionPane.ERROR_MESSAGE);
            		}
            		
            		
            	}
            	else if (notifMessage.startsWith("#ERROR"))
            	{
            		//show a dialog
            		Utils.showDialog("Error", notifMessage.substring(7), JOptionPane.ERROR_MESSAGE);
            	}
            	//every notification is logged
            	Utils.print(notifMessage, producer.getAddress());
            }
        }
		// Wakes one thread waiting on this object's monitor, if any; the method is synchronized,
		// so the listener thread already holds that monitor.
		this.notify();
	}

	/**
	 * Starts the shared notification listener and registers this object as the consumer, so
	 * matching notifications reach deliver(). It then subscribes to the EPMS_QNAME topic of the
	 * given instance in the simple topic dialect, with UseNotify asking the service to wrap each
	 * message in a Notify envelope.
	 */
	public void subscribeToEPMSModelTopic(EPMSPortType epmsPT) throws Exception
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
        topicExpression
                .setDialect("http://docs.oasis-open.org/wsn/2004/06/TopicExpression/Simple");
        topicExpression.setValue(EPMS_QNAME);
        request.setTopicExpression(topicExpression);

        epmsPT.subscribe(request);
    }

    public EndpointReferenceType getEPR()
	{
		return endPointReference;
	}
}
