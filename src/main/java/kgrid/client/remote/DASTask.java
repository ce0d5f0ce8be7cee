package kgrid.client.remote;

import java.rmi.RemoteException;
import java.security.cert.X509Certificate;
import java.util.List;

import kgrid.client.gui.Settings;
import kgrid.client.gui.View;
import kgrid.das.stubs.DASFactory.CreateResource;
import kgrid.das.stubs.DASFactory.CreateResourceResponse;
import kgrid.das.stubs.DASFactory.DASFactoryPortType;
import kgrid.das.stubs.DASFactory.service.DASFactoryServiceAddressingLocator;
import kgrid.das.stubs.DASService.ArrayOfString;
import kgrid.das.stubs.DASService.DASPortType;
import kgrid.das.stubs.DASService.service.DASServiceAddressingLocator;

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

/**
 * This is a simple class used as an interface to send queries to the DAS and
 * retrieve the corresponding results.
 * 
 */
public class DASTask implements NotifyCallback, Consts {

	/** Registers the Globus transport handlers */
	static {
		// Runs once when the class loads, before any stub is created.
		Util.registerTransport();
	}

	/** The DAS Port Type */
	private DASPortType dasPT;

	/** The DAS Factory URI */
	private String factoryURI;

	/** The string representing the query */
	private ArrayOfString queryString;

	/** The result string */
	private String result;

	/** The client view */
	private View view;

	/**
	 * Constructor.
	 * 
	 * @param query
	 *            query
	 * @param view
	 *            the client view
	 * @throws Exception
	 */
	public DASTask(Element query, View view) throws Exception {

		String message;

		message = "Generating query...";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);

		XMLOutputter outputter = new XMLOutputter();
		String xml = outputter.outputString(query);
		System.out.println("xml = " + xml);

		// The query is converted with the RAEMS helper and rewrapped into the DAS stub's
		// ArrayOfString type.
		queryString = getQueryFromXML(xml);
		this.view = view;

		for (String s : queryString.getX()) {
			System.out.println(s);
		}

