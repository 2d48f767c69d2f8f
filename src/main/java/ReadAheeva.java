import java.awt.Color;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import netscape.javascript.JSObject;

public class ReadAheeva
    extends javax.swing.JApplet
{
  private String msDirPath     = "";  //Direcorio base
  private String msLogDirPath  = "";  //Direcorio de Logs
  private String msBakDirPath  = "";  //Direcorio de respaldo (backup)
  private String msFilePath    = "";  //Path del archivo de Caller
  private String msLogFilePath = "";  //Path del Archivo de logs
  private String msBakFilePath = "";  //Path del archivo de respaldo (backup)

  //Contructor
  public ReadAheeva() { }

  //Inicializador
  public void init()
  {
    //Carga los parametros
    msDirPath     = getValidValue(getParameter("psDirPath")    ,"C:\\logs\\");
    msLogDirPath  = getValidValue(getParameter("psLogDirPath") ,"C:\\logs\\ot_log\\");
    msBakDirPath  = getValidValue(getParameter("psBakDirPath") ,"C:\\logs\\ot_bak\\");
    msFilePath    = getValidValue(getParameter("psFilePath")   ,"C:\\logs\\CallerID.txt");
    msLogFilePath = getValidValue(getParameter("psLogFilePath"),"C:\\logs\\ot_log\\DATEKEY.log");
    msBakFilePath = getValidValue(getParameter("psBakFilePath"),"C:\\logs\\ot_bak\\CallerID.txt_DATEKEY.bak");

    //Comienza
    try
    {
      JPanel loPanel = new JPanel();
      loPanel.setBounds(new Rectangle(0, 0, 500, 325));
      loPanel.setLayout(null);
      loPanel.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
      loPanel.setBackground(new Color(193, 205, 193));
      this.setContentPane(loPanel);

      createDirectory(msDirPath     );
      createDirectory(msLogDirPath  );
      createDirectory(msBakDirPath  );

      if(!"".equals(msFilePath))
      {
        String lsValue = readAheevaFile();
        //Escapa el valor para insertarlo dentro de una cadena JavaScript entre comillas simples
        String lsEscaped = (lsValue == null) ? "" : lsValue.replace("\\", "\\\\").replace("'", "\\'");
        netscape.javascript.JSObject.getWindow(this)
            .eval("window.parent._e3_ccot_new_call_data_ = '" + lsEscaped + "'");
      }
    }
    catch(Exception lException)
    {
      lException.printStackTrace();
    }
  }

  //Lee la primera linea del archivo de Aheeva y lo respalda (backup). Regresa esa linea.
  public String readAheevaFile()
  {
    BufferedReader loBufReader   = null;
    String         lsValue       = "";  //Valor final a regresar

    try
    {
      File         lFile;
      File         lDestFile;
      String       lsBakFilePath = "";  //Path final del archivo de respaldo (backup)

      lFile = new File(msFilePath);

      writeToLog("Buscando: " + msFilePath);
      if(lFile.exists())
      {
        writeToLog("***********************************************************");
        writeToLog("Leyendo: " + msFilePath);
        loBufReader  = new BufferedReader(new FileReader(msFilePath));
        lsValue = loBufReader.readLine();
        writeToLog("Contenido: " + lsValue);

        //Cierra la lectura
        loBufReader.close();

        //Realiza copia del archivo de Caller en el directorio ot_bak con el nombre de CallerID.txt_DATEKEY.BAK
        lsBakFilePath = msBakFilePath.replaceAll("DATEKEY",getCurrentDateTime("yyyyMMdd_HHmmss"));

        writeToLog("Respaldando: " + msFilePath + " en " + lsBakFilePath);
        try
        {
          Path loDestPath = Paths.get(lsBakFilePath);
          if(Files.isDirectory(loDestPath))
            loDestPath = loDestPath.resolve(lFile.getName());
          lsBakFilePath = loDestPath.toString();
          Files.copy(lFile.toPath(), loDestPath, StandardCopyOption.REPLACE_EXISTING);
        }
        catch(Exception eCopy)
        {
          writeToLog("Errores:>" + eCopy.getMessage());
        }

        //Para asegurarme del respaldo
        lDestFile = new File(lsBakFilePath);
        if(lDestFile.exists())
          writeToLog("Respaldo exitoso: " + lsBakFilePath);
        else
          writeToLog("Fallo el respaldo: " + lsBakFilePath);
        //Fin del respaldo

        //Borra el archivo de Caller una vez que se ha respaldado.
        writeToLog("Borrando: " + msFilePath);
        try
        {
          if(lDestFile.exists())
            Files.deleteIfExists(lFile.toPath());
        }
        catch(Exception eDel)
        {
          writeToLog("Errores:>" + eDel.getMessage());
        }

        //Para asegurarme del borrado
        if(!lFile.exists())
          writeToLog("Borrado exitoso: " + msFilePath);
        else
          writeToLog("Fallo el borrado: " + msFilePath);
        //Fin de borrado
        writeToLog("***********************************************************");
      }
    } //Fin de try
    catch(Exception e)
    {
      System.out.println("readAheevaFile()->ERROR GRAVE: " + e.getMessage());
      writeToLog("readAheevaFile()->ERROR GRAVE: " + e.getMessage());
    }
    finally
    {
      try
      {
        if(loBufReader != null)
          loBufReader.close();
      }
      catch(IOException eClose)
      {
      }
    }

    return lsValue;
  }

  //Escribe al log
  public void writeToLog(String psLine)
  {
    FileWriter   loFWriter   = null;
    Date         loDate    = new Date();
    String       lsCurDate = getCurrentDateTime(loDate,"yyyy-MM-dd HH:mm:ss");
    String       lsLogFilePath = msLogFilePath.replaceAll("DATEKEY",getCurrentDateTime(loDate,"yyyyMMdd"));

    try
    {
      //Agrega informacion al final del archivo a traves del parametro true en FileWriter
      loFWriter = new FileWriter(lsLogFilePath,true);

      psLine = lsCurDate + " " + psLine.replaceAll("(\\r\\n|\\r|\\n|\\n\\r)"," ");
      loFWriter.write(psLine + "\r\n");
      System.out.println(psLine);
      loFWriter.close();
    }
    catch(Exception e)
    {
      System.out.println(lsCurDate + " writeToLog()->ERROR GRAVE: " + e.getMessage());
    }
    finally
    {
      try
      {
        if(loFWriter != null)
          loFWriter.close();
      }
      catch(IOException eClose)
      {
      }
    }
  }

  //Ejecuta una Linea de comando en el sistema operativo
  public String executeCommand(String psCommand)
  {
    String       lsValue = "";

    try
    {
      Runtime.getRuntime().exec(psCommand);
      lsValue = "OK";
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
    return lsValue;
  }

  //Ejecuta un comando y espera. Tambien escribe en log
  private int executeProcess(String psCommand)
  {
    int liValue = -1;

    try
    {
      //Para la ejecucion de comandos dos en Windows
      Process loProcess = Runtime.getRuntime().exec(psCommand);

      ProcessInterface loPErr = new ProcessInterface(loProcess.getErrorStream(),"Errores:");
      ProcessInterface loPOut = new ProcessInterface(loProcess.getInputStream() ,"");

      //Procesa Errores (STDERR) e informacion desplegada en la terminal (STOUT)
      loPErr.start();
      loPOut.start();

      //Asegura que se terminara el proceso
      liValue = loProcess.waitFor();
    }
    catch(Exception e)
    {
    }

    return liValue;
  }

  //Obtiene fecha actual con el formato deseado
  private String getCurrentDateTime(String psFormat)
  {
    return getCurrentDateTime(new Date(),psFormat);
  }

  //Obtiene fecha con el formato deseado
  private String getCurrentDateTime(Date poDate,String psFormat)
  {
    SimpleDateFormat loSdf = new SimpleDateFormat(psFormat);
    return loSdf.format(poDate);
  }

  //Regresa el valor default si el valor de entrada es nulo
  private String getValidValue(String psInValue, String psDfValue)
  {
    String lsValue = psDfValue;
    if(psInValue != null)
      lsValue = psInValue;
    return lsValue;
  }

  //Crea un directorio
  private String createDirectory(String psDirPath)
  {
    String lsValue   = "";
    File   lFile   = null;
    lsValue = psDirPath + "\n\n";

    try
    {
      lFile = new File(psDirPath);
      if(!lFile.exists())
      {
        System.out.println("createDirectory()->creando: " + psDirPath);
        lFile.mkdirs();
        if(lFile.exists())
          System.out.println("createDirectory()->creacion exitosa: " + psDirPath);
      }
    }
    catch(Exception e)
    {
      System.out.println("createDirectory()->ERROR GRAVE: " + e.getMessage());
    }

    return lsValue;
  }

  //Interfaz de procesos
  class ProcessInterface
      extends Thread
  {
    InputStream  moInputStream;
    String       msType;

    public ProcessInterface(InputStream loInputStream, String psType)
    {
      moInputStream = loInputStream;
      msType        = psType;
    }

    public void run()
    {
      try
      {
        InputStreamReader loInputStreamReader = new InputStreamReader(moInputStream);
        BufferedReader    loBufferReader      = new BufferedReader(loInputStreamReader);
        String            lsLine=null;
        while ((lsLine = loBufferReader.readLine()) != null)
        {
          writeToLog(msType + ">" + lsLine);
        }
      }
      catch (IOException ioe)
      {
        writeToLog("ProcessInterface->run()->ERROR GRAVE: " + ioe.getMessage());
      }
    }
  }
}
