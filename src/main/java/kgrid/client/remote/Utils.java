/*
 * Static helpers shared by the remote task classes. They write a timestamped log line tagged with
 * the service that sent a notification, parse XML strings, call the RAEMS service to turn query
 * XML into strings, and post error dialogs to the Swing event thread. The notification callbacks
 * use showDialog(), so they never build Swing components on the listener thread.
 */
package kgrid.client.remote;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import kgrid.client.gui.Settings;
import kgrid.client.gui.View;
import kgrid.raems.stubs.RAEMSFactory.CreateResource;
import kgrid.raems.stubs.RAEMSFactory.CreateResourceResponse;
import kgrid.raems.stubs.RAEMSFactory.RAEMSFactoryPortType;
import kgrid.raems.stubs.RAEMSFactory.service.RAEMSFactoryServiceAddressingLocator;
import kgrid.raems.stubs.RAEMSService.ArrayOfString;
import kgrid.raems.stubs.RAEMSService.RAEMSPortType;
import kgrid.raems.stubs.RAEMSService.service.RAEMSServiceAddressingLocator;

import org.apache.axis.message.addressing.Address;
import org.apache.axis.message.addressing.AttributedURI;
import org.apache.axis.message.addressing.EndpointReferenceType;
import org.w3c.dom.Document;

public class Utils implements Consts
{
    private static final String DATE_PATTERN = "yyyy.MM.dd HH:mm:ss";
    /**
     * A single formatter instance is shared by every call to print().
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(DATE_PATTERN);

    public static void print(String s, AttributedURI address)
    {
    	String path = address.getPath();
    	//date and timestamp
    	String dateAndTime = DATE_FORMATTER.format(new Date());
        // For an address path ending in /wsrf/services/EPMSService, the text after the last '/' is
        // EPMSService and dropping "Service" leaves EPMS. The line therefore reads timestamp,
        // EPMS@host, then the message.
        System.out.println(dateAndTime + " " + path.substring(path.lastIndexOf('/') + 1).replace("Service", "") + "@" + address.getHost() + " " + s);
    }
    
    public static Document xmlToDocument(String xml) throws Exception
    {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setExpandEntityReferences(false);
		DocumentBuilder builder = factory.newDocumentBuilder();
		// The string is turned into bytes with the platform default charset before parsing.
		return builder.parse(new ByteArrayInputStream(xml.getBytes()));
    }

    /**
     * Each call creates a new RAEMS resource, and the RAEMS factory is looked up on the configured
     * EPMS host and port.
     */
    public static ArrayOfString getRAEMSQueryAOS(String xml) throws RemoteException
    {
        RAEMSPortType raemsPT = null;
        try
        {
	        RAEMSFactoryServiceAddressingLocator factoryLocator = new RAEMSFactoryServiceAddressingLocator();
	        RAEMSServiceAddressingLocator instanceLocator = new RAEMSServiceAddressingLocator();
	        
	        // Get factory portType
	        String raemsFactoryURI = "https://" + Settings.getEPMSAddress()
	                     + ":" + Settings.getEPMSPort()
	                     + "/" + "wsrf/services/RAEMSFactoryService";
	        EndpointReferenceType factoryEPR = new EndpointReferenceType();
	        factoryEPR.setAddress(new Address(raemsFactoryURI));
	        RAEMSFactoryPortType raemsFactory = factoryLocator.getRAEMSFactoryPortTypePort(factoryEPR);
	        
	        // Create resource
	        CreateResourceResponse createResponse = raemsFactory.createResource(new CreateResource());
	        EndpointReferenceType instanceEPR = createResponse .getEndpointReference();
	        raemsPT = instanceLocator.getRAEMSPortTypePort(instanceEPR);
        }
        catch (Exception e)
        {
        	e.printStackTrace();
        	// Setup failures are wrapped into RemoteException with the original cause kept, while
        	// a RemoteException from getQueryFromXML itself propagates unwrapped.
        	throw new RemoteException(e.getMessage(), e);
        }
        
        return raemsPT.getQueryFromXML(xml);
    }
    
    public static void showDialog(String title, String message, int type)
    {
    	// The Thread subclass serves only as a Runnable and is never started. invokeLater runs its
    	// run() on the event dispatch thread, which shows the dialog with the main frame as its
    	// parent.
    	class MyThread extends Thread
        {
            private String message, title;
            private int type;

            public MyThread(String t, String m, int ty)
            {
            	title = t;
                message = m;
                type = ty;
            }
            public void run()
            {
            	JOptionPane.showMessageDialog(View.getMainFrame(), message, title, type);
            }
        }
        Thread t = new MyThread(title, message, type);
        SwingUtilities.invokeLater(t);
    }
}
