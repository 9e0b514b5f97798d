/*
 * Runs a rocket-landing game in a Processing window, driven by an HTTP server. settings asks for
 * the window size; setup loads the module image, asks for the server address, starts a flight to
 * get its id, then asks whether thrust is automatic and whether to centre on the pad. Each draw
 * frame parses the last response, sends the motor flags with the flight id, ends on a crash or
 * success word, and otherwise draws the stats, module and pad. The key handlers and draw share the
 * motors array.
 */
package garvofen;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.stream.Collectors;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import processing.core.PApplet;
import processing.core.PShape;

public class Garvofen extends PApplet{

  public static void main(String[] passedArgs) {
    PApplet.main("garvofen.Garvofen");
  }
  
  
  //PARAMETRY PROGRAMU
  String adress = "";
  /**
   * When UIControl is true, draw sets the up motor itself and the key handlers ignore input.
   */
  boolean UIControl, dynamicResize;
  
  //DATA Z SERVERU
  int flightID;
  /**
   * Index 0 is up, 1 left and 2 right; each is 0 or 1 and goes out as a query parameter.
   */
  int[] motors = new int[3];
  /**
   * Response lines: 0 holds the flight id or a status word, 1 the module x y, 2 the velocities, 3
   * the fuel, and 4 the pad x and width.
   */
  String[] rocketData;
  
  //OSTATNI MAJETEK
  PShape modulePicture;
  
