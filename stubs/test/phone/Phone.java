/*
 * Stand-in for the phone: Robolectric hosts the app, and this run plays the device. It starts the
 * OpenWeather stand-in, launches MainActivity, hands in one location fix (-Dlat, -Dlon, and
 * optionally -Dcity for the geocoder), then prints what each page shows and writes
 * target/page-0.png and target/page-1.png. Run it with the README's start command.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cylaria.weathernow.MainActivity;
import com.cylaria.weathernow.Pages;
import com.cylaria.weathernow.R;
import com.cylaria.weathernow.RemoteConfigHelper;

import openweather.OpenWeatherServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Phone {

    @Test
    public void run() throws Exception {
        OpenWeatherServer server = new OpenWeatherServer("phone-key");
        RemoteConfigHelper.openWeatherUrl = server.url();
        RemoteConfigHelper.openWeatherKey = "phone-key";

        MainActivity activity = Pages.launch().get();
        if (System.getProperty("city") != null) {
            Pages.setCity(activity, System.getProperty("city"));
        }
        Pages.fix(Double.parseDouble(System.getProperty("lat", "51.51")), Double.parseDouble(System.getProperty("lon", "-0.13")));
        Pages.awaitBothPages(activity);
        server.stop();

        System.out.println("== Page 1: current weather");
        System.out.println(String.join("\n", shown(Pages.page(activity, 0), new ArrayList<>())));
        System.out.println("== Page 2: forecast");
        ListView forecast = Pages.forecastList(activity);
        ListAdapter rows = forecast.getAdapter();
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            System.out.println(String.join("  ", shown(rows.getView(i, null, forecast), new ArrayList<>())));
        }
        for (int page = 0; page < 2; page++) {
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream("target/page-" + page + ".png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        System.out.println("Screenshots: target/page-0.png, target/page-1.png");
    }

    /** Adds "id: text" of each shown TextView of the tree to lines. */
    private static List<String> shown(View view, List<String> lines) {
        if (view instanceof TextView && view.getId() != View.NO_ID && view.getVisibility() == View.VISIBLE) {
            lines.add(view.getResources().getResourceEntryName(view.getId()) + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                shown(((ViewGroup) view).getChildAt(i), lines);
            }
        }
        return lines;
    }
}
