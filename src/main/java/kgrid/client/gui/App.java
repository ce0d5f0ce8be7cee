package kgrid.client.gui;

import java.awt.Window;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.EventObject;

import org.jdesktop.application.Application;
import org.jdesktop.application.SingleFrameApplication;

/**
 * The class extending org.jdesktop.application.SingleFrameApplication. A
 * SingleFrameApplication is the simplest kind of application: it has a single
 * main frame and properties are loaded from a properties file. The default
 * behaviour can be modified specifying your own behaviour on several method
 * (i.e. startup(), configureWindow(), setMenuBar(), setToolBar(), etc).
 * 
 */
public class App extends SingleFrameApplication
{
    /**
     * At startup create and show the main frame of the application.
     */
    @Override
    protected void startup()
    {
        // Vetoes every exit request
        addExitListener(new ExitListener()
        {
            // Returning false vetoes every exit request, so the framework's exit path never shuts
            // the application down.
            @Override
            public boolean canExit(EventObject e)
            {
                return false;
            }

            // The framework calls willExit only after every listener allows the exit, so with the
            // veto above this is never reached.
            @Override
            public void willExit(EventObject e)
            {
            }
        });

        // Initializes the main window
        show(new View(this));
    }

    /**
     * Leaves the specified window as it is: no resources are injected.
     */
    @Override
    protected void configureWindow(Window root)
    {
    }

    /**
     * A convenient static getter for the application instance.
     * 
     * @return the instance of App
     */
    public static App getApplication()
    {
        // Returns the single instance that launch created for App.
        return Application.getInstance(App.class);
    }

    /**
     * Main method launching the application.
     */
    public static void main(String[] args)
    {
        // A failed host name lookup only prints a stack trace; the application still launches.
        try
        {
            Utils.print("Started on host "
                    + InetAddress.getLocalHost().getHostName());
        } catch (UnknownHostException e)
        {
            e.printStackTrace();
        }

        launch(App.class, args);
    }

}
