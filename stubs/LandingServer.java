// Zástupce (stand-in) herního serveru přistávání rakety: skutečný server není součástí projektu
// a nelze ho tu mít. Odpovědi počítá z motorů, které klient posílá. Spuštění:
//   java stubs/LandingServer.java [port]   (výchozí port 8080)
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;

public class LandingServer {
  static final double KROK = 0.05, G = 9.81, BOK = 5, SIRKA = 60;
  // let: x, y, vx, vy, palivo, x přistávací plochy
  static final Map<Integer, double[]> lety = new HashMap<>();
  static final Random nahoda = new Random();
  static int posledniId;

  public static void main(String[] args) throws Exception {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.createContext("/", vymena -> {
      int kod = 200;
      String odpoved;
      try {
        odpoved = odpovez(vymena.getRequestURI().getPath(), vymena.getRequestURI().getQuery());
      }
      catch (RuntimeException e) {
        kod = 400;
        odpoved = "Chybný dotaz: " + e;
      }
      byte[] data = odpoved.getBytes(StandardCharsets.UTF_8);
      vymena.sendResponseHeaders(kod, data.length);
      try (OutputStream out = vymena.getResponseBody()) { out.write(data); }
    });
    server.start();
    System.out.println("Zástupce herního serveru běží na http://localhost:" + port + "/");
  }

  static synchronized String odpovez(String cesta, String dotaz) {
    if (cesta.endsWith("start")) {
      lety.put(++posledniId, new double[] {0, 150, 0, 0, 500, -150 + 300 * nahoda.nextDouble()});
      return radky(posledniId, lety.get(posledniId));
    }
    if (!cesta.endsWith("stav")) throw new IllegalArgumentException("neznámá cesta " + cesta);
    Map<String, Integer> p = new HashMap<>();
    for (String par : dotaz.split("&")) p.put(par.split("=")[0], Integer.parseInt(par.split("=")[1]));
    int id = p.get("id"), nahoru = p.get("nahoru"), doleva = p.get("doleva"), doprava = p.get("doprava");
    double[] l = Objects.requireNonNull(lety.get(id), "neznámý let");
    if (l[4] <= 0) nahoru = doleva = doprava = 0;
    l[4] = Math.max(0, l[4] - nahoru - doleva - doprava);
    l[2] += BOK * (doprava - doleva) * KROK;
    l[3] += (2 * nahoru - 1) * G * KROK;
    l[0] += l[2] * KROK;
    l[1] += l[3] * KROK;
    if (l[1] > 0) return radky(id, l);
    lety.remove(id);
    return l[0] >= l[5] && l[0] <= l[5] + SIRKA && l[3] >= -6 ? "Zdar!" : "Krach!";
  }

  static String radky(int id, double[] l) {
    return String.format(Locale.ROOT, "%d\n%.2f %.2f\n%.2f %.2f\n%.0f\n%.2f %.0f", id, l[0], l[1], l[2], l[3], l[4], l[5], SIRKA);
  }
}
