/*
 * Ensures a usable default grid proxy credential before remote calls. If the default credential is
 * missing, unreadable or expired, init() opens the Globus proxy-creation dialog modally with the
 * system look and feel; otherwise it only logs that the proxy is still valid.
 */
package kgrid.client.remote;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.globus.gsi.GlobusCredential;
import org.globus.gsi.GlobusCredentialException;
import org.globus.tools.proxy.GridProxyInit;

public class GridProxy
{
	public static void init()
	{
	  if (!isValid())
	  {
	    kgrid.client.gui.Utils.print("Proxy credentials expired: generating a new proxy...");
	    GridProxyInit proxy = new GridProxyInit();
	    proxy.saveProxy(true);
	    proxy.setCloseOnSuccess(true);
	    proxy.pack();
	    proxy.setLocation(400, 300);
	    proxy.setModal(true);
	    
	    String sysLookAndFeel = UIManager.getSystemLookAndFeelClassName();
	    try
	    {
	        UIManager.setLookAndFeel(sysLookAndFeel);
	    	SwingUtilities.updateComponentTreeUI(proxy);
	    }
		catch (Exception e)
	    {
			e.printStackTrace();
	    }
	    // The dialog is modal, so this call blocks until the user closes it.
	    proxy.setVisible(true);
	  }
	  else
	  {
	    kgrid.client.gui.Utils.print("Proxy credentials are still valid");
	  }
	}

	public static boolean isValid()
	{
	  return (timeLeft() > 0);
	}

	private static long timeLeft()
	{
	  try
	  {
	    return getCredential().getTimeLeft();
	  }
	  catch (GlobusCredentialException | RuntimeException e)
	  {
	    // Any failure to load the credential counts as zero time left, so isValid() reports false
	    // instead of throwing.
	    return 0;
	  }
	}

	private static GlobusCredential getCredential() throws GlobusCredentialException
	{
	  return (GlobusCredential.getDefaultCredential());
	}
}
