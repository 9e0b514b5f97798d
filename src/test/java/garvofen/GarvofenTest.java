/*
 * Runs the Garvofen sketch without a window against a local HTTP server that records each request
 * URI and answers with the next queued text. The Sketch subclass stands in for the user's dialogs:
 * the address prompt points at that server, yes/no answers come from a queue, and exit is only
 * counted. Each test calls fly, which queues the start reply and the dialog answers and then runs
 * setup. It then steps frames with frame, which queues replies, runs draw and returns the last
 * request.
 */
package garvofen;

import static javax.swing.JOptionPane.NO_OPTION;
import static javax.swing.JOptionPane.YES_OPTION;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import processing.awt.PGraphicsJava2D;

public class GarvofenTest {
  HttpServer server;
  List<String> queries = new ArrayList<>();
  Deque<String> replies = new ArrayDeque<>();
  Sketch sketch = new Sketch();

  // Dialogy jsou uživatelova část: test je odpovídá sám.
  class Sketch extends Garvofen {
    Deque<Integer> answers = new ArrayDeque<>();
    int asked, exits;
    public String getStringInput(String question, String title) {
      asked++;
      return "http://localhost:" + server.getAddress().getPort() + "/";
    }
    public int getYesNoInput(String question, String title) {
      // Answers are taken in the order the sketch asks. Once the queue is empty, every question
      // gets NO_OPTION, which is how the last test ends in exit.
      return answers.isEmpty() ? NO_OPTION : answers.poll();
    }
    public void exit() { exits++; }
  }

  /**
   * Builds a reply in the five-line layout that LandingServer writes: id 7, x y, vx vy, fuel 500,
   * then pad x and width. For example, reply("-5", "-150 60") sets the vertical speed to -5.
   */
  static String reply(String vy, String pad) {
    return "7\n0 150\n0 " + vy + "\n500\n" + pad;
  }

  @Before public void begin() throws IOException {
    // Port 0 binds a free loopback port, and getStringInput reads it back.
    server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    server.createContext("/", exchange -> {
      queries.add(exchange.getRequestURI().toString());
      // Each request takes one queued reply, so a test must queue one reply for every request the
      // sketch makes.
      byte[] data = replies.poll().getBytes();
      exchange.sendResponseHeaders(200, data.length);
      exchange.getResponseBody().write(data);
      exchange.close();
    });
    server.start();
    sketch.sketchPath();
    sketch.width = sketch.height = 200;
    // An offscreen renderer the size of the sketch lets draw paint, and lets get() read pixels
    // back.
    PGraphicsJava2D pg = new PGraphicsJava2D();
    pg.setParent(sketch);
    pg.setPrimary(false);
    pg.setSize(200, 200);
    pg.beginDraw();
    sketch.g = pg;
  }

  @After public void end() { server.stop(0); }

  void fly(String start, int... answers) {
    for (int answer : answers) sketch.answers.add(answer);
    replies.add(start);
    sketch.setup();
  }

  String frame(String... next) {
    replies.addAll(List.of(next));
    sketch.draw();
    return queries.get(queries.size() - 1);
  }

  void key(int code, boolean pressed) {
    sketch.keyCode = code;
    if (pressed) sketch.keyPressed();
    else sketch.keyReleased();
  }

  @Test public void startsAFlight() {
    fly(reply("0", "-150 60"));
    assertEquals(List.of("/start"), queries);
    assertEquals(7, sketch.flightID);
    assertNotNull(sketch.modulePicture);
  }

  @Test public void fliesWithTheFlightsId() {
    fly(reply("0", "-150 60"));
    // The request carries id 7 from the start reply. rocketData[2] then holds the third line of
    // the newest reply.
    assertEquals("/stav?id=7&nahoru=0&doleva=0&doprava=0", frame(reply("-0.5", "-150 60")));
    assertEquals("0 -0.5", sketch.rocketData[2]);
  }

  @Test public void arrowsDriveTheMotors() {
    fly(reply("0", "-150 60"));
    key(Garvofen.LEFT, true);
    assertEquals("/stav?id=7&nahoru=0&doleva=1&doprava=0", frame(reply("0", "-150 60")));
    key(Garvofen.LEFT, false);
    key(Garvofen.UP, true);
    key(Garvofen.RIGHT, true);
    assertEquals("/stav?id=7&nahoru=1&doleva=0&doprava=1", frame(reply("0", "-150 60")));
  }

  @Test public void autopilotFiresBelowTheSpeedLimitAndKeysChangeNothing() {
    // With YES first, a vertical speed of -5 sends nahoru=1 even though LEFT is held. After -4.8
    // no motor is sent.
    fly(reply("-5", "-150 60"), YES_OPTION, NO_OPTION);
    key(Garvofen.LEFT, true);
    assertEquals("/stav?id=7&nahoru=1&doleva=0&doprava=0", frame(reply("-4.8", "-150 60")));
    assertEquals("/stav?id=7&nahoru=0&doleva=0&doprava=0", frame(reply("0", "-150 60")));
  }

  @Test public void centeringDrawsThePadInTheMiddle() {
    // With YES second, the pad reported at x 150 is drawn in grey 155 at column 100, near the
    // bottom.
    fly(reply("0", "150 60"), NO_OPTION, YES_OPTION);
    frame(reply("0", "150 60"));
    assertEquals(sketch.color(155), sketch.get(100, 195));
  }

  @Test public void crashOrSuccessOffersAnotherFlight() {
    // The third answer accepts a new flight after the crash, and the second queued reply serves
    // that /start. asked staying at 1 shows the address is not asked again. After "Zdar!" the
    // empty queue answers NO, so exit runs once after four requests.
    fly(reply("0", "-150 60"), NO_OPTION, NO_OPTION, YES_OPTION);
    assertEquals("/start", frame("Krach!", reply("0", "-150 60")));
    assertEquals(1, sketch.asked);
    frame("Zdar!");
    assertEquals(4, queries.size());
    assertEquals(1, sketch.exits);
  }
}
