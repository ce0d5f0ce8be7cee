// Stand-in for the RAEMS service's stub ArrayOfString (K-Grid service stubs, not served).
package kgrid.raems.stubs.RAEMSService;

public class ArrayOfString
{
    private final String[] x;

    public ArrayOfString(String[] x)
    {
        this.x = x;
    }

    public String[] getX()
    {
        return x;
    }
}