		message = "Initializing the DAS service invocation...";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);

		final DASFactoryServiceAddressingLocator factoryLocator = new DASFactoryServiceAddressingLocator();
		final DASServiceAddressingLocator instanceLocator = new DASServiceAddressingLocator();

		factoryURI = "https://" + Settings.getDASAddress() + ":"
				+ Settings.getDASPort() + "/" + DAS_FACTORY;

		message = "Getting DAS Factory Port Type...";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);

		final EndpointReferenceType factoryEPR = new EndpointReferenceType();
		factoryEPR.setAddress(new Address(factoryURI));
		final DASFactoryPortType dasFactory = factoryLocator
				.getDASFactoryPortTypePort(factoryEPR);

		message = "Creating resource and getting endpoint reference of WS-Resource";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);

		// Each task creates its own WS-Resource on the DAS, and dasPT is bound to that instance.
		final CreateResourceResponse createResponse = dasFactory
				.createResource(new CreateResource());

		final EndpointReferenceType instanceEPR = createResponse
				.getEndpointReference();

		dasPT = instanceLocator.getDASPortTypePort(instanceEPR);

		// The subscription is made here, before invoke sends the query, so the result notification
		// already has a consumer.
		subscribeToDASModelTopic(dasPT);

		// The delegation reference returned here is only logged.
		final EndpointReferenceType epr = delegateCredential();
		kgrid.client.gui.Utils.print("epr = " + epr.toString());

	}

	/**
	 * It simply converts an xml string into the corresponding query string
	 * array used for future messages.
	 * 
	 * @param xml
	 *            the xml string
	 * @return the query string array
	 * @throws RemoteException
	 */
	private static ArrayOfString getQueryFromXML(String xml)
			throws RemoteException {
		return new ArrayOfString(Utils.getRAEMSQueryAOS(xml).getX());
	}

	/**
	 * It sends the actual query to the DAS Service.
	 */
	public void invoke() throws RemoteException {

		String message = "Invoking the DAS service...";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);

		try {
			dasPT.searchResource(queryString);

			message = "DAS service invoked, waiting for the results...";
			view.setStatus(message);
			kgrid.client.gui.Utils.print(message);

		} catch (RemoteException e) {
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Waits for the results and gets them.
	 * 
	 * @return the result string
	 */
	public synchronized String getResult() {

		// Looping on null covers spurious wakeups. If no notification ever arrives, this blocks
		// forever. If interrupted, the exception is printed and result, which may still be null,
		// is returned.
		try {
			while (result == null) wait();
		} catch (Exception e) {
			e.printStackTrace();
		}

		String message = "Results received";
		view.setStatus(message);
		kgrid.client.gui.Utils.print(message);

		return result;
	}

	/**
	 * It creates a delegation endpoint reference showing the access rights of
	 * the clients to the jobmanager referenced by the endpoint the endpoint
	 * reference that can be used later to retrieve the delegated credential
	 * from the service.
	 * 
	 * @return the endpoint reference
	 * @throws Exception
	 */
	private static EndpointReferenceType delegateCredential() throws Exception {

		final String host = Settings.getDASAddress();
		final int port = Settings.getDASPort();

		final ClientSecurityDescriptor desc = getClientSecDesc();
		final GlobusCredential credential = GlobusCredential
				.getDefaultCredential();

		final String factoryUrl = "https://" + host + ":" + port + "/"
				+ DELEGATION_FACTORY;
		// 60 * 60 = 3600 is passed as the delegation lifetime.
		int terminationTime = 60;
		final int lifetime = terminationTime * 60;

		final EndpointReferenceType delegEpr = AddressingUtils
				.createEndpointReference(factoryUrl, null);
		final X509Certificate[] certsToDelegateOn = DelegationUtil
				.getCertificateChainRP(delegEpr, desc);
		// The first certificate of the chain from the delegation factory is the one delegated on.
		// An empty chain throws ArrayIndexOutOfBoundsException.
		final X509Certificate certToSign = certsToDelegateOn[0];

		return DelegationUtil.delegate(factoryUrl, credential, certToSign,
				lifetime, false, desc);

	}

	private static ClientSecurityDescriptor getClientSecDesc() {
		final ClientSecurityDescriptor desc = new ClientSecurityDescriptor();

		final Authorization authzVal = HostAuthorization.getInstance();

		// The client uses GSI transport with signature protection, and host authorization checks
		// the service's identity against its host.
		final Integer authVal = GSIConstants.SIGNATURE;
		desc.setGSITransport(authVal);
		Util.registerTransport();
		desc.setAuthz(authzVal);
		return desc;
	}

	/*
	 * @see org.globus.wsrf.NotifyCallback#deliver(List, EndpointReferenceType,
	 * Object)
	 */

	public synchronized void deliver(List topicPath,
			EndpointReferenceType producer, Object message) {

		synchronized (this) {

			kgrid.client.gui.Utils
					.print("Notification delivered from DAS service");
			// Any message that is not a value-change notification throws ClassCastException here.
			final ResourcePropertyValueChangeNotificationElementType notifElem = (ResourcePropertyValueChangeNotificationElementType) message;
			final ResourcePropertyValueChangeNotificationType notif = notifElem
					.getResourcePropertyValueChangeNotification();
			if (notif != null) {
				// Only the first element of the new value is kept. A null notification leaves
				// result unchanged, and the waiter goes back to waiting.
				result = notif.getNewValue().get_any()[0].getValue();
			}
			Utils.print("Notification received", producer.getAddress());

			synchronized (this) {
				// Wakes the thread blocked in getResult. Both methods lock this same object.
				this.notify();

			}
		}
	}

	/**
	 * This method subscribes this object to the DAS resource property topic.
	 * 
	 * @param dasPT
	 *            the DAS port type
	 * @throws Exception
	 */
	public void subscribeToDASModelTopic(DASPortType dasPT) throws Exception {

		NotificationConsumerManager consumer = null;
		consumer = NotificationConsumerManager.getInstance();
		// Starts the local listener, and consumerEPR is the address the DAS sends notifications
		// to.
		consumer.startListening();
		final EndpointReferenceType consumerEPR = consumer
				.createNotificationConsumer(this);
		final Subscribe request = new Subscribe();
		request.setUseNotify(Boolean.TRUE);
		request.setConsumerReference(consumerEPR);
		final TopicExpressionType topicExpression = new TopicExpressionType();

		topicExpression
				.setDialect("http://docs.oasis-open.org/wsn/2004/06/TopicExpression/Simple");
		// Only changes to the DAS_RP resource property are delivered to deliver.
		topicExpression.setValue(DAS_QNAME);

		request.setTopicExpression(topicExpression);

		dasPT.subscribe(request);
	}

}
