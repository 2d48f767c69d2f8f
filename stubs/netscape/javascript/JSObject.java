// Sustituto (stand-in) del puente LiveConnect del Java Plug-in del navegador: solo los miembros que usa el applet.
package netscape.javascript;

import java.applet.Applet;

public class JSObject
{
  private JSObject() { }

  //Regresa la ventana de la pagina que contiene al applet
  public static JSObject getWindow(Applet poApplet)
  {
    return new JSObject();
  }

  //Imprime en la salida estandar el script que la pagina ejecutaria
  public Object eval(String psScript)
  {
    System.out.println(psScript);
    return null;
  }
}