  public void settings() {
    String answer = getStringInput("Zadejte velikost hrací plochy (normálně zadejte 200 200).", "Velikost plochy.");
    if (answer == null) exitActual(); //zrušený dialog ukončí program
    // Input must be two integers separated by one space, such as "200 200"; anything else throws
    // while parsing.
    String[] size = answer.split(" ");
    size(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
  }
  
  public void setup() {
    
    modulePicture = loadShape("rocketPicture.svg", "svg");
    // The address is asked for only while empty, so a replay through setup keeps it. Paths are
    // appended directly, so it must end with any needed separator.
    if ("".equals(adress)) adress = getStringInput("Zadejte adresu.","Zadávání adresy.");
    
    //PRVNÍ HTTP DOTAZ
    try {
      // Besides the id, this response supplies the other lines that the first draw parses.
      rocketData = httpGet(adress + "start");
      //parsování ID po spuštění:
      flightID = Integer.parseInt(rocketData[0]);
    }
    catch(IOException e) {
      showDialog("Problém se serverem.");
      exit();
      return;
    }
    
    //Optional advanced UI
    UIControl = getYesNoInput("Chcete, aby raketu ovládal stroj (jen, pokud bude přímo nad přistávací plochou)?", "Advanced UI Request") == JOptionPane.YES_OPTION;
    
    //Optional dynamic resize
    dynamicResize = getYesNoInput("Chcete, aby se hrací plocha horizontálně vycentrovala na přistávací plochu?", "Dynamic Resize 4.96") == JOptionPane.YES_OPTION;
   
  }
 
  public void draw() {
    
    background(255);
    //parsování dat:
    Float[] podCoord = Arrays.stream((rocketData[1].split(" "))).map(Float::valueOf).toArray(Float[]::new);
    // These values come from the previous frame's response, so the picture lags one request
    // behind.
    Float[] velocityData = Arrays.stream((rocketData[2].split(" "))).map(Float::valueOf).toArray(Float[]::new);
    Float[] landingCoord = Arrays.stream((rocketData[4].split(" "))).map(Float::valueOf).toArray(Float[]::new);
    
    //ADVANCED SHIT
    try {
      if (UIControl) {
        // A Vy of -5.0 is below -4.9 and fires the up motor; -4.0 switches it off.
        if (velocityData[1] < -4.9) motors[0] = 1;
        else motors[0] = 0;
      }
      //DALŠÍ HTTP DOTAZ (a parsování dat v příštím snímku)
      rocketData = httpGet(adress + "stav?id=" + flightID + "&nahoru=" + motors[0] + "&doleva=" + motors[1] + "&doprava=" + motors[2]);
    }
    catch(IOException e) {
      
      showDialog("Problém se serverem.");
      exit();
      return;
    }
    
    //Konec hry
    if ("Krach!".equals(rocketData[0])) {
      int answer = getYesNoInput("Ajaj. Bohužel jste havarovali. Chcete to zkusit znovu?", "Prohra. :-(");
        // Calling setup again starts a new flight with a new id and asks both yes/no questions
        // again.
        if (answer == JOptionPane.YES_OPTION) setup();
        else exit();
      return;
    }
    if ("Zdar!".equals(rocketData[0])) {
      int answer = getYesNoInput("Pěkná práce. Chcete letět ještě jednou?", "Výhra! :-)");
        if (answer == JOptionPane.YES_OPTION) setup();
        else exit();
      return;
    }
    
    //TEXT
    fill(0);
    text("Rychlosti (Vx, Vy): " + rocketData[2], 10, 10);
    text("Palivo: " + rocketData[3], 10, 25);
    text("Motory: N" + motors[0] + ", L" + motors[1] + ", R" + motors[2], 10, 40);
    
    
    //GRAFIKA:
    //transformace pro hrací plochu
    translate(width/2, height);
    // Moves the pad centre to the window centre; a pad at 300 with width 40 shifts by -320.
    if (dynamicResize) translate(-landingCoord[0]-landingCoord[1]/2f,0);
    // Flips y so heights grow upward from the bottom edge.
    scale(1, -1);
    
    //MODUL
    shape(modulePicture, podCoord[0], podCoord[1], 50, 50);
    fill(155);
    // After the flip, the pad is a 10-unit strip rising from y 0.
    rect(landingCoord[0], 0, landingCoord[1], 10);

  }

  public void keyPressed() {
    // In automatic mode, keys are ignored so they cannot override the velocity rule.
    if (UIControl) return;
    switch(keyCode) {
      case(UP): motors[0] = 1; break;
      case(LEFT): motors[1] = 1; break;
      case(RIGHT): motors[2] = 1; break;
    }
  }
  
  public void keyReleased() {
    if (UIControl) return;
    switch(keyCode) {
      case(UP): motors[0] = 0; break;
      case(LEFT): motors[1] = 0; break;
      case(RIGHT): motors[2] = 0; break;
    }
  }
  
  //STRING INPUT
  public String getStringInput(String question, String title) {
    JFrame frame = new JFrame();
    // Returns null on cancel, which settings treats as a request to quit.
    String answer = JOptionPane.showInputDialog(frame, question, title, JOptionPane.PLAIN_MESSAGE);
    frame.dispose();
    return answer;
  }
  
  //HTTP NAČÍTÁNÍ ROZKLÁDŮ
  static String[] httpGet(String adress) throws MalformedURLException, IOException {
    URL url = new URL(adress);
    try (InputStream is = url.openStream()) {
      // Yields one element per line; an empty body gives a single empty string.
      return    new BufferedReader(new InputStreamReader(is)).lines().collect(Collectors.joining("\n")) //spojí řádky streamu do jednoho řetězce
                  .split("\n"); //rozdělí řetězec zpět na jednotlivé řádky
    }
  }
  
  //DIALOG ANO NE
  public int getYesNoInput(String question, String title) {
    JFrame frame = new JFrame();
    // Closing the dialog returns CLOSED_OPTION, which callers treat the same as no.
    int answer = JOptionPane.showConfirmDialog(frame, question, title, JOptionPane.YES_NO_OPTION);
    frame.dispose();
    return answer;
  }
  
  //ZOBRAZENÍ ZPRÁVY
  static void showDialog(String message) {
    // A temporary frame serves as the dialog parent and is disposed once the dialog closes.
    JFrame frame = new JFrame();
    JOptionPane.showMessageDialog(frame, message);
    frame.dispose();
  }
}
