/*
 * A Swing action whose first constructor fills the name, icon, tooltip and mnemonic keys; its
 * handler only prints a message to standard output.
 */
package kgrid.client.gui;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

class LeftAction extends AbstractAction
{
    private static final long serialVersionUID = 1L;

    /**
     * The mnemonic is stored under MNEMONIC_KEY, which Swing buttons read as a key code.
     */
    public LeftAction(String text, ImageIcon icon, String desc, Integer mnemonic)
    {
        super(text, icon);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
    }

    public LeftAction()
    {
        System.out.println("pippo");
    }

    /**
     * Prints, then returns the superclass result, so listener lookup is unchanged.
     */
    @Override
    public synchronized PropertyChangeListener[] getPropertyChangeListeners()
    {
        System.out.println("pluto");
        return super.getPropertyChangeListeners();
    }

    public void actionPerformed(ActionEvent e)
    {
        System.out.println("Action for first button/menu item");
    }
}
