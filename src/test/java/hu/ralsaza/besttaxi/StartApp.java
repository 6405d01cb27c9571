package hu.ralsaza.besttaxi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command: `mvn -q test -Dtest=StartApp [-Dsteps="..."]` runs the app in Robolectric
 * against the backend replacement, from its launcher activity, and prints each screen. Steps,
 * separated by ";": type:idName=text, click:idName or click:Text, menu:itemIdName, back.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void run() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        System.out.println(host.screen());
        String steps = System.getProperty("steps", "");
        for (String step : steps.isEmpty() ? new String[0] : steps.split(";")) {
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
                default:
                    throw new IllegalArgumentException("unknown step " + step);
            }
            System.out.println(host.screen());
        }
        host.stop();
    }
}
