/*
 * Tests ReadAheeva by building it the same way AppletHost does, with page parameters that point
 * into a temporary folder, and then calling init(), which reads the caller file. setUp redirects
 * System.out into moOut before any applet starts, so the script that JSObject.eval prints and the
 * log echo can be checked as plain text. The assertions pin down the handoff: the first line is
 * escaped for a JavaScript string, the file is moved to a timestamped backup, and each step goes
 * to a dated log.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ReadAheevaTest
{
  @Rule
  public TemporaryFolder moTemp = new TemporaryFolder();

  /**
   * Holds an apostrophe and a backslash so the escaping can be checked; the CRLF endings and the
   * second line show that only the first line is handed off, without its break.
   */
  private static final String CONTENIDO = "5551234|O'Brien\\x\r\nsegunda linea\r\n";

  private File                  moDir;
  private File                  moLogDir;
  private File                  moBakDir;
  private File                  moFile;
  private PrintStream           moOldOut;
  private ByteArrayOutputStream moOut = new ByteArrayOutputStream();  //Salida estandar: log y scripts de eval

  @Before
  public void setUp()
  {
    moDir    = moTemp.getRoot();
    moLogDir = new File(moDir, "ot_log");
    moBakDir = new File(moDir, "ot_bak");
    moFile   = new File(moDir, "CallerID.txt");
    moOldOut = System.out;
    // Must happen before startApplet, because init() already prints the script.
    System.setOut(new PrintStream(moOut, true));
  }

  @After
  public void tearDown()
  {
    // Puts the real console back so later tests don't write into this buffer.
    System.setOut(moOldOut);
  }

  //Crea el applet como lo hace AppletHost: su stub con los <param> y init()
  private ReadAheeva startApplet(String psFilePath, String psBakFilePath)
  {
    ReadAheeva loApplet = new ReadAheeva();
    // The literal DATEKEY in the log and backup paths is replaced by the applet: tests expect an
    // eight-digit log name and an eight-digit plus six-digit backup suffix.
    loApplet.setStub(new AppletHost(new String[] {
        "psDirPath="     + moDir,
        "psLogDirPath="  + moLogDir,
        "psBakDirPath="  + moBakDir,
        "psFilePath="    + psFilePath,
        "psLogFilePath=" + new File(moLogDir, "DATEKEY.log"),
        "psBakFilePath=" + psBakFilePath }));
    loApplet.init();
    return loApplet;
  }

  private ReadAheeva startApplet()
  {
    return startApplet(moFile.getPath(), new File(moBakDir, "CallerID.txt_DATEKEY.bak").getPath());
  }

  private String read(File poFile) throws Exception
  {
    return new String(Files.readAllBytes(poFile.toPath()), "UTF-8");
  }

  //El unico archivo de un directorio (el log del dia o el respaldo)
  private File onlyFile(File poDir)
  {
    File[] laFiles = poDir.listFiles();
    // If the directory was never created, listFiles returns null and this line errors instead of
    // failing.
    assertEquals(1, laFiles.length);
    return laFiles[0];
  }

  @Test
  public void initHandsFirstLineToPageAndBacksUpFile() throws Exception
  {
    Files.write(moFile.toPath(), CONTENIDO.getBytes("UTF-8"));
    startApplet();

    // The apostrophe becomes \' and the backslash is doubled, so 5551234|O'Brien\x arrives as
    // '5551234|O\'Brien\\x'.
    assertTrue(moOut.toString().contains("window.parent._e3_ccot_new_call_data_ = '5551234|O\\'Brien\\\\x'"));
    assertFalse(moFile.exists());
    File loBak = onlyFile(moBakDir);
    assertTrue(loBak.getName().matches("CallerID\\.txt_\\d{8}_\\d{6}\\.bak"));
    assertEquals(CONTENIDO, read(loBak));
    File loLog = onlyFile(moLogDir);
    assertTrue(loLog.getName().matches("\\d{8}\\.log"));
    String lsLog = read(loLog);
    assertTrue(lsLog.contains(" Contenido: 5551234|O'Brien\\x\r\n"));
    assertTrue(lsLog.contains(" Respaldo exitoso: " + loBak));
    assertTrue(lsLog.contains(" Borrado exitoso: " + moFile));
  }

  @Test
  public void readAheevaFileReturnsLineOrEmptyWithoutCallerFile() throws Exception
  {
    ReadAheeva loApplet = startApplet();
    // With no caller file, init still hands an empty string to the page.
    assertTrue(moOut.toString().contains("window.parent._e3_ccot_new_call_data_ = ''"));

    Files.write(moFile.toPath(), CONTENIDO.getBytes("UTF-8"));
    assertEquals("5551234|O'Brien\\x", loApplet.readAheevaFile());
    assertFalse(moFile.exists());
    assertEquals(CONTENIDO, read(onlyFile(moBakDir)));

    // The first read deleted the file, so this read finds nothing and returns "".
    assertEquals("", loApplet.readAheevaFile());
  }

  @Test
  public void backupPathThatIsFolderKeepsFileName() throws Exception
  {
    Files.write(moFile.toPath(), CONTENIDO.getBytes("UTF-8"));
    // psBakFilePath names an existing folder here, so the backup keeps the source name inside it.
    startApplet(moFile.getPath(), moBakDir.getPath());

    assertEquals(CONTENIDO, read(new File(moBakDir, "CallerID.txt")));
    assertFalse(moFile.exists());
  }

  @Test
  public void emptyFilePathReadsAndHandsNothing() throws Exception
  {
    Files.write(moFile.toPath(), CONTENIDO.getBytes("UTF-8"));
    // An empty psFilePath still creates both folders but skips reading and handoff, leaving the
    // file in place.
    startApplet("", moBakDir.getPath());

    assertTrue(moLogDir.isDirectory() && moBakDir.isDirectory());
    assertFalse(moOut.toString().contains("_e3_ccot_new_call_data_"));
    assertTrue(moFile.exists());
    assertEquals(0, moBakDir.listFiles().length);
  }

  @Test
  public void writeToLogAppendsDatedLineWithoutBreaks() throws Exception
  {
    startApplet("", moBakDir.getPath()).writeToLog("uno\r\ndos\nfin");

    String lsLine = read(onlyFile(moLogDir));
    // CR and LF inside the message become spaces, and the line gets a timestamp prefix and ends in
    // CRLF; the same line is echoed to standard output.
    assertTrue(lsLine.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} uno dos fin\r\n"));
    assertTrue(moOut.toString().contains(lsLine.trim()));
  }

  @Test
  public void executeCommandStartsCommandOrGivesEmpty() throws Exception
  {
    ReadAheeva loApplet = startApplet("", moBakDir.getPath());
    File loDone = new File(moDir, "hecho");

    // "OK" only means the process started, so the loop polls up to 50 times at 100 ms, about five
    // seconds, for touch to create the file.
    assertEquals("OK", loApplet.executeCommand("touch " + loDone));
    for(int i = 0; i < 50 && !loDone.exists(); i++)
      Thread.sleep(100);
    assertTrue(loDone.exists());

    // A command that can't be started gives "".
    assertEquals("", loApplet.executeCommand(new File(moDir, "no_existe").getPath()));
  }
}
