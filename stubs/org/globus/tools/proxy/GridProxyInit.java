// Stand-in for cog-jglobus' GridProxyInit dialog (not served): it asks for
// the grid pass phrase and creates, with jglobus, a proxy credential of 12
// hours from the user's certificate and key, saved where
// GlobusCredential.getDefaultCredential() reads it.
package org.globus.tools.proxy;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.cert.X509Certificate;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.globus.common.CoGProperties;
import org.globus.gsi.GSIConstants;
import org.globus.gsi.OpenSSLKey;
import org.globus.gsi.X509Credential;
import org.globus.gsi.bc.BouncyCastleCertProcessingFactory;
import org.globus.gsi.bc.BouncyCastleOpenSSLKey;
import org.globus.gsi.util.CertificateLoadUtil;
import org.globus.util.Util;

public class GridProxyInit extends JDialog implements ActionListener
{
    private static final long serialVersionUID = 1L;
    private static final int LIFETIME = 12 * 3600;
    private static final int BITS = 1024;

    private final JPasswordField passphraseField = new JPasswordField(20);
    private boolean saveProxy;
    private boolean closeOnSuccess;

    public GridProxyInit()
    {
        setTitle("Grid Proxy Init");
        JPanel fields = new JPanel();
        fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        fields.add(new JLabel("Grid pass phrase:"));
        fields.add(passphraseField);
        passphraseField.addActionListener(this);
        JPanel buttons = new JPanel();
        for (String text : new String[] { "Create", "Cancel" })
        {
            JButton button = new JButton(text);
            button.addActionListener(this);
            buttons.add(button);
        }
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
    }

    public void saveProxy(boolean save)
    {
        saveProxy = save;
    }

    public void setCloseOnSuccess(boolean close)
    {
        closeOnSuccess = close;
    }

    public void actionPerformed(ActionEvent e)
    {
        if ("Cancel".equals(e.getActionCommand()))
        {
            dispose();
            return;
        }
        try
        {
            createProxy(new String(passphraseField.getPassword()));
        }
        catch (Exception ex)
        {
            passphraseField.setText("");
            JOptionPane.showMessageDialog(this, "Cannot create the proxy: " + ex.getMessage(),
                    "Grid Proxy Init", JOptionPane.ERROR_MESSAGE);
            return;
        }
        if (closeOnSuccess)
            dispose();
    }

    private void createProxy(String passphrase) throws Exception
    {
        CoGProperties props = CoGProperties.getDefault();
        X509Certificate userCert = CertificateLoadUtil.loadCertificate(props.getUserCertFile());
        OpenSSLKey key = new BouncyCastleOpenSSLKey(props.getUserKeyFile());
        if (key.isEncrypted())
            key.decrypt(passphrase);
        X509Credential proxy = BouncyCastleCertProcessingFactory.getDefault().createCredential(
                new X509Certificate[] { userCert }, key.getPrivateKey(), BITS, LIFETIME,
                GSIConstants.CertificateType.GSI_4_IMPERSONATION_PROXY);
        if (saveProxy)
        {
            String file = props.getProxyFile();
            Util.createFile(file);
            Util.setOwnerAccessOnly(file);
            try (OutputStream out = new FileOutputStream(file))
            {
                proxy.save(out);
            }
        }
    }
}
