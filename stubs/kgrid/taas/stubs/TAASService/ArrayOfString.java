// Stand-in for the TAAS service's stub ArrayOfString (K-Grid service stubs, not served).
package kgrid.taas.stubs.TAASService;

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
