package hu.ralsaza.besttaxi;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start command: `mvn -q test -Dtest=StartApp [-Dsteps="..."]` runs the app in Robolectric
 * against the backend replacement, from its launcher activity, and prints each screen. Steps,
 * separated by ";": type:idName=text, click:idName or click:Text, longclick:idName or longclick:Text, menu:itemIdName (or the number of an item added in code), back,
 * select:spinnerIdName=Text (the row showing the text), pick:file (answers the gallery the app opened with that file),
 * swipe:pagerIdName=page (0 = first), star:barIdName=k (taps the k-th star of a rating bar), wait:millis (lets the app's delayed tasks and timers run). Map markers are printed too.
 * web:url (the page in the screen's WebView goes on to url, e.g. the payment page's redirect to pmgw://android).
 * -Dqualifiers=h2000dp gives a taller screen, e.g. so that the settings list shows all its rows.
 * In a step, {sms} stands for the last activation code the backend printed as sent by SMS.
 * -Dbackend=PORT uses the backend replacement already running on that loopback port instead of starting one.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        // The console is also kept, so that a step can use what the backend printed ({sms}).
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                out.write(b);
                console.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                out.write(b, off, len);
                console.write(b, off, len);
            }
        }, true));
        if (System.getProperty("qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        }
        AppHost host = new AppHost();
        host.launch();
        System.out.println(host.screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
            if (step.contains("{sms}")) {
                Matcher sms = Pattern.compile("(?s).*activation code (\\d+)").matcher(console.toString());
                step = step.replace("{sms}", sms.lookingAt() ? sms.group(1) : "");
            }
            String[] kv = step.split(":", 2);
            System.out.println("-- " + step);
            switch (kv[0].trim()) {
                case "type":
                    String[] field = kv[1].split("=", 2);
                    host.type(field[0], field[1]);
                    break;
                case "click":
                    host.click(kv[1]);
                    break;
                case "menu":
                    host.menu(kv[1]);
                    break;
                case "back":
                    host.back();
                    break;
                case "longclick":
                    host.longClick(kv[1]);
                    break;
                case "select":
                    String[] row = kv[1].split("=", 2);
                    host.select(row[0], row[1]);
                    break;
                case "pick":
                    host.pick(new File(kv[1]));
                    break;
                case "swipe":
                    String[] page = kv[1].split("=", 2);
                    host.swipe(page[0], Integer.parseInt(page[1]));
                    break;
                case "web":
                    host.web(kv[1]);
                    break;
                case "star":
                    String[] stars = kv[1].split("=", 2);
                    host.star(stars[0], Integer.parseInt(stars[1]));
                    break;
                case "wait":
                    host.waitFor(Long.parseLong(kv[1]));
                    break;
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println(host.screen());
            for (String toast : host.toasts()) {
                System.out.println("  (toast) " + toast);
            }
        }
        host.stop();
        System.setOut(out);
    }
}
