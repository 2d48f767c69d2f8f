// Sustituto (stand-in) de la pagina web que contiene al applet: le da sus <param> y lo arranca como el Java Plug-in.
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost
    implements AppletStub
{
  private Map<String, String> moParams = new HashMap<String, String>();  //Los <param> de la pagina

  //Recibe los <param> de la pagina como argumentos name=value
  public AppletHost(String[] psArgs)
  {
    for(String lsArg : psArgs)
    {
      int liPos = lsArg.indexOf('=');
      moParams.put(lsArg.substring(0, liPos), lsArg.substring(liPos + 1));
    }
  }

  public static void main(String[] psArgs)
  {
    ReadAheeva loApplet = new ReadAheeva();
    loApplet.setStub(new AppletHost(psArgs));

    JFrame loFrame = new JFrame("ReadAheeva");
    loFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    loFrame.setSize(500, 325);
    loFrame.getContentPane().add(loApplet);

    loApplet.init();
    loApplet.start();
    loFrame.setVisible(true);
  }

  public String getParameter(String psName)
  {
    return moParams.get(psName);
  }

  public boolean isActive()
  {
    return true;
  }

  public URL getDocumentBase()
  {
    return null;
  }

  public URL getCodeBase()
  {
    return null;
  }

  public AppletContext getAppletContext()
  {
    return null;
  }

  public void appletResize(int piWidth, int piHeight) { }
}
