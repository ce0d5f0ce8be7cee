/*
 * A Swing list model that shows only the first element of each pair, as a String header.
 */
package kgrid.client.gui;

import java.util.LinkedList;

import javax.swing.AbstractListModel;

/**
 * A list model showing, as headers, the first element of each pair of a list.
 */
class MyListModel extends AbstractListModel
{
    private static final long serialVersionUID = 1L;
    String headers[] = new String[0];

    public int getSize()
    {
        return headers.length;
    }

    public Object getElementAt(int index)
    {
        return headers[index];
    }

    /**
     * A first element that is not a String throws ClassCastException.
     */
    public void setHeaders(LinkedList<Object[]> list)
    {
        int oldSize = headers.length;
        headers = new String[list.size()];
        int i = 0;
        for (Object[] pair : list)
        {
            headers[i] = (String)pair[0];
            i++;
        }
        // The range covers the larger of the old and new sizes, so rows that were removed also
        // repaint. For example, old 5 and new 3 fires indices 0 to 4.
        fireContentsChanged(this, 0, Math.max(oldSize, headers.length) - 1);
    }
}
